/*
 * Background thread that, while runClock is true, passes two strings to each registered
 * ClockListener on every pass. One is the current time as dd.MM.yyyy  HH:mm, and the other is the
 * time since run() began as HH:MM:SS. It then sleeps refreshMilliseconds, which the constructors
 * keep between 1 second and 1 hour. Listeners are called on this thread. setRunClock(false) stops
 * the loop after the current sleep.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockTime extends Thread{
	
	private static final int MIN_REFRESH_MILISECONDS = 1000;
	private static final int MAX_REFRESH_MILISECONDS = 3600000;
	private int refreshMilliseconds = 30000;//30s as default
	private long startStopWatchMilliseconds = System.currentTimeMillis();
	private ClockListener[] clockListener = new ClockListener[0];
	private volatile boolean runClock = true;
	
	/**
	 * Replaces the 30000 initial value, so the no-arg clock refreshes every second.
	 */
	public ClockTime(){
		super();
		refreshMilliseconds = MIN_REFRESH_MILISECONDS;
	}
	
	/**
	 * Example: 500 becomes 1000, and 5000000 becomes 3600000.
	 */
	public ClockTime(int refreshMilliseconds){
		super();
		if(refreshMilliseconds < MIN_REFRESH_MILISECONDS){
			refreshMilliseconds = MIN_REFRESH_MILISECONDS;
		}else if(refreshMilliseconds > MAX_REFRESH_MILISECONDS){
			refreshMilliseconds = MAX_REFRESH_MILISECONDS;
		}
		this.refreshMilliseconds = refreshMilliseconds;
	}
	
	/**
	 * Appends by copying into an array one slot larger; a listener added twice is called twice per
	 * pass.
	 */
	public void addClockListener(ClockListener clockListener) {
        ClockListener[] temp = new ClockListener[this.clockListener.length + 1];
        for(int i = 0; i < (this.clockListener.length); i++) {
                temp[i] = this.clockListener[i];
        }
        temp[this.clockListener.length] = clockListener;
        this.clockListener = temp;
    }
	
	@SuppressLint("SimpleDateFormat") 
	@Override
    public void run() {
		startStopWatchMilliseconds = System.currentTimeMillis();
        while(runClock) {
        	Calendar calendar = Calendar.getInstance();
        	String time = new SimpleDateFormat("dd.MM.yyyy  HH:mm").format(calendar.getTime());
        	
        	long milliSeconds = System.currentTimeMillis();
        	double totalSeconds = 0;
        	long hours = 0;
        	long minutes = 0;
        	long seconds = 0;
        	// Example: 3725 s gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "01:02:05";
        	// hours never wrap, so 100 h shows as "100".
        	totalSeconds = GlobalVariable.round((milliSeconds - startStopWatchMilliseconds) / 1000.0, 0);
        	hours = (long) (totalSeconds/3600.0);
        	minutes = (long) (Math.floor(totalSeconds/60.0) %60);
        	seconds = (long) (totalSeconds % 60);
        	
        	DecimalFormat decimalFormat = new DecimalFormat("00");
            String stopWatchTime = decimalFormat.format(hours) + ":" + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds);
            for(int i = 0; i < clockListener.length; i++){
            	clockListener[i].timeChanged(time);
            	clockListener[i].stopWatchChanged(stopWatchTime);
            }
            // An interrupt only ends the sleep early; the loop keeps going until runClock is
            // false.
            try {
				sleep(refreshMilliseconds);
			} catch (InterruptedException e) {
				
			}
        }
    }

	public void setRunClock(boolean runClock) {
		this.runClock = runClock;
	}

	public boolean isRunClock() {
		return runClock;
	}
	
}
