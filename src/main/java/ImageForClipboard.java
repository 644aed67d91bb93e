/*
 * Wraps one AWT image as clipboard transfer data that offers just the standard image flavor.
 */
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class ImageForClipboard implements Transferable 
	{
	private Image Img;

	ImageForClipboard(Image Img_)
		{
		this.Img = Img_;
		}
	
	public DataFlavor[] getTransferDataFlavors()
		{
		return new DataFlavor[] { DataFlavor.imageFlavor };
		}

	public boolean isDataFlavorSupported(DataFlavor Flvr)
		{
		return DataFlavor.imageFlavor.equals(Flvr);
		}

	public Object getTransferData(DataFlavor Flvr) throws UnsupportedFlavorException
		{
		// Any other flavor is refused by throwing, so a caller never gets the image under a flavor
		// it was not listed as.
		if (DataFlavor.imageFlavor.equals(Flvr))
			return Img;
		else
			throw new UnsupportedFlavorException(Flvr);
		}
	}
