/*
 * Draws a horizontal font-size slider: a track line with evenly spaced ticks, a small "A" left of
 * the first tick, a larger "A" right of the last tick, and a bitmap thumb that the user drags or
 * taps onto a tick. The constructor reads attributes and sets up paints and sizes. onMeasure
 * chooses the view size, and onSizeChanged computes the tick x positions and places the thumb on
 * the selected tick. onDraw paints from those positions, and onTouchEvent moves the thumb, snaps
 * it to the nearest tick and reports that index to the OnSelectListener. onSizeChanged must run
 * before onDraw or any touch, because both read the point array it fills.
 */
package com.module.base.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.module.base.R;
import com.module.base.skin.SkinHelper;

public class FontSelectView extends View
{
	
	/**
	 * Number of ticks, read from the circleCount attribute with a default of 4; it must equal the
	 * length of the array passed to setString.
	 */
	private int circleCount;
	
	/**
	 * Texts set by setString; only the first entry is measured here.
	 */
	private String[] labels;
	private Paint paint;
	private TextPaint textPaint;
	private Bitmap thumbBitmap;
	private OnSelectListener listener;
	
	/**当前选中的索引*/
	private int lastChooseIndex;
	
	/**轨迹一半的高度*/
	private static float tickHalfHeight = 15;
	
	/**触发拖动拇指的半径*/
	private static float thumbHitRadius = 30;
	
	/**轨迹的边间距*/
	private static float paddingStart;
	
	/**文字的宽度*/
	private float textWidth;
	
	/**两侧"A"与首尾刻度的间距*/
	private static float labelOffset = 16;

	/**
	 * Text size in pixels. The constructor ends with a fixed 10sp, and onDraw later switches
	 * textPaint to 12sp and 18sp for the two "A" glyphs.
	 */
	private float textSize;
	/**view的宽度*/
	private float viewWidth;
	/**view的高度*/
	private float viewHeight;
	
	/**小圆点之间的间距*/
	private float circleSpacing;
	/**小圆点的坐标*/
	private float[] point;
	/**滑块的坐标*/
	private float thumbPointX;
	/**是否拖拽了*/
	private boolean dragFlag;
	/**
	 * Kept for onMeasure, which casts it to Activity to query the screen size, so the view must be
	 * created with an Activity context.
	 */
	private Context mContext;

	
	public FontSelectView(Context context)
	{
		this(context, null);
	}
	
