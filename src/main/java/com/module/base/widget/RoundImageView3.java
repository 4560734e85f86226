/*
 * Shows its drawable clipped to a rounded rectangle, optionally forcing the view to be square.
 * onMeasure sizes the view, sets the destination rectangle and rebuilds an ARGB mask bitmap
 * whenever the measured size changes. onDraw paints the drawable into an offscreen layer, then
 * draws the mask with DST_IN so only pixels under the mask's rounded rectangle stay. The mask, the
 * rectangle and the last measured size are shared between the two methods, so nothing is drawn
 * until a measure pass with a positive size has built the mask.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.module.base.R;

public class RoundImageView3 extends ImageView {

	/**
	 * Values of the round_type attribute; any value other than TYPE_SQUARE uses the measured
	 * rectangle as is, including the 0 left by the one-argument constructor.
	 */
	public final static int TYPE_RECTANGLE = 1;
	public final static int TYPE_SQUARE = 2;

	/**
	 * Choices for which measured side becomes the square's edge when type is TYPE_SQUARE; 3, the
	 * larger side, is the default.
	 */
	private final static int SQUARE_DEPEND_TYPE_WIDTH = 1;
	private final static int SQUARE_DEPEND_TYPE_HEIGHT = 2;
	private final static int SQUARE_DEPEND_TYPE_WIDTHHEIGHT_MAX = 3;
	private final static int SQUARE_DEPEND_TYPE_WIDTHHEIGHT_MIN = 4;

	private Paint paint = new Paint();
	/**
	 * DST_IN keeps the already drawn drawable only where the mask bitmap has alpha, so the
	 * transparent corners of the mask cut the image's corners away.
	 */
	private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap maskBitmap = null;
	private RectF mRoundRect = new RectF();

	private int x_radius; // 画布圆角半径
	private int y_radius;
	private int type;
	private int round_square_depend_type = 3;

	/**
	 * Last measured size; starting at 0, it makes the first positive measure build the mask, and
	 * later passes rebuild it only when the size changes.
	 */
	private int oldWidth;// 上一次的宽
	private int oldHeight;

	public RoundImageView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initObjectAttribute();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView3, defStyle, 0);

		// Both radii default to 10dp converted to pixels with the current density, e.g. 30px at
		// density 3; the single-argument constructor reads no attributes and leaves both radii at
		// 0.
		int default_radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()); // 默认为10dip
		x_radius = a.getDimensionPixelSize(R.styleable.RoundImageView3_x_radius, default_radius);
		y_radius = a.getDimensionPixelSize(R.styleable.RoundImageView3_y_radius, default_radius);
		type = a.getInt(R.styleable.RoundImageView3_round_type, TYPE_RECTANGLE);
		round_square_depend_type = a.getInt(R.styleable.RoundImageView3_round_square_depend_type, SQUARE_DEPEND_TYPE_WIDTHHEIGHT_MAX);
		a.recycle();
	}

	public RoundImageView3(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView3(Context context) {
		super(context);
		initObjectAttribute();
	}

	private void initObjectAttribute() {
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
	}

	/**
	 * 创建圆角矩形的bitmap
	 */
	private void create_mask_bitmap(int width, int height) {
		// Any previous mask is recycled before it is replaced, so the old bitmap's pixel memory is
		// released at once instead of waiting for collection.
		if (null != maskBitmap) {
			if (!maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
			maskBitmap = null;
		}
		// A new ARGB_8888 bitmap starts fully transparent, so once the rounded rectangle is
		// filled, only the four corner areas outside it stay transparent.
		maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(maskBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.TRANSPARENT);
		// 画圆角矩形
		mCanvas.drawRoundRect(new RectF(0, 0, width, height), x_radius, y_radius, this.paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a measured size of 300x200 gives a 300x300 view for the default MAX type,
		// 200x200 for MIN, 300x300 for WIDTH and 200x200 for HEIGHT.
		if (type == TYPE_SQUARE) {
			int neww = 0;
			if (round_square_depend_type == SQUARE_DEPEND_TYPE_WIDTH) {
				neww = getMeasuredWidth();
			} else if (round_square_depend_type == SQUARE_DEPEND_TYPE_HEIGHT) {
				neww = getMeasuredHeight();
			} else if (round_square_depend_type == SQUARE_DEPEND_TYPE_WIDTHHEIGHT_MAX) {
				// The MAX depend type takes the larger side; MIN and any unknown value take the
				// smaller side, so that square fits inside the measured box.
				neww = Math.max(getMeasuredWidth(), getMeasuredHeight());
			} else if (round_square_depend_type == SQUARE_DEPEND_TYPE_WIDTHHEIGHT_MIN) {
				neww = Math.min(getMeasuredWidth(), getMeasuredHeight());
			} else {
				neww = Math.min(getMeasuredWidth(), getMeasuredHeight());
			}
			setMeasuredDimension(neww, neww);

			// The mask is later stretched into this rectangle, which matches the final measured
			// size.
			mRoundRect.set(0, 0, neww, neww);
		} else {
			mRoundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}

		// The comparison uses the final, possibly squared, size, so a square view gets a square
		// mask.
		if (oldWidth != getMeasuredWidth() || oldHeight != getMeasuredHeight()) {
			oldWidth = getMeasuredWidth();
			oldHeight = getMeasuredHeight();

			if (oldWidth > 0 && oldHeight > 0) // 尺寸>0时重建mask
				// bitmap.
				create_mask_bitmap(oldWidth, oldHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (null == drawable) {
			return;
		}
		if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
			return;
		}
		// Without a mask, because no positive measure has happened yet, nothing is drawn, not even
		// the drawable.
		if (null == maskBitmap) {
			return;
		}

		int saveCount = 0;
		// The layer isolates the drawable so DST_IN clips only it and not what the parent drew
		// underneath; on older releases saveCount stays 0 and no restore happens.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		}
		// super.onDraw is not called, so scaleType and the image matrix are ignored and the
		// drawable is stretched over the whole view.
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.draw(canvas);

		paint.setXfermode(mXfermode);
		canvas.drawBitmap(maskBitmap, null, mRoundRect, paint);
		// The xfermode is cleared again because the same paint fills the mask rectangle whenever
		// the mask is rebuilt.
		paint.setXfermode(null);

		if (saveCount >= 1) {
			canvas.restoreToCount(saveCount);
		}
	}
}
