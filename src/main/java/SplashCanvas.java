import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas that draws an image, text or both, centred in the clip area over a background color.
 * It also remembers which screen was current before it was shown.
 */
public abstract class SplashCanvas extends Canvas {
	private Display display;
	private Image image;
	private String text;
	private static Font defaultFont = Font.getFont(Font.FONT_STATIC_TEXT);
	private Font font;
	private Displayable previous;
	private CommandListener listener;
	private Renderer renderer;

	/**
	 * No renderer override is passed, so the renderer is always obtained from the display.
	 */
	public SplashCanvas(Display display) { 
		this(display, null); 
	}

    private SplashCanvas(Display display, Renderer rendererOverride) {
		font = defaultFont;		
		
		// A display is required, because both returnToPrevious and the renderer depend on it.
		if(display == null) {
			throw new IllegalArgumentException("Display parameter cannot be null.");
		} else {
			this.display = display;
			if (rendererOverride != null) {
				renderer = rendererOverride;
			} else {
				renderer = RendererFactory.forDisplay(display);
			}
		}
	}
    
    public final void setText(String text) {
		this.text = text;
		repaint();
	}

	public final void setImage(Image image) {
		this.image = image;
		repaint();
	}

	protected final CommandListener getListener() {
		return listener;
	}

	/**
	 * The listener is kept here too because Canvas has no getter for it. Subclasses read it
	 * through getListener.
	 */
	public void setCommandListener(CommandListener l) {
		super.setCommandListener(l);
		listener = l;
	}

	protected void paint(Graphics g) {
		if (g == null) {
			throw new IllegalArgumentException("Graphics parameter cannot be null");
		}

		// fill the clip area with the background color, keeping the current color
		int color = g.getColor();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setColor(renderer.getColor(Display.COLOR_BACKGROUND));
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
		g.setColor(color);

        g.setColor(renderer.getColor(Display.COLOR_FOREGROUND));
        g.setFont(font);

    	// This is the centre of the clip rectangle, not necessarily the centre of the canvas.
    	int x = (g.getClipWidth() / 2) + g.getClipX();
        int y = (g.getClipHeight() / 2) + g.getClipY();

        if (image != null) {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
            
        }

        if ((image == null) && (text != null)) {
            g.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        } 
        
        else if ((image != null) && (text != null)) {
            // The text bottom is placed a full image height plus 5 pixels below the centre, and is
            // clamped to 5 pixels above the bottom of the clip.
            y = y + image.getHeight() + 5;
            if (y > clipY + clipHeight) {
                y = clipY + clipHeight - 5;
            }
            g.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
	}	

    protected void sizeChanged(int w, int h) {
        repaint();
    }

    protected final void returnToPrevious() {
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

   protected void showNotify() { 
       // Records the screen being replaced so that returnToPrevious can go back to it. The display
       // may already name this canvas as current, and that is not recorded.
       Displayable current = display.getCurrent();
       if (current != this) {
           previous = current;
       }
	   super.showNotify(); 
   }

}