	public FontSelectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FontSelectView);
		circleCount=a.getInt(R.styleable.FontSelectView_circleCount, 4);//大圆点的个数
		// Reads textSize as an integer with a 10sp fallback, but the assignment a few lines below
		// replaces it with a fixed 10sp.
		textSize=a.getInt(R.styleable.FontSelectView_textSize, (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, 10, getResources ().getDisplayMetrics ()));//文字的大小
		a.recycle ();
		
		paint=new Paint();
		// Night mode uses a translucent white (alpha 0x66) for the track and ticks, and day mode
		// uses an opaque grey.
		if(SkinHelper.isNightMode())
		{
			paint.setColor(0x66ffffff);//小圆点和线段的颜色
		}
		else 
		{
			paint.setColor(0xffAAAAAA);//小圆点和线段的颜色
		}
		
		paint.setAntiAlias(true);
		
		textSize = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, 10, getResources ().getDisplayMetrics ());
		textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//文字的画笔
		if(SkinHelper.isNightMode())
		{
			textPaint.setColor(0x66ffffff);//文字的颜色
		}
		else 
		{
			textPaint.setColor(0xff000000);//文字的颜色
		}
		
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true); 
		
		//滑块
		if(SkinHelper.isNightMode())
		{
			thumbBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.setting_text_size_choose_btn_night);
		}
		else 
		{
			thumbBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.setting_text_size_choose_btn);
		}
		//默认选中中间的刻度
		lastChooseIndex=circleCount/2;
		
		// paddingStart and the three sizes below are static, so each constructor call rewrites
		// them for every instance. paddingStart is the left padding at construction time, and it
		// is used as the inset at both ends of the track.
		paddingStart = getPaddingLeft ();
		// Converts fixed dp values to pixels for the current density: ticks reach 5dp above and
		// below the line, the thumb can be grabbed within 15dp, and each "A" sits 16dp beyond its
		// end tick.
		tickHalfHeight = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,5, getResources ().getDisplayMetrics ());
		thumbHitRadius = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,15, getResources ().getDisplayMetrics ());
		labelOffset = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,16, getResources ().getDisplayMetrics ());
	}
	/**
	 * 获取屏幕的尺寸:分辨率
	 * @param activity
	 * @return int[ width, height]
	 */
	private static int[] getScreenSize(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics of the default display and returns its full pixel size as {width,
		// height}.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int[] result = {dm.widthPixels,dm.heightPixels};
		return result;
	}
	
	public void setString(String[] str)
	{
		this.labels = str;
		// Measures only the first label, so an empty array throws here before the count check
		// runs.
		textWidth = textPaint.measureText (labels[ 0]);
		// The labels are stored before this check, so a mismatched array is still held when the
		// exception is thrown.
		if (circleCount != labels.length)
			throw new IllegalArgumentException("the count of small circle must be equal to the text array length !");
	}
	
	public void setSelection(int position)
	{
		// Stores the index and notifies the listener without a range check. An index outside
		// 0..circleCount-1 makes the next onSizeChanged fail when it reads point[lastChooseIndex].
		lastChooseIndex = position;
		if (listener != null)
			listener.onSelect(lastChooseIndex);
		invalidate();
	}
	
	public void setOnSelectListener(OnSelectListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		//画线
		float cy=viewHeight/2;//线的y坐标
		// The track is a 2px stroke from paddingStart to the same inset on the right; the style
		// goes back to FILL so later drawing with this paint is filled.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		canvas.drawLine(paddingStart, cy, viewWidth - paddingStart, cy, paint);
		paint.setStyle(Paint.Style.FILL);
		
		//画刻度线
		for (int i = 0; i < circleCount; ++i)
			canvas.drawLine(point[i], cy - tickHalfHeight, point[i], cy + tickHalfHeight, paint);
		
		// The left glyph is drawn at 12sp and moved left by its own measured width plus
		// labelOffset, so it ends labelOffset before the first tick. The right glyph, at 18sp,
		// starts labelOffset after the last tick.
		textPaint.setTextSize(TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP,12, getResources ().getDisplayMetrics ()));
		int offset = (int) textPaint.measureText("A");
		canvas.drawText("A", point[0] - labelOffset -offset,getTextBaseline(textPaint), textPaint);
		textPaint.setTextSize(TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP,18, getResources ().getDisplayMetrics ()));
		canvas.drawText("A", point[circleCount-1]+labelOffset,getTextBaseline(textPaint), textPaint);
		
		//画拇指
		paint.setColor(0xffaaaaaa);
		// Subtracts half the bitmap width and height so the thumb is centered on thumbPointX and
		// on the track line.
		canvas.drawBitmap(thumbBitmap, thumbPointX - thumbBitmap.getWidth() / 2, cy - thumbBitmap.getHeight() / 2, paint);

	}
	/**
	 * Returns the baseline that centers the font's top-to-bottom box vertically in the view.
	 * Example: viewHeight 270, top -40 and bottom 10 give fontHeight 50 and baseline 270 - 110 -
	 * 10 = 150, so the box spans 110 to 160 and is centered on 135.
	 */
	private  float getTextBaseline(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textBaseline = viewHeight - (viewHeight - fontHeight) / 2 - fontMetrics.bottom;
        return  textBaseline;

    }
	
	/**按下时的x坐标*/
	private float downX;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//解决滚动冲突
		ViewParent parent=getParent();
		if(parent!=null)
		{
			// Stops scrolling parents from intercepting this gesture, so horizontal drags keep
			// reaching this view.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		
    	// ACTION_MOVE has its own case. The default branch handles every other action after DOWN,
    	// such as UP and CANCEL.
    	switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		{
			downX=event.getX();
			// A drag starts only when the press lands within thumbHitRadius of the thumb's x
			// center; the y coordinate is not checked.
			dragFlag=Math.abs(downX-thumbPointX)<=thumbHitRadius;
		}
			break;
		default:
		{
			// A release counts as a tap when it lies within 10px of the press x. Any other release
			// is ignored unless a drag began at the press.
			float upX = event.getX();
			//既不是拖拽也不是点击时不处理
			if(!(dragFlag||Math.abs((upX-downX))<10))
			{
				break;
			}
			int chooseIndex=0;
			float thisPoint=0;
			float absoluteX=Float.MAX_VALUE;
			// Finds the tick nearest the release x, and the strict < keeps the lower index on a
			// tie. Example: ticks at 40, 346.67, 653.33 and 960 with a release at 500 give
			// distances 460, 153.33, 153.33 and 460, so index 1 is chosen.
			for(int i=0;i<point.length;i++)
			{
				thisPoint=Math.abs(event.getX()-point[i]);
				if(thisPoint<absoluteX)
				{
					absoluteX=thisPoint;
					chooseIndex=i;
				}
			}
			lastChooseIndex=chooseIndex;
			// After the loop, thisPoint holds the distance to the last tick, which is never
			// negative. Choosing the last tick therefore always takes this branch, which notifies,
			// snaps the thumb and returns before dragFlag is cleared.
			if((lastChooseIndex==0&&thisPoint<=0)||(lastChooseIndex==circleCount-1&&thisPoint>=0))
			{
				if(listener!=null)
				{
					listener.onSelect(lastChooseIndex);
				}
				thumbPointX=point[lastChooseIndex];
				invalidate();
				return true;
			}
			
			// Snaps the thumb onto the chosen tick, so a drag never comes to rest between ticks.
			thumbPointX=point[lastChooseIndex];
			invalidate();
			
			
			if(listener!=null)
			{
				listener.onSelect(lastChooseIndex);
			}
			// Ends the drag; the next DOWN decides again whether the thumb was grabbed.
			dragFlag = false;
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			if(dragFlag)//拖拽
			{
				// The thumb follows the finger only between the two track ends; outside them it
				// keeps its last position.
				if(event.getX()>=paddingStart&&event.getX()<=viewWidth-paddingStart)
				{
					thumbPointX = event.getX();
					invalidate();
				}
			}
		}
			break;
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewHeight = h;
		this.viewWidth=w;
		
		// Recomputes the tick positions on every size change, spreading circleCount ticks evenly
		// between the two insets. Example: w 1000, padding 40 and 4 ticks give a spacing of 306.67
		// and ticks at 40, 346.67, 653.33 and 960.
		point=new float[circleCount];
		circleSpacing=(viewWidth-2*paddingStart)/(circleCount-1);
		for(int i=0;i<circleCount;i++)
		{
			point[i] = i * circleSpacing + paddingStart;
		}
		// Puts the thumb on the selected tick. With the default index circleCount/2 = 2 for 4
		// ticks, that is 653.33 in the example above.
		thumbPointX=point[lastChooseIndex];
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Throws ClassCastException when the context is not an Activity.
		int[] result = getScreenSize((Activity) mContext);
		//测量宽度
		final int screenWidth = result[0] ;
		int width = screenWidth;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// EXACTLY uses the given width, AT_MOST uses the smaller of the limit and the screen
		// width, and UNSPECIFIED uses the screen width.
		if (widthMode != MeasureSpec.EXACTLY)
		{
			width = screenWidth;
			if (widthMode == MeasureSpec.AT_MOST)
				width = Math.min(widthSize, screenWidth);
		}
		else
			width = widthSize;
		
		
		// The default height is six grab radii, which is 90dp. EXACTLY replaces it, and AT_MOST
		// can only shrink it.
		int height = (int) (thumbHitRadius * 6);
		//测量高度
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY)
		{
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(heightSize, height);
		 }
		else
		{
			height = heightSize;
		}
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Receives the chosen tick index from setSelection and from releases that were either a tap or
	 * a drag.
	 */
	public interface OnSelectListener
	{
		void onSelect(int position);
	}
}
