import javax.microedition.lcdui.Display;

/**
 * Renderer of SplashCanvas: answers a colour specifier (0 is Display.COLOR_BACKGROUND, 1 is
 * Display.COLOR_FOREGROUND) with the colour of the display it was made for.
 */
final class e {
	private final Display display;

	e(Display display) {
		this.display = display;
	}

	int a(int colorSpecifier) {
		return display.getColor(colorSpecifier);
	}
}
