import javax.microedition.lcdui.Display;

/**
 * Gives the renderer that SplashCanvas paints with when no override is passed.
 */
final class a {
	static e a(Display display) {
		return new e(display);
	}
}
