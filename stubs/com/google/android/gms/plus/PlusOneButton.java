// Stand-in for Google Play services' PlusOneButton: an empty view from which no +1 is ever sent.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PlusOneButton extends FrameLayout {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode) {
	}
}
