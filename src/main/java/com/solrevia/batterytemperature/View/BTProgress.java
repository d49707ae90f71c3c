/*
 * Draws a round progress gauge: an arc whose colour runs from startColor to endColor, with
 * optional centred text. The constructor reads colours, angles, stroke, progress and text colour
 * from XML attributes. onSizeChanged builds the paints from the measured size and onDraw uses
 * them, so a size change must come before drawing. setProgress animates animatedProgress, which
 * onDraw turns into the arc length, and a touch replays that animation. getStartPoint gives
 * callers the arc's start on the stroke's centre line.
 */
package com.solrevia.batterytemperature.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.util.DisplayUtil;

public class BTProgress extends View {

	/**
	 * Used when the parent gives no exact size; see measureSize.
	 */
	int minWidth = DisplayUtil.dpToPx(50), minHeight = DisplayUtil.dpToPx(50);
	Paint arcPaint, textPaint;
	float strokeWidth;
	int startColor, endColor, startAngle, sweepAngle;
	/**
	 * progress is the target and animatedProgress is what onDraw draws, moved toward progress by
	 * the animator; 0 draws a third of the sweep and 1 the whole sweep.
	 */
	float progress, animatedProgress;
	int textColor;
	String text = "";
	boolean showText;
	ValueAnimator animator;

	
	public BTProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BTProgress);  
		startColor = t.getColor(R.styleable.BTProgress_bt_startColor, 0);
		endColor = t.getColor(R.styleable.BTProgress_bt_endColor, 0xFF000000);
		
		startAngle = t.getInt(R.styleable.BTProgress_bt_startAngle, 0);
		sweepAngle = t.getInt(R.styleable.BTProgress_bt_sweepAngle, 270);
		
		progress = t.getFloat(R.styleable.BTProgress_bt_progress, 0);
		animatedProgress = progress;
		strokeWidth = t.getFloat(R.styleable.BTProgress_bt_strokeWidth, DisplayUtil.dpToPx(2));
		showText = t.getBoolean(R.styleable.BTProgress_bt_showText, true);
		textColor = t.getColor(R.styleable.BTProgress_bt_textColor, 0xFFFFFFFF);
		t.recycle();  
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextColor(int color) {
		textColor = color;
		// Once laid out, the paint holds the colour, and the view draws anew.
		if (textPaint != null) {
			textPaint.setColor(color);
		}
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	/** Where the arc starts, in this view's coordinates. */
	public Point getStartPoint() {
		// Uses the same 5 degree offset as onDraw, and a radius of half the width less the stroke
		// width, which is the stroke's centre line on the inset oval; e.g. 300 px wide with a 6 px
		// stroke gives radius 144.
		double angle = Math.toRadians(startAngle + 5);
		float radius = getMeasuredWidth() / 2f - strokeWidth;
		return new Point((int) (getMeasuredWidth() / 2f + radius * Math.cos(angle)),
				(int) (getMeasuredHeight() / 2f + radius * Math.sin(angle)));
	}

	public void setProgress(float progress) {
		this.progress = progress;
		Log.i("dtw", "progress:"+ progress);
		// Cancelling first keeps a single animator writing animatedProgress.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		// Each call restarts from -0.3, not from the current value, so the arc first shrinks: at
		// -0.3 onDraw draws 270 * (1 - 0.6) / 3 = 36 degrees of a 270 degree sweep.
		animator = ValueAnimator.ofFloat(-0.3f, progress);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedProgress = (Float)animation.getAnimatedValue();
				postInvalidateOnAnimation();
			}
		});
		animator.start();
	}
	
	public void initPaints() {
		// Centre and text size depend on the measured size, so this runs from onSizeChanged. The
		// second stop is the sweep as a fraction of a turn, e.g. 270 / 360 = 0.75, and the
		// gradient is turned to start where the arc starts.
		SweepGradient gradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, 
				new int[] {startColor, endColor},
				new float[] {0, (float)sweepAngle / 360});
		Matrix rotation = new Matrix();
		rotation.setRotate(startAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		gradient.setLocalMatrix(rotation);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setShader(gradient);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// E.g. a 300 px wide view gets 100 px text.
		textPaint.setTextSize(this.getMeasuredWidth() / 3);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press plays the click and replays the animation up to the unchanged progress;
		// moves and releases do neither.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.playSoundEffect(SoundEffectConstants.CLICK);
			setProgress(progress);
		}
		return super.onTouchEvent(event);
	}
	
	// AT_MOST: the smaller of spec and minimum; EXACTLY: the spec; UNSPECIFIED: the minimum
	private int measureSize(int size, int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int curSize = MeasureSpec.getSize(measureSpec);
		switch(mode) {
		case MeasureSpec.AT_MOST:
			if (curSize > size) {
				curSize = size;
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		default:
			curSize = size;
			break;
		}
		return curSize;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The sizes from super are replaced; e.g. AT_MOST 400 px with a 50 dp minimum below 400 px
		// gives the minimum.
		setMeasuredDimension(measureSize(minWidth, widthMeasureSpec), 
				measureSize(minHeight, heightMeasureSpec));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initPaints();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by the stroke width on each side, so the stroke, which straddles the oval, stays
		// inside the view.
		RectF rect = new RectF(strokeWidth, strokeWidth, this.getMeasuredWidth() - strokeWidth, 
				this.getMeasuredHeight() - strokeWidth);
		// Sweep is sweepAngle * (1 + 2p) / 3: p = 0.5 with 270 gives 180 degrees, and p = 1 gives
		// 270.
		canvas.drawArc(rect, startAngle + 5, sweepAngle * (1 + 2 * animatedProgress) / 3, false, arcPaint);
		if (showText) {
			// ascent is negative, so (-ascent - descent) / 2 moves the baseline down by half the
			// glyph height and centres the text vertically.
			canvas.drawText(text, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2 + 
					(-textPaint.ascent() - textPaint.descent()) / 2, textPaint);
		}
	}
}
