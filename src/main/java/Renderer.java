import javax.microedition.lcdui.Display;

/**
 * Renderer of SplashCanvas: answers a colour specifier, such as Display.COLOR_BACKGROUND or
 * Display.COLOR_FOREGROUND, with the colour of the display it was made for.
 */
final class Renderer {
	private final Display display;

	Renderer(Display display) {
		this.display = display;
	}

	int getColor(int colorSpecifier) {
		return display.getColor(colorSpecifier);
	}
}
