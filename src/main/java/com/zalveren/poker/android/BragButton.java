/*
 * Custom compound view that inflates its own layout into itself and then applies the BragButton
 * styleable attributes. These are a label shown in the personname text view, an image resource
 * shown in the thumb1 image view, and an optional flag that enlarges the label. All three
 * constructors share initAttributes, and the getters return the last values passed to the setters.
 */
package com.zalveren.poker.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BragButton extends RelativeLayout {

	private String label;
	private int thumb1;

	public BragButton(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public BragButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public BragButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * Inflation must come first, because both setters look up child views that would not exist
	 * yet, and their casts would then throw. Any throwable here is swallowed, which leaves the
	 * view partly set up.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		try {
			LayoutInflater.from(context).inflate(R.layout.bragbutton, this,
					true);

			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.BragButton);

			int attributeIndexCount = typedArray.getIndexCount();
			for (int index = 0; index < attributeIndexCount; index++) {
				int attribute = typedArray.getIndex(index);
				// The case values are positions within the styleable array, so they must follow
				// the declaration order of its attributes.
				switch (attribute) {
				case 0: // label text
					String text1 = typedArray.getString(attribute);

					setLabel(text1);
					break;

				case 2: // thumbnail resource
					int thumb1 = typedArray.getResourceId(attribute, 0);

					setThumb1(thumb1);

					break;

				case 1: // larger label text size
					// When this is true the label is set to 20 dip; false or absent keeps the
					// layout's own size.
					boolean textSize = typedArray.getBoolean(attribute, false);
					if (textSize == true) {
						TextView textView = (TextView) BragButton.this
								.findViewById(R.id.personname);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					}

					break;

				default:
					break;
				}
			}
			typedArray.recycle();
		} catch (Throwable e) {
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		((TextView) BragButton.this.findViewById(R.id.personname))
				.setText(this.label);
	}

	public int getThumb1() {
		return thumb1;
	}

	public void setThumb1(int thumb1) {
		this.thumb1 = thumb1;
		((ImageView) BragButton.this.findViewById(R.id.thumb1))
				.setImageResource(this.thumb1);
	}

}
