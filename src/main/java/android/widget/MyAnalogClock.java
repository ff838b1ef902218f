package android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A plain dial with hour and minute hands showing the time of one time zone, refreshed on every
 * time tick while attached.
 */
public class MyAnalogClock extends View {

	/**
	 * Stays the device's default zone until setTimeZone is called.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	private AnalogClockTickReceiver tickReceiver;
	private Paint paint;

	/**
	 * Hours on a 12-hour dial and minutes, both with their fraction, e.g. 3.5 and 30.0 at 3:30.
	 */
	private float hours;
	private float minutes;

	public MyAnalogClock(Context context) {
		super(context);
		initPaint();
	}

	public MyAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
	}

	/**
	 * Selects the zone by its index in TimeZone.getAvailableIDs().
	 */
	public void setTimeZone(int index) {
		// An index outside getAvailableIDs() throws ArrayIndexOutOfBoundsException before the zone
		// changes.
		timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[index]);
		onTimeChanged();
		invalidate();
	}

	/**
	 * Reads the current time in the clock's zone into the hand positions; does not redraw.
	 */
	void onTimeChanged() {
		Calendar calendar = Calendar.getInstance(timeZone);
		minutes = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f;
		// Calendar.HOUR runs 0 to 11, so hours stays below 12; at 3:30:30, minutes is 30.5 and
		// hours about 3.51.
		hours = calendar.get(Calendar.HOUR) + minutes / 60f;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		tickReceiver = new AnalogClockTickReceiver(this);
		getContext().registerReceiver(tickReceiver, filter);
		// The tick receiver first fires at the next minute, so the hands are set here for the
		// first draw.
		onTimeChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow; unregistering a receiver that is not
		// registered throws.
		getContext().unregisterReceiver(tickReceiver);
		tickReceiver = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The stroke width is taken off so the circle's stroke stays inside the view.
		float radius = Math.min(centerX, centerY) - paint.getStrokeWidth();

		canvas.drawCircle(centerX, centerY, radius, paint);
		// At 3.5 hours the hour hand points at 105 degrees.
		drawHand(canvas, centerX, centerY, radius * 0.5f, hours / 12f * 360f);
		drawHand(canvas, centerX, centerY, radius * 0.8f, minutes / 60f * 360f);
	}

	/**
	 * Draws a line from the center; 0 degrees points at 12 o'clock and angles grow clockwise.
	 */
	private void drawHand(Canvas canvas, float centerX, float centerY, float length, float degrees) {
		double radians = Math.toRadians(degrees);
		// Screen y grows downward, so the cosine is subtracted; at 90 degrees the end is (length,
		// 0) from the center, toward 3 o'clock.
		canvas.drawLine(centerX, centerY, centerX + (float) (length * Math.sin(radians)),
				centerY - (float) (length * Math.cos(radians)), paint);
	}
}
