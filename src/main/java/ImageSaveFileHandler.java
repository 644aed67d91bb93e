/*
 * Shows a save dialog with a format panel attached (PNG or JPEG, plus a JPEG quality setting) and
 * writes a BufferedImage to the file the user picks. The constructor builds the chooser and its
 * side panel once. SaveImage calls GetFile to show the dialog, then reads the radio buttons to
 * choose how to write. JPEG_Q links the Quality button's prompt, the label that shows it, and the
 * JPEG write, where it is scaled from 0–100 to 0.0–1.0.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ImageSaveFileHandler
{
  private JFileChooser Chooser;
  private JRadioButton ImgFmt_PNG, ImgFmt_JPEG;
  /**
   * JPEG quality as a whole-number percent, kept within 0 to 100 by Update_JPEG_Quality and kept
   * for the life of this handler.
   */
  private int JPEG_Q = 75;
  private JLabel JPEG_Q_Display;

  ImageSaveFileHandler()
  {
    ImageFileChooserFilter IFCF = new ImageFileChooserFilter();
    Chooser = new JFileChooser();
    Chooser.addChoosableFileFilter(IFCF);
    Chooser.setFileFilter(IFCF);
    Chooser.setDialogTitle("Save Image File");

    JPanel ImgFmtPanel = new JPanel();
    ImgFmtPanel.setLayout(new BoxLayout(ImgFmtPanel, BoxLayout.Y_AXIS));
    int BSize = 8;
    ImgFmtPanel.setBorder(BorderFactory.createEmptyBorder(BSize, BSize, BSize, BSize));

    ButtonGroup Grp = new ButtonGroup();
    ImgFmtPanel.add(new JLabel("Format:"));
    ImgFmt_PNG = new JRadioButton("PNG", false);
    ImgFmtPanel.add(ImgFmt_PNG); Grp.add(ImgFmt_PNG);
    // JPEG starts selected, and the ButtonGroup lets only one format be selected at a time.
    ImgFmt_JPEG = new JRadioButton("JPEG", true);
    ImgFmtPanel.add(ImgFmt_JPEG); Grp.add(ImgFmt_JPEG);

    JButton JPEG_Q_Button = new JButton("Quality");
    JPEG_Q_Button.setToolTipText("JPEG quality / file-size factor");
    JPEG_Q_Button.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Update_JPEG_Quality();
        }
      });
    ImgFmtPanel.add(JPEG_Q_Button);
    JPEG_Q_Display = new JLabel("");
    // Fills the label with the starting value (Q = 75) before the dialog is ever shown.
    Update_JPEG_Quality_Display();
    ImgFmtPanel.add(JPEG_Q_Display);

    Chooser.setAccessory(ImgFmtPanel);
  }

  public File GetFile()
  {
    int ReturnValue = Chooser.showSaveDialog(null);
    // Cancel or a dialog error gives null, which callers treat as "save nothing".
    return (ReturnValue == JFileChooser.APPROVE_OPTION) ? Chooser.getSelectedFile() : null;
  }

  public void SaveImage(BufferedImage Img) throws IOException
  {
    File file = GetFile();
    if (file == null) return;
    if (ImgFmt_PNG.isSelected()) ImageIO.write(Img, "png", file);
    else if (ImgFmt_JPEG.isSelected())
    {
      // Takes the first registered JPEG writer, because ImageIO.write offers no way to set
      // quality.
      Iterator<ImageWriter> IWIter = ImageIO.getImageWritersByFormatName("jpg");
      ImageWriter IW = IWIter.next();
      JPEGImageWriteParam Param = (JPEGImageWriteParam)IW.getDefaultWriteParam();
      Param.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
      Param.setOptimizeHuffmanTables(true);
      // Float division turns 75 into 0.75f, where integer division would give 0.
      Param.setCompressionQuality(JPEG_Q / 100.f);
      ImageOutputStream IOS = ImageIO.createImageOutputStream(file);
      IW.setOutput(IOS);
      try
      {
        // No stream metadata, thumbnails or image metadata are written, only the pixels with
        // Param's settings.
        IW.write(null, new IIOImage(Img, null, null), Param);
      }
      finally
      {
        // Closes the stream and releases the writer even when the write throws, so the file
        // handle and the writer's native state are released.
        if (IOS != null) IOS.close();
        IW.dispose();
      }
    }
  }

  private void Update_JPEG_Quality_Display()
  {
    JPEG_Q_Display.setText("Q = " + JPEG_Q);
  }

  private void Update_JPEG_Quality()
  {
    // Each prompt starts from the last parsed number, so entering 150 is rejected and the next
    // prompt shows 150.
    int NewQ = JPEG_Q;
    while (true)
    {
      String NewQVal =
        JOptionPane.showInputDialog(null, "What JPEG Quality Value? (int from 0 to 100)",
        String.valueOf(NewQ));
      // Cancel returns null and leaves the current quality unchanged.
      if (NewQVal == null) return;
      try
      {
        NewQ = Integer.parseInt(NewQVal);
        // Out-of-range values loop back to the prompt without changing JPEG_Q.
        if ((NewQ < 0) || (NewQ > 100)) continue;
        JPEG_Q = NewQ;
        Update_JPEG_Quality_Display();
        return;
      }
      catch (Exception ex) {}
    }
  }

}
