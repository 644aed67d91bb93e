/*
 * Shows a modal open-file chooser with an image-file filter preselected and returns the chosen
 * file, or null when the user cancels or closes it. A thumbnail panel sits beside the file list;
 * being registered as a property listener on the same chooser, it redraws its icon whenever the
 * directory or the selected file changes.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageOpenFileHandler
	{
	private JFileChooser Chooser;

	public ImageOpenFileHandler()
		{
		ImageFileChooserFilter IFCF = new ImageFileChooserFilter();

		Chooser = new JFileChooser();
		Chooser.addChoosableFileFilter(IFCF);
		Chooser.setFileFilter(IFCF);
		Chooser.setDialogTitle("Open Image File");
		
		ThumbnailPreview Preview = new ThumbnailPreview();
		Chooser.setAccessory(Preview);
		Chooser.addPropertyChangeListener(Preview);
		}

	public File GetFile()
		{		
		int ReturnValue = Chooser.showOpenDialog(null);

		return (ReturnValue == JFileChooser.APPROVE_OPTION) ? Chooser.getSelectedFile() : null;
		}

	class ThumbnailPreview extends JPanel implements PropertyChangeListener
		{
		private JLabel Thumbnail;

		ThumbnailPreview()
			{
			// The 72-pixel panel leaves room around the 64-pixel cap used for the thumbnail
			// itself.
			int OverallSize = 72;
			Dimension OverallDim = new Dimension(OverallSize,OverallSize);
		
			setPreferredSize(OverallDim);

			Thumbnail = new JLabel();
			add(Thumbnail);
			}

		public void propertyChange(PropertyChangeEvent e)
			{
			File file = null;
			boolean DoUpdate = false;

			String Property = e.getPropertyName();

			// A directory change leaves file null, so the icon is cleared below.
			if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(Property))
				{
				// If the directory changed, then don't show an image.
				DoUpdate = true;
				}
			else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(Property))
				{
				// Must be because the selected file was changed.
				file = (File) e.getNewValue();
				DoUpdate = true;
				}

			if (!DoUpdate)
				{
				return;
				}
			
			if (file == null)
				{
				Thumbnail.setIcon(null);
				return;
				}
			
			// Create an icon from a file.

			ImageIcon TempIcon = new ImageIcon(file.getPath());
			if (TempIcon == null)
				{
				Thumbnail.setIcon(null);
				return;
				}

			int ThumbnailSize = 64;
			int Width = TempIcon.getIconWidth();
			int Height = TempIcon.getIconHeight();
			// Only images larger than 64 pixels on a side are scaled; the longer side is set to 64
			// and -1 keeps the aspect ratio, so 200×100 becomes 64×32.
			if ((Width > ThumbnailSize) || (Height > ThumbnailSize))
				{
				Image TempImg = TempIcon.getImage();
				if (Width >= Height)
					TempIcon = new ImageIcon(TempImg.getScaledInstance(ThumbnailSize,-1,Image.SCALE_DEFAULT));
				else
					TempIcon = new ImageIcon(TempImg.getScaledInstance(-1,ThumbnailSize,Image.SCALE_DEFAULT));
				}
			
			Thumbnail.setIcon(TempIcon);
			}
		}
	}
