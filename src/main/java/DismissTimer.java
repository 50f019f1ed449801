/**
 * Sleeps for the delay, then dismisses the splash only if its shownAt still equals this timer's
 * start stamp, so stale timers do nothing.
 */
final class DismissTimer extends Thread {
	private int delay;
	private long startedAt;
	private final SplashScreen splash;

	public final void run() {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) { /* ignore */ }
		
		if (startedAt == splash.shownAt) {
			splash.dismiss();
		}
	}

	DismissTimer(SplashScreen splash, int delay, long startedAt) {
		this.splash = splash;
		this.delay = delay;
		this.startedAt = startedAt;
	}
}
