/*
 * An ImageButton that paints its bitmap as a rounded square through a BitmapShader and overlays
 * translucent black while pressed. setBitmap sets the shader, and onTouchEvent tracks the pressed
 * state and triggers redraws. onDraw picks the shader: the image downloader's fbtmpBitmap when no
 * bitmap was set, or the class-wide fallback shader when the bitmap has been recycled. The
 * fallback is built once when the class loads and is shared by every instance.
 */
package com.zalveren.poker.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.common.MoreConstants;
import com.zalveren.poker.utils.ErrorHandler;

public class CustomImageButton1 extends ImageButton
{
	private Bitmap bitmap;
	private Paint mPaint = new Paint();
	private Paint tempPaint = new Paint();

	final int state_pressed = 1;
	final int state_focused = 2;
	final int state_normal = 3;

	private RectF myRect = new RectF();
	/**
	 * Only pressed and normal are set by this code; onDraw draws nothing for any other value.
	 */
	int button_state = state_normal;

	/**
	 * Shared by all instances. It is null if the class-load attempt failed, in which case onDraw
	 * clears the shader for a recycled bitmap.
	 */
	private static BitmapShader tempShader;

	public CustomImageButton1(Context context)
	{
		super(context);
	}

	public CustomImageButton1(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CustomImageButton1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Keeps the bitmap for onDraw's recycled check. When scaleToButton is set, the shader is
	 * scaled uniformly by MoreConstants.convertPixelsToDp's result for the
	 * game_home_turn_button_style width, divided by 65; a result of 130 gives a factor of 2.0.
	 */
	public void setBitmap(Bitmap bitmap, boolean scaleToButton)
	{
		try
		{
			this.bitmap = bitmap;
			BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (scaleToButton)
			{
				// Scale the shader to match the button.
				Matrix shaderMatrix = new Matrix();
				ViewGroup.LayoutParams layoutParams = MoreConstants.layoutFromStyle(this.getContext(), R.style.game_home_turn_button_style);
				float scaleF = MoreConstants.convertPixelsToDp(layoutParams.width, this.getContext()) / 65.0f;
				shaderMatrix.setScale(scaleF, scaleF);
				b.setLocalMatrix(shaderMatrix);
			}
			mPaint.setShader(b);
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Move and other actions leave the state alone; each handled change calls invalidate
			// so onDraw repaints.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					button_state = state_pressed;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					button_state = state_normal;
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					button_state = state_normal;
					invalidate();
					break;
			}
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
		// The superclass still receives every event, so click listeners keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * Runs when the class is loaded, so GameApplication and its image downloader must be available
	 * by then. initShaderToUseWhenBitmapIsRecycled can be called again to rebuild the shader
	 * later.
	 */
	static
	{
		initShaderToUseWhenBitmapIsRecycled();
	}

	public static void initShaderToUseWhenBitmapIsRecycled()
	{
		try
		{
			Bitmap b = GameApplication.getInstance().getImageDownloader().getFBTempBitmap();
			tempShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}

	public BitmapShader getShaderToUseWhenBitmapIsRecycled()
	{
		return tempShader;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		try
		{
			final float width = getWidth();
			// The corner radius is a tenth of the width, e.g. 10 for a 100-pixel button.
			float round = width / 10f;

			// The following try-catch is for safety.
			try
			{
				// If fbtmpBitmap is also null, building the shader throws and is logged. The next
				// block then fails the same way, leaving the previous shader on mPaint.
				if (bitmap == null)
				{
					bitmap = GameApplication.getInstance().getImageDownloader().fbtmpBitmap;
					mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				}
			}
			catch (Throwable e)
			{
				ErrorHandler.handleException(e);
			}

			// The following try-catch is also for safety.
			try
			{
				if (bitmap.isRecycled())
				{
					// If bitmap is recycled use the temp fb image instead.
					mPaint.setShader(getShaderToUseWhenBitmapIsRecycled());
				}
			}
			catch (Throwable e)
			{
				ErrorHandler.handleException(e);
			}

			// The drawn area is a square of the view's width; the height is not used.
			myRect.set(0, 0, width, width);

			if (button_state == state_normal)
			{
				mPaint.setAntiAlias(true);
				canvas.drawRoundRect(myRect, round, round, mPaint);
			}
			else if (button_state == state_pressed)
			{
				mPaint.setAntiAlias(true);
				canvas.drawRoundRect(myRect, round, round, mPaint);

				// Set up a translucent black paint; the pressed state then
				// darkens the bitmap by drawing it over with tempPaint.
				tempPaint.reset();
				tempPaint.setAntiAlias(true);
				tempPaint.setColor(Color.BLACK);
				// Alpha 100 of 255 darkens the bitmap by about 39 percent.
				tempPaint.setAlpha(100);
				canvas.drawRoundRect(myRect, round, round, tempPaint);
			}
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}

	}

}
