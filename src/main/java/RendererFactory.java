import javax.microedition.lcdui.Display;

/**
 * Gives the renderer that SplashCanvas paints with when no override is passed.
 */
final class RendererFactory {
	static Renderer forDisplay(Display display) {
		return new Renderer(display);
	}
}
