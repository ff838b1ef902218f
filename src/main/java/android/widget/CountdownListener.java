package android.widget;

/**
 * Callback contract for each remaining-time value, passed with four text views.
 */
public interface CountdownListener {
	public void onUpdate(long countdown, MyTextView hours, MyTextView minutes, MyTextView seconds, MyTextView millisToEdit);
	public void onTick(long remainingTime);
}
