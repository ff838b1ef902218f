/*
 * Draws a countdown as a full background circle under a foreground arc starting at the top. The
 * arc's length tracks the share of duration still left. Callers set the duration first, then feed
 * times through setCurrent, which turns each into sweepAngle and posts a redraw. onLayout builds
 * ringRect from the view size, and onDraw needs it, so nothing is drawn before the first layout.
 */
package android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.jalvovio.crono.R;

public class CountdownRingView extends View{

	private Paint ringPaint;
	private Paint backgroundPaint;
	private RectF ringRect;

	private Bitmap backgroundBitmap;
	/**
	 * Field initializers run after the View constructor, so getResources already works here;
	 * initPaints then copies these colours into the paints.
	 */
	private int ringColor = getResources().getColor(R.color.light_blue);
	private int backgroundColor = getResources().getColor(R.color.background_holo_dark);
	private int centerX;
	private int centerY;
	private int lastWidth, lastHeight;
	private float ringInset;
	private float strokeWidth;

	private float sweepAngle;
	private long currentTime;
	private long duration;

	public CountdownRingView(Context context) {
		super(context);
		initPaints(getResources());
	}

	/**
	 * EXACTLY takes the given size, UNSPECIFIED the suggested minimum, and AT_MOST the background
	 * bitmap height plus the ring inset, capped at the given size.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
			case MeasureSpec.UNSPECIFIED:
				result = super.getSuggestedMinimumHeight();
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(backgroundBitmap.getHeight() + (int) ringInset, specSize);
				break;
		}

		return result;
	}

	private void initPaints(Resources res) {
		// Both values are 1dp in pixels, for example 2px at density 2.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		ringInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());

		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(ringColor);
		ringPaint.setAntiAlias(true);

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setAntiAlias(true);

		// A colour id decodes to null, so the drawable is the fallback for a null result too.
		try {
			backgroundBitmap = BitmapFactory.decodeResource(res, R.color.grey);
		} catch (NullPointerException e) {
			backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.abs__ab_transparent_dark_holo);
		}
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.abs__ab_transparent_dark_holo);
		}
	}

	private void drawRing(Canvas canvas, RectF rect, Paint paint, boolean isBackground) {
		if (isBackground) {
			// A sweep of 360 or more draws the whole oval, so for any non-negative sweepAngle the
			// background is a full circle whatever its start.
			canvas.drawArc(rect, -90 + sweepAngle, 360 + sweepAngle, false, paint);
		} else {
			// -90 is 12 o'clock, since 0 degrees lies at 3 o'clock.
			canvas.drawArc(rect, -90, -sweepAngle, false, paint);
		}
	}

	/**
	 * Same rule as measureHeight, using the bitmap width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
			case MeasureSpec.UNSPECIFIED:
				result = super.getSuggestedMinimumWidth();
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(backgroundBitmap.getWidth() + (int) ringInset, specSize);
				break;
		}

		return result;
	}

	/**
	 * The ring stroke is 2dp and the background 1dp, so strokeWidth ends at the 1dp value. Nothing
	 * here requests a redraw, so the new paints appear on the next onDraw.
	 */
	public void setColors(int ring, int background) {
		Resources res = getResources();
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
		ringInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());

		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(ring);
		ringPaint.setAntiAlias(true);

		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(background);
		backgroundPaint.setAntiAlias(true);
	}

	public long getDuration() {
		return duration;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ( getWidth() != lastWidth || getHeight() != lastHeight) {
			lastWidth = getWidth();
			lastHeight = getHeight();
			centerX = lastWidth / 2;
			centerY = lastHeight / 2;
		}

		// The background is drawn first so the ring paints over it.
		if (ringRect != null && backgroundPaint != null) {
			drawRing(canvas, ringRect, backgroundPaint, true);
		}

		if (ringRect != null && ringPaint != null) {
			drawRing(canvas, ringRect, ringPaint, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// At density 2 the padding is 6px and the inset 2px, so a 200px-wide view gets a rect
		// running from 8 to 192.
		float padding = 3 * getResources().getDisplayMetrics().density;

		ringRect = new RectF(0 + ringInset + padding, 0 + ringInset + padding, getWidth() - ringInset - padding,
				getHeight() - ringInset - padding);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	public void setCurrent(long currentTime) {
		this.currentTime = currentTime;
		if (duration == -1) {
			throw new IllegalStateException("Duration has not been set on this view");
		}
		// The remaining share times 360: duration 60000 and currentTime 15000 give 360 * 45000 /
		// 60000 = 270 degrees.
		sweepAngle = 360f * ( (float) (duration - currentTime) / duration );
		// postInvalidate lets callers run this off the UI thread.
		postInvalidate();
	}

	/**
	 * sweepAngle is not recomputed here; it changes on the next setCurrent.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
}
