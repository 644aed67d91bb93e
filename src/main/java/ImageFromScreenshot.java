/*
 * Captures screen pixels with an AWT Robot, either for the whole default screen or for a given
 * rectangle, and lists the distinct bounds of every monitor configuration. The no-argument capture
 * takes its rectangle from the toolkit screen size, placed at the origin.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class ImageFromScreenshot extends Component
	{
	public static BufferedImage Get()
		{
		return Get(GetScreenRect());
		}
	
	public static BufferedImage Get(Rectangle Rect)
		{
		try
			{
			Robot rbt = new Robot();
			BufferedImage Img = rbt.createScreenCapture(Rect);
			return Img;
			}
		catch (Exception ex)
			{
			// A failure, such as a headless environment, a denied permission or an empty
			// rectangle, yields null, so callers must check the result.
			return null;
			}
		}

	// Determine rectangle of default screen.
	public static Rectangle GetScreenRect()
		{
		Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Rectangle ScreenRect = new Rectangle(ScreenSize);
		return ScreenRect;
		}
	
	// Determine whole multi-monitor environment.
	public static Rectangle[] GetAllScreenRects()
		{
		Vector<Rectangle> RectList = new Vector<Rectangle>();
		
		GraphicsEnvironment GE = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] GDList = GE.getScreenDevices();
		
		for (GraphicsDevice GD : GDList)
			{
			GraphicsConfiguration[] GCList = GD.getConfigurations();
			
			for (GraphicsConfiguration GC : GCList)
				{
				Rectangle GCRect = GC.getBounds();

				// Has this GCRect already been encountered?
				boolean IsPresent = false;
				// Several configurations of one device may share the same bounds, so each
				// rectangle is kept once.
				for (Rectangle MemRect : RectList)
					{
					if (GCRect.equals(MemRect))
						{
						IsPresent = true;
						break;
						}
					}
				
				if (!IsPresent)
					{
					RectList.add(GCRect);
					}
				}
			}

		Rectangle[] Dummy = new Rectangle[1];
		// The passed array only fixes the element type and is filled in place when the list has at
		// most one entry.
		return RectList.toArray(Dummy);
		}
	}
