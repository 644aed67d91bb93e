import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lets the file choosers show folders and the files whose suffix some ImageIO reader accepts.
 */
public class ImageFileChooserFilter extends FileFilter
	{
	private FileNameExtensionFilter Filter =
		new FileNameExtensionFilter("Image Files",ImageIO.getReaderFileSuffixes());

	public boolean accept(File file)
		{
		return Filter.accept(file);
		}

	public String getDescription()
		{
		return Filter.getDescription();
		}
	}
