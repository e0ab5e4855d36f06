package mpos.mkasa;

/**
 * Clock listener interface for clock time
 *
 */
public interface ClockListener {
	/**
	 * Called on the ClockTime thread, not the UI thread, once per refresh.
	 */
	public void timeChanged(String time);
	public void stopWatchChanged(String stopWatchTime);
}
