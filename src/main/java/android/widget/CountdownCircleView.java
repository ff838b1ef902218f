/*
 * Draws a countdown ring: a background circle in one paint and, over it, an arc in the foreground
 * paint whose length tracks elapsed time. Callers set the duration, then pass the remaining time
 * to setCurrent, which turns it into a sweep angle and requests a redraw. onDraw then paints both
 * arcs inside the rectangle that onLayout computes from the view size. Colours and stroke widths
 * come from resources at construction and can be replaced through setCircleColors. Measuring uses
 * a decoded bitmap's size only when the parent gives an upper bound.
 */
package android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jalvovio.crono.R;

public class CountdownCircleView extends View {
	private Paint mPaint;
	private RectF mArcRect;
	private Paint mBackgroundPaint;
	private Bitmap mBackground;

	private float mStrokeWidth;
	private float mPadding;
	/**
	 * Sweep in degrees for the elapsed arc, written only by setCurrent; it stays 0 until then, so
	 * no elapsed arc shows.
	 */
	private float mSweep;

	private long mCurrent;
	private long mDuration;

	private int mWidth;
	private int mHeight;

	private int mForegroundColor;
	private int mBackgroundColor;

	private int mCenterX;
	private int mCenterY;

	private static final float OFFSET = 5.5f;

	/**
	 * Angles follow Canvas: 0 is three o'clock and positive is clockwise, so -90 is twelve
	 * o'clock. With draw false the arc runs counterclockwise from the top by mSweep degrees. With
	 * draw true it starts mSweep degrees past the top and its sweep is 360 + mSweep.
	 */
	private void drawArcs(Canvas c, RectF rect, Paint p, boolean draw) {
		if (draw)
			c.drawArc(rect, -90 + mSweep, 360 + mSweep, false, p);

		else
			c.drawArc(rect, -90, -mSweep, false, p);
	}
	
	public CountdownCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(getResources());
	}

	public CountdownCircleView(Context c) {
		super(c);

		initView(getResources());
	}
	private void initView(Resources r) {
		mForegroundColor = getResources().getColor(R.color.light_blue);
		mBackgroundColor = getResources().getColor(R.color.background_holo_dark);
		// Stroke and padding are both 1 dp converted to pixels, e.g. 2 px at density 2.
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				r.getDisplayMetrics());
		mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mForegroundColor);
		mPaint.setAntiAlias(true);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(mBackgroundColor);
		mBackgroundPaint.setAntiAlias(true);

		// Load the background bitmap whose size is used when measuring
		try {
			// A colour id decodes to null, so the drawable is the fallback for a null result too;
			// the bitmap only sizes the view in AT_MOST mode.
			mBackground = BitmapFactory.decodeResource(r, R.color.grey);
		} catch (NullPointerException e) {
			mBackground = BitmapFactory.decodeResource(r, R.drawable.abs__ab_transparent_dark_holo);
		}
		if (mBackground == null) {
			mBackground = BitmapFactory.decodeResource(r, R.drawable.abs__ab_transparent_dark_holo);
		}
	}

	/**
	 * EXACTLY takes the parent's size. AT_MOST takes the bitmap height plus padding, capped by the
	 * parent's limit: a 100 px bitmap with 2 px padding and a limit of 80 gives 80. UNSPECIFIED
	 * falls back to the suggested minimum. measureWidth does the same with the bitmap width.
	 */
	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;

		switch (mode) {
		case MeasureSpec.EXACTLY:
			result = size;
			break;

		case MeasureSpec.AT_MOST:
			result = Math.min((int) mPadding + mBackground.getHeight(), size);
			break;

		case MeasureSpec.UNSPECIFIED:
			result = getSuggestedMinimumHeight();
			break;
		}

		return result;
	}
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;

		switch (mode) {
		case MeasureSpec.EXACTLY:
			result = size;
			break;

		case MeasureSpec.AT_MOST:
			result = Math.min((int) mPadding + mBackground.getWidth(), size);
			break;

		case MeasureSpec.UNSPECIFIED:
			result = getSuggestedMinimumWidth();
			break;
		}

		return result;
	}

	public long getDuration() {
		return mDuration;
	}
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		// The centre is recomputed only when the size differs from the cached one.
		if ((this.getWidth() != mWidth) || (this.getHeight() != mHeight)) {
			mWidth = this.getWidth();
			mHeight = this.getHeight();

			mCenterX = mWidth / 2;
			mCenterY = mHeight / 2;
		}

		// mArcRect stays null until the first layout pass, so nothing is drawn before it. The
		// background ring goes first so the foreground arc paints over it.
		if ((mArcRect != null) && (mBackgroundPaint != null))
			drawArcs(c, mArcRect, mBackgroundPaint, true);

		if ((mArcRect != null) && (mPaint != null))
			drawArcs(c, mArcRect, mPaint, false);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The arc rectangle is inset by the padding plus 3 dp on every side so the stroke stays
		// inside the view. With density 2 and 2 px padding, each edge moves in 8 px.
		float offset = 3 * getResources().getDisplayMetrics().density;

		mArcRect = new RectF(mPadding + offset , mPadding  + offset , getWidth() - mPadding - offset,
				getHeight() - mPadding - offset );
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Replaces both paints. The foreground stroke becomes 2 dp and the background stroke stays 1
	 * dp, which leaves mStrokeWidth at the 1 dp value. Padding is reset to 1 dp, and the new
	 * paints take effect from the next draw.
	 */
	public void setCircleColors(int fColor, int bColor) {
		Resources r = getResources();

		// Create the paint to draw the foreground circle
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				r.getDisplayMetrics());
		mPadding = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(fColor);
		mPaint.setAntiAlias(true);

		// Create the paint to draw the background circle
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				r.getDisplayMetrics());

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(bColor);
		mBackgroundPaint.setAntiAlias(true);
	}

	public void setCurrent(long current) {
		mCurrent = current;

		if (mDuration == -1)
			throw new IllegalStateException("Duration has not been set on this view");

		float total = mDuration;
		float currTime = mDuration - current;

		// Sweep is the elapsed fraction of a full turn: a duration of 60000 and a current of 45000
		// give 15000 / 60000 × 360 = 90 degrees. Float division keeps the fraction from truncating
		// to zero.
		mSweep = 360f * (currTime / total);

		// postInvalidate queues the redraw and, unlike invalidate, may be called off the UI
		// thread.
		postInvalidate();
	}

	/**
	 * Must be set before setCurrent, which divides by it.
	 */
	public void setDuration(long duration) {
		mDuration = duration;
	}
}
