/*
 * Shows the splash canvas until a key press, a pointer press or a timeout dismisses it. Each time
 * it is shown, it stamps shownAt and starts a DismissTimer with that stamp. Dismissing hands
 * DISMISS_COMMAND to the registered listener, or returns to the previous screen when no listener
 * is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

public final class SplashScreen extends SplashCanvas {
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);
    private int timeout = 5000;
    private boolean dismissOnInput = true;
    long shownAt;

    public SplashScreen(Display display) { 
		super(display); 
	}

	public final void setDuration(int duration) { 
		timeout = duration;
	}

	protected final void keyPressed(int keyCode) {
        if (dismissOnInput) {
            dismiss();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (dismissOnInput) {
            dismiss();
        }
    }

    protected final void showNotify() {
        super.showNotify();
        shownAt = System.currentTimeMillis();
        if(timeout > 0) {
            Thread timer = new DismissTimer(this, timeout, shownAt);
            timer.start();
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
        // Restamping on hide makes any pending timer's stamp stale, so that timer will not dismiss
        // a hidden splash.
        shownAt = System.currentTimeMillis();
    }

    void dismiss() {
        CommandListener l = getListener();
        if (l == null) {
            returnToPrevious();
        } else {
            l.commandAction(DISMISS_COMMAND, this);
        }
    }
}
