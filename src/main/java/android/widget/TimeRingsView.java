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

/**
 * Draws three concentric rings, each with a full background circle and a progress arc starting at
 * 12 o'clock.
 */
public class TimeRingsView extends View{

	private Paint secondPaint;
	private Paint minutePaint;
	private Paint hourPaint;
	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	/**
	 * Colors are resolved during field initialisation, which runs after the View constructor, so
	 * getResources() already has a context.
	 */
	private int secondColor = getResources().getColor(R.color.light_blue);
	private int minuteColor = getResources().getColor(R.color.light_green);
	private int hourColor = getResources().getColor(R.color.light_purple);
	private int backgroundColor = getResources().getColor(R.color.background_holo_dark);
	private float middleInset;
	private float outerInset;
	private float innerInset;

	private RectF secondRect;
	private RectF minuteRect;
	private RectF hourRect;

	private float secondSweep;
	private float minuteSweep;
	private float hourSweep;

	private float strokeWidth;

	public TimeRingsView(Context context) {
		super(context);
		initPaints(getResources());

		secondRect = new RectF();
		minuteRect = new RectF();
		hourRect = new RectF();
	}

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
				result = Math.min(backgroundBitmap.getHeight() + (int) outerInset, specSize);
				break;
		}

		return result;
	}

	/**
	 * Insets grow from the outer ring to the inner one (1, 4 and 7 dp) so the three rings nest
	 * without overlapping at a 1 dp stroke.
	 */
	private void initPaints(Resources res) {
		// A 1 dp stroke is 1 px at density 1.0 and 3 px at density 3.0.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		outerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		middleInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
		innerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, res.getDisplayMetrics());

		secondPaint = new Paint();
		secondPaint.setStyle(Paint.Style.STROKE);
		secondPaint.setStrokeWidth(strokeWidth);
		secondPaint.setColor(secondColor);
		secondPaint.setAntiAlias(true);
		minutePaint = new Paint();
		minutePaint.setStyle(Paint.Style.STROKE);
		minutePaint.setStrokeWidth(strokeWidth);
		minutePaint.setColor(minuteColor);
		minutePaint.setAntiAlias(true);
		hourPaint = new Paint();
		hourPaint.setStyle(Paint.Style.STROKE);
		hourPaint.setStrokeWidth(strokeWidth);
		hourPaint.setColor(hourColor);
		hourPaint.setAntiAlias(true);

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
				result = Math.min(backgroundBitmap.getWidth() + (int) outerInset, specSize);
				break;
		}

		return result;
	}

	/**
	 * Rebuilds every paint instead of recoloring it, and thickens the ring arcs to 2 dp while the
	 * background circles stay at 1 dp.
	 */
	public void setColors(int second, int minute, int hour, int background) {
		Resources res = getResources();
		outerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		middleInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
		innerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, res.getDisplayMetrics());
		
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
		
		secondPaint = new Paint();
		secondPaint.setStyle(Paint.Style.STROKE);
		secondPaint.setStrokeWidth(strokeWidth);
		secondPaint.setColor(second);
		secondPaint.setAntiAlias(true);
		minutePaint = new Paint();
		minutePaint.setStyle(Paint.Style.STROKE);
		minutePaint.setStrokeWidth(strokeWidth);
		minutePaint.setColor(minute);
		minutePaint.setAntiAlias(true);
		hourPaint = new Paint();
		hourPaint.setStyle(Paint.Style.STROKE);
		hourPaint.setStrokeWidth(strokeWidth);
		hourPaint.setColor(hour);
		hourPaint.setAntiAlias(true);
		
		// Reset to 1 dp after the ring paints so the background stroke stays thinner than the
		// arcs.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(background);
		backgroundPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Background circles are drawn first so the progress arcs paint over them.
		if (secondRect != null && backgroundPaint != null) {
			/**
			 * canvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint)
			 * Draw the specified arc, which will be scaled to fit inside the
			 * specified oval.
			 * 
			 * If the start angle is negative or >= 360, the start angle is
			 * treated as start angle modulo 360.
			 * 
			 * If the sweep angle is >= 360, then the oval is drawn completely.
			 * Note that this differs slightly from SkPath::arcTo, which treats
			 * the sweep angle modulo 360. If the sweep angle is negative, the
			 * sweep angle is treated as sweep angle modulo 360
			 * 
			 * The arc is drawn clockwise. An angle of 0 degrees correspond to
			 * the geometric angle of 0 degrees (3 o'clock on a watch.)
			 * 
			 * Parameters:
			 * oval: RectF the bounds of oval used to define the shape and size
			 * of the arc.
			 * 
			 * startAngle: float
			 * Starting angle (in degrees) where the arc begins.
			 * 
			 * sweepAngle: float
			 * Sweep angle (in degrees) measured clockwise.
			 * 
			 * useCenter: boolean
			 * If true, include the center of the oval in the arc, and close it
			 * if it is being stroked. This will draw a wedge
			 * 
			 * paint: Paint
			 * The paint used to draw the arc
			 */
			canvas.drawArc(secondRect, -90, 360, false, backgroundPaint);
			canvas.drawArc(minuteRect, -90, 360, false, backgroundPaint);
			canvas.drawArc(hourRect, -90, 360, false, backgroundPaint);
		}

		// Each arc starts at -90 degrees (12 o'clock) and sweeps clockwise by its stored angle.
		if (secondRect != null && secondPaint != null) {
			canvas.drawArc(secondRect, -90, secondSweep, false, secondPaint);
		}

		if (minuteRect != null && minutePaint != null) {
			canvas.drawArc(minuteRect, -90, minuteSweep, false, minutePaint);
		}

		if (hourRect != null && hourPaint != null) {
			canvas.drawArc(hourRect, -90, hourSweep, false, hourPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 3 dp of padding on every side, for example 9 px at density 3.0, keeps the strokes inside
		// the view bounds.
		float padding = 3 * getResources().getDisplayMetrics().density;

		/**
		 * set(float left, float top, float right, float bottom) Set the
		 * rectangle coordinates to the specified values.
		 */
		secondRect.set(0 + outerInset + padding, 0 + outerInset + padding, getWidth() - outerInset - padding,
				getHeight() - outerInset - padding);
		// minuteRect and hourRect must stay non-null; onDraw checks only secondRect before drawing
		// all three background circles.
		minuteRect.set(0 + middleInset + padding, 0 + middleInset + padding, getWidth() - middleInset - padding,
				getHeight() - middleInset - padding);
		hourRect.set(0 + innerInset + padding, 0 + innerInset + padding, getWidth() - innerInset - padding,
				getHeight() - innerInset - padding);
	}

	/**
	 * Delegates each axis to its own helper so width and height follow their own spec modes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * secondRect shows progress through the current minute, minuteRect through the current hour and
	 * hourRect through the day. For example, 90000 ms gives 180, 9 and 0.375 degrees.
	 */
	public void setCurrent(long currentTime) {
		// milli-seconds in one minute : 60*1000 = 60000
		secondSweep = ((currentTime % 60000) / 60000f) * 360f;
		// milli-seconds in one hour : 60*60*1000 = 3600000
		minuteSweep = ((currentTime % 3600000) / 3600000f) * 360f;
		// milli-seconds in one day : 24*60*60*1000 = 86400000
		hourSweep = ((currentTime % 86400000) / 86400000f) * 360f;
		// postInvalidate allows this to be called from a thread other than the UI thread.
		postInvalidate();
	}

}
