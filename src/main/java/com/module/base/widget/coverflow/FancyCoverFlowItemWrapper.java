package com.module.base.widget.coverflow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Image-Wrapper that is responsible for adding a reflection to them. This is used internally
 * and not relevant to anybody who wants to use this lib.
 *
 */
@SuppressWarnings("deprecation")
class FancyCoverFlowItemWrapper extends ViewGroup {

	/**
	 * Flag that tells us whether or not the reflection is enabled
	 */
	private boolean reflectionEnabled = false;
	
	/**
	 * Distance between an image and its reflection
	 */
	private int reflectionGap;
	
	/**
	 * Size of the reflection
	 */
	private float reflectionRatio;
	
	/**
	 * Offscreen bitmap the size of the wrapper. The child and its reflection are drawn into it,
	 * and it is then drawn to screen with paint. It is recreated in onLayout only when the size
	 * changes.
	 */
	private Bitmap reflectionBitmap;
	private Canvas reflectionCanvas;
	
	/**
	 * We need this to reflect in landscape mode as well ...
	 */
	private float scale;
	
	/**
	 * Saturation used for the image. This is initialised to 1 so that it matches normal images.
	 */
	private float saturation;

	/**
	 * This paint will be used to draw the bitmap to the screen
	 */
	private Paint paint;
	/**
	 * Kept so setSaturation can rebuild the color filter from it.
	 */
	private ColorMatrix colorMatrix;

	public FancyCoverFlowItemWrapper(Context context) {
		super(context);
		init();
	}

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		colorMatrix = new ColorMatrix();
		// The saturation field starts at 0, so passing 1 gets past the inequality check and
		// installs the filter.
		setSaturation(1f);
	}
	
	/**
	 * Enables the reflection if it is not yet enabled and updates the view afterwards.
	 * @param enabled	{@code true} if the reflection should be enabled {@code false} otherwise
	 */
	void setReflectionEnabled(boolean enabled) {
		if (enabled != this.reflectionEnabled) {
			this.reflectionEnabled = enabled;

			// Use a software layer while the reflection is enabled, a hardware layer otherwise
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Software layer while the reflection is on, hardware layer otherwise.
				// setLayerType exists only from API 11.
				setLayerType(enabled ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, null);
			}
			// The scale depends on this flag, so the child is measured again.
			measureChildScaled();
		}
	}

	/**
	 * Sets the size of the reflection relative to the item height and updates the view afterwards.
	 * @param reflectionRatio	size of the reflection
	 */
	void setReflectionRatio(float reflectionRatio) {
		if (reflectionRatio != this.reflectionRatio) {
			this.reflectionRatio = reflectionRatio;
			measureChildScaled();
		}
	}

	void setReflectionGap(int reflectionGap) {
		if (reflectionGap != this.reflectionGap) {
			this.reflectionGap = reflectionGap;
			measureChildScaled();
		}
	}

	public void setSaturation(float saturation) {
		if (saturation != this.saturation) {
			this.saturation = saturation;
			/*
			 * Apply the saturation to a colormatrix that is then used for drawing on screen
			 */
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child is measured at the scaled size. With the reflection on, the width shrinks by
		// the same scale to keep the content's proportions.
		measureChildScaled();
		if (reflectionEnabled) {
			setMeasuredDimension((int)(getMeasuredWidth() * scale), getMeasuredHeight());
		}
		
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bitmap is replaced only on a size change. The child is centred horizontally and
		// top-aligned, leaving the space below for the reflection.
		if (changed) {
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			
			// Also create a bitmap for the reflection.
			if (reflectionBitmap == null || reflectionBitmap.getWidth() != measuredWidth || reflectionBitmap.getHeight() != measuredHeight) {
				reflectionBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
				this.reflectionCanvas = new Canvas(reflectionBitmap);
			}

			// Actually layout the wrapped child in a way that it is centered
			View v = getChildAt(0);

			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();
			// Example: a width of 300 and a child width of 202 give lPad 49.
			int lPad = (measuredWidth - childWidth) / 2;

			v.layout(lPad, 0, measuredWidth - lPad, childHeight);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void dispatchDraw(Canvas canvas) {
		View v = getChildAt(0);

		if (v != null) {
			// From API 11 the bitmap is redrawn only when the child is dirty; otherwise the cached
			// bitmap is drawn again. Below API 11 the child is redrawn on every frame without a
			// reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Only redraw the content when the child is dirty
				if (v.isDirty()) {
					// Draw the content
					v.draw(reflectionCanvas);

					// Draw the reflection
					if (reflectionEnabled) {
						drawReflection();
					}
				}
				
			} else {
				// Draw the content
				v.draw(reflectionCanvas);
			}
		}
		// Draw the bitmap
		canvas.drawBitmap(reflectionBitmap, (getWidth() - v.getWidth()) / 2, 0, paint);
	}

	private void measureChildScaled() {
		View v = getChildAt(0);
		if (v != null) {
			int measuredHeight = getMeasuredHeight();
			
			// In landscape mode we need to scale the image properly, so that it matches the available height
			// Problem is: when we use only the height for measurement the width will too big, hence the difference with the scale
			scale = reflectionEnabled ? (measuredHeight * (1 - reflectionRatio) - reflectionGap) / measuredHeight : 1;
			
			int scaledHeight = (int)(measuredHeight * scale);
			int scaledWidth = (int)(getMeasuredWidth() * scale);
			
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.AT_MOST);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.AT_MOST);
			
			getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The reflection bitmap is dissected and part of it is drawn flipped with a gradient over it.
	 */
	private void drawReflection() {
		int width = reflectionBitmap.getWidth();
		int height = reflectionBitmap.getHeight();
		
		/*
		 * Step 1
		 * Disect the reflectionbitmap and flip it and create a small version of it
		 */
		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);

		int scaledHeight = (int)(height * scale);
		// Example: height 400 and scale 0.675 give scaledHeight 270. With gap 10, reflectionHeight
		// is 120, so rows 150 to 270 are flipped and drawn at 280.
		int reflectionHeight = height - scaledHeight - reflectionGap;
		Bitmap flippedPart = Bitmap.createBitmap(reflectionBitmap, 0, scaledHeight - reflectionHeight, width, reflectionHeight, matrix, true);
		
		// step 1.1 Put the disected bitmap back to the canvas
		reflectionCanvas.drawBitmap(flippedPart, 0, scaledHeight + reflectionGap, null);
		
		/*
		 * Step 2 
		 * Set a linear gradient over the disected part and use that for drawing to the reflectionCanvas
		 */
		Paint p = new Paint();
		// DST_IN keeps the drawn pixels scaled by the gradient alpha, so the reflection fades from
		// 0x70 to transparent. The gradient starts at height*ratio+gap (130 in the example), while
		// the rect starts at height*(1-ratio) (280).
		LinearGradient shader = new LinearGradient(
				0, (height * reflectionRatio) + reflectionGap, 0, 
				height, 
				0x70FFFFFF, 0x00FFFFFF, 
				Shader.TileMode.CLAMP);
		p.setShader(shader);

		// Set Transfermode to DST_IN so the gradient fades out the reflection
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		reflectionCanvas.drawRect(0, height * (1 - reflectionRatio), width, height, p);

	}

}
