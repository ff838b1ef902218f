package android.widget;

/**
 * Callback contract for each elapsed-time value, passed with four text views.
 */
public interface ChronometerListener {
	public void onUpdate(long ms, MyTextView hours, MyTextView minutes, MyTextView seconds, MyTextView millisToEdit);
	public void onTick(long ticks);
}
