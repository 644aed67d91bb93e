/*
 * Drives the program through its own windows, menus, toolbar buttons and modal dialogs, with one
 * test for each job a user can do. A 16 x 8 PNG is written once into a shared temporary folder and
 * used as input by most tests. Anything that shows a modal dialog runs on a Dialogs worker thread.
 * The test then waits for the dialog by its title, fills it in and presses its buttons, and
 * finally waits on the Future for at most five seconds, so a dialog that never closes fails the
 * test rather than hanging it. closeAll disposes each displayable ImageWindow after every test, so
 * titles() sees only the current test's windows.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, through the windows and menus as CBSim joins them. */
class JobsTest
{
  /**
   * Because the field is static, one folder serves the whole class: writeImage and every test
   * share it.
   */
  @TempDir static Path dir;
  static File png;

  @BeforeAll static void writeImage() throws Exception
  {
    BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
    // Red is x*16 (0..240), green is y*32 (0..224) and blue is x*y*9 masked to 8 bits, so nearby
    // pixels differ and any colour change shows; at (15,7), for example, blue is 945 & 255 = 177.
    for (int x = 0; x < 16; x++)
      for (int y = 0; y < 8; y++) img.setRGB(x, y, (x * 16) << 16 | (y * 32) << 8 | (x * y * 9) & 255);
    png = dir.resolve("pic.png").toFile();
    ImageIO.write(img, "png", png);
  }

  /**
   * The first test also calls this between its phases, so each phase starts with no windows.
   */
  @AfterEach void closeAll() { Dialogs.windows().forEach(ImageWindow::dispose); }

  static List<String> titles()
  {
    // The titles are sorted so the comparisons do not depend on the order Frame.getFrames returns
    // them in.
    return Dialogs.windows().stream().map(ImageWindow::getTitle).sorted().collect(Collectors.toList());
  }

  static ImagePanel panel(ImageWindow w) { return Dialogs.find(w, ImagePanel.class, p -> true); }

  static BufferedImage shown(ImageWindow w)
  {
    // The shown image is taken from the first label that has an ImageIcon, and the cast expects
    // that icon to wrap a BufferedImage.
    JLabel l = Dialogs.find(w, JLabel.class, x -> x.getIcon() instanceof ImageIcon);
    return (BufferedImage) ((ImageIcon) l.getIcon()).getImage();
  }

  static void toggle(ImageWindow w, String type)
  {
    // A toolbar button is found by its tooltip text and clicked on the calling thread.
    Dialogs.find(w, JToggleButton.class, b -> type.equals(b.getToolTipText())).doClick();
  }

  static void assertPixels(BufferedImage expected, BufferedImage actual)
  {
    // Only the low 24 bits are compared, so alpha is ignored; the loop runs over the expected
    // size, so actual must be at least that large.
    for (int x = 0; x < expected.getWidth(); x++)
      for (int y = 0; y < expected.getHeight(); y++)
        assertEquals(expected.getRGB(x, y) & 0xffffff, actual.getRGB(x, y) & 0xffffff);
  }

  static Object clipboard(DataFlavor flavor) throws Exception
  {
    Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
    // getData throws when the clipboard has no data in the asked-for flavor, so a failed copy
    // fails the test here.
    return c.getData(flavor);
  }

  @Test void startShowsTheDemoOrAWindowPerFileAndRefusesAMissingFile() throws Exception
  {
    CBSim.main(new String[0]);
    // With no arguments one demo window opens; titles read as name, width x height, then the
    // filter name.
    assertEquals(List.of("(Demo Image) - 320 x 240 - Normal"), titles());
    closeAll();
    File two = dir.resolve("two.png").toFile();
    Files.copy(png.toPath(), two.toPath());
    CBSim.main(new String[] {png.getPath(), two.getPath()});
    assertEquals(List.of("pic.png - 16 x 8 - Normal", "two.png - 16 x 8 - Normal"), titles());
    closeAll();
    // The error for a missing file is a modal message, so main must run on a worker; f.get checks
    // that main then returns, and no window is left.
    Future<?> f = Dialogs.start(() -> CBSim.main(new String[] {"/no/such.png"}));
    assertEquals("File does not exist: /no/such.png", Dialogs.answer("CBSim Message", "OK"));
    f.get(5, SECONDS);
    assertEquals(List.of(), titles());
  }

  @Test void toolbarAndViewMenuChangeTheImageAndTitle()
  {
    ImageWindow w = ImageWindow.Make(png);
    BufferedImage orig = panel(w).OrigImg;
    toggle(w, "No L (Red) - Protanopia");
    assertEquals("pic.png - 16 x 8 - No L (Red) - Protanopia", w.getTitle());
    // At (15,0) the pixel is red 240, green 0, blue 0, a colour that protanopia has to change.
    assertNotEquals(orig.getRGB(15, 0), shown(w).getRGB(15, 0));
    Dialogs.item(w, "Gray - M (Green)").doClick();
    assertEquals("pic.png - 16 x 8 - Gray - M (Green)", w.getTitle());
    assertTrue(Dialogs.find(w, JToggleButton.class, b -> "Gray - M (Green)".equals(b.getToolTipText())).isSelected());
    // After a gray filter, the red, green and blue bytes must all be equal.
    int rgb = shown(w).getRGB(15, 7);
    assertEquals(rgb & 255, rgb >> 8 & 255);
    assertEquals(rgb & 255, rgb >> 16 & 255);
    Dialogs.item(w, "Normal").doClick();
    assertEquals("pic.png - 16 x 8 - Normal", w.getTitle());
    // Normal must show the very same original object, not a filtered copy.
    assertSame(orig, shown(w));
  }

  @Test void extrasOkRefiltersTheImageAndCancelChangesNothing() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    toggle(w, "No M (Green) - Deuteranopia");
    // The Extras button opens a modal dialog, so it is clicked on a worker thread.
    Future<?> f = Dialogs.start(() -> Dialogs.find(w, JButton.class, b -> "Extras".equals(b.getText())).doClick());
    JDialog d = Dialogs.await("Extras");
    Dialogs.type(d, 0, "0.5");
    Dialogs.type(d, 1, "2.2");
    Dialogs.press(d, "Brettel-Vienot-Mollon");
    Dialogs.press(d, "Push to Gray Value");
    Dialogs.press(d, "OK");
    f.get(5, SECONDS);
    // The expected filter is built by hand with type 1 for the deuteranopia toggle, the typed
    // fraction and gamma, and off_edge 1 for Push to Gray Value.
    CB_Filter expected = new CB_Filter_BVM();
    expected.setType(1);
    expected.fraction = 0.5;
    expected.setGamma(2.2);
    expected.off_edge = 1;
    assertPixels(expected.filter(panel(w).OrigImg), shown(w));

    BufferedImage before = shown(w);
    f = Dialogs.start(() -> Dialogs.item(w, "Extras...").doClick());
    d = Dialogs.await("Extras");
    // The field shows the value accepted last time.
    assertEquals("0.5", Dialogs.text(d, 0));
    Dialogs.type(d, 0, "0");
    Dialogs.press(d, "Cancel");
    f.get(5, SECONDS);
    // Cancel must keep the same image object, so nothing is refiltered.
    assertSame(before, shown(w));
  }

  @Test void openFileChoosesWithTheImageFilterAndPreview() throws Exception
  {
    File txt = dir.resolve("notes.txt").toFile();
    Files.writeString(txt.toPath(), "not an image");
    ImageWindow w = ImageWindow.Make();
    Future<?> f = Dialogs.start(() -> Dialogs.item(w, "Open File...").doClick());
    JFileChooser c = Dialogs.find(Dialogs.await("Open Image File"), JFileChooser.class, x -> true);
    FileFilter filter = c.getFileFilter();
    assertTrue(filter instanceof ImageFileChooserFilter);
    // The filter accepts folders, the PNG, and an upper-case JPG suffix, because
    // FileNameExtensionFilter ignores case; it rejects text files.
    assertTrue(filter.accept(dir.toFile()) && filter.accept(png) && filter.accept(new File("a.JPG")));
    assertFalse(filter.accept(txt));
    SwingUtilities.invokeAndWait(() -> c.setSelectedFile(png));
    // The preview label lives in the chooser's accessory, and its icon is 16 wide, the width of
    // the picture.
    JLabel thumbnail = Dialogs.find(c, JLabel.class, l -> l.getParent() == c.getAccessory());
    assertEquals(16, thumbnail.getIcon().getIconWidth());
    // Approving on the event thread closes the chooser, and the menu handler then opens the chosen
    // file.
    SwingUtilities.invokeAndWait(c::approveSelection);
    f.get(5, SECONDS);
    assertTrue(titles().contains("pic.png - 16 x 8 - Normal"));
  }

  @Test void openUrlOpensTheImageAtTheUrl() throws Exception
  {
    ImageWindow w = ImageWindow.Make();
    Future<?> f = Dialogs.start(() -> Dialogs.item(w, "Open URL...").doClick());
    // "Input" is the default title of a JOptionPane input dialog.
    JDialog d = Dialogs.await("Input");
    Dialogs.type(d, 0, png.toURI().toURL().toString());
    Dialogs.press(d, "OK");
    f.get(5, SECONDS);
    assertTrue(titles().contains("pic.png - 16 x 8 - Normal"));
  }

  @Test void newFromClipboardShowsTheClipboardImage() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    ImageClipboardHandler.PutImage(ImageIO.read(png));
    Dialogs.item(w, "New from Clipboard").doClick();
    assertTrue(titles().contains("(Clipboard Image) - 16 x 8 - Normal"));
  }

  @Test void showDemoImageOpensAnotherDemoWindow()
  {
    ImageWindow w = ImageWindow.Make();
    Dialogs.item(w, "Show Demo Image").doClick();
    assertEquals(List.of("(Demo Image) - 320 x 240 - Normal", "(Demo Image) - 320 x 240 - Normal"), titles());
  }

  @Test void takeScreenshotCapturesTheScreen() throws Exception
  {
    ImageWindow w = ImageWindow.Make();
    Future<?> f = Dialogs.start(() -> Dialogs.item(w, "Take Screenshot...").doClick());
    JDialog d = Dialogs.await("Screenshot Wait Time");
    // A wait of 0 takes the screenshot at once, and the new window's title carries the full screen
    // size.
    Dialogs.type(d, 0, "0");
    Dialogs.press(d, "OK");
    f.get(5, SECONDS);
    Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
    assertTrue(titles().contains(String.format("(Screenshot Image) - %d x %d - Normal", s.width, s.height)));
  }

  @Test void duplicateStartsFromTheOriginalImage()
  {
    ImageWindow w = ImageWindow.Make(png);
    toggle(w, "Dog Vision");
    Dialogs.item(w, "Duplicate").doClick();
    ImageWindow copy = Dialogs.windows().stream().filter(x -> x != w).findFirst().get();
    assertEquals("pic.png - 16 x 8 - Normal", copy.getTitle());
    // The copy starts at Normal and shares the source window's original image object, not its
    // filtered one.
    assertSame(panel(w).OrigImg, shown(copy));
    assertTrue(Dialogs.item(copy, "Copy Filename/URL").isEnabled());
  }

  void save(ImageWindow w, String format, String quality, File out) throws Exception
  {
    Future<?> f = Dialogs.start(() -> Dialogs.item(w, "Save As...").doClick());
    JDialog d = Dialogs.await("Save Image File");
    JFileChooser c = Dialogs.find(d, JFileChooser.class, x -> true);
    // The save chooser uses the same image filter as Open.
    assertTrue(c.getFileFilter() instanceof ImageFileChooserFilter);
    Dialogs.press(d, format);
    if (quality != null)
    {
      // Quality opens a second modal dialog over the open chooser, so it is answered before a file
      // is chosen.
      Dialogs.press(d, "Quality");
      JDialog q = Dialogs.await("Input");
      Dialogs.type(q, 0, quality);
      Dialogs.press(q, "OK");
    }
    SwingUtilities.invokeAndWait(() -> c.setSelectedFile(out));
    // Approval is queued rather than waited for, and f.get then waits until the Save As handler
    // has finished.
    SwingUtilities.invokeLater(c::approveSelection);
    f.get(5, SECONDS);
  }

  @Test void saveAsWritesThePngOrJpegOfTheShownImage() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    toggle(w, "No S (Blue) - Tritanopia");
    File out = dir.resolve("out.png").toFile();
    save(w, "PNG", null, out);
    assertPixels(shown(w), ImageIO.read(out));
    File hi = dir.resolve("hi.jpg").toFile(), lo = dir.resolve("lo.jpg").toFile();
    save(w, "JPEG", "100", hi);
    save(w, "JPEG", "5", lo);
    assertEquals(16, ImageIO.read(hi).getWidth());
    // Both JPEGs are read back at full width, and quality 5 must give a smaller file than quality
    // 100.
    assertTrue(lo.length() < hi.length());
  }

  @Test void closeOrTheCloseButtonDisposesOnlyThatWindowAndTheLastLeavesNoneDisplayable() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    ImageWindow other = ImageWindow.Make();
    Dialogs.item(w, "Close").doClick();
    assertFalse(w.isDisplayable());
    assertTrue(other.isDisplayable());
    // A WINDOW_CLOSING event, sent on the event thread, stands in for the title bar's close
    // button.
    SwingUtilities.invokeAndWait(() -> other.dispatchEvent(new WindowEvent(other, WindowEvent.WINDOW_CLOSING)));
    assertFalse(other.isDisplayable());
    // A displayable window, shown or hidden, keeps the program running.
    assertTrue(Arrays.stream(Window.getWindows())
      .noneMatch(x -> (x instanceof JDialog || x instanceof ImageWindow) && x.isDisplayable()));
  }

  @Test void copyPutsTheShownImageOnTheClipboard() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    toggle(w, "Gray - Brightness");
    Dialogs.item(w, "Copy").doClick();
    // The clipboard must hold the same object as the shown, filtered image.
    assertSame(shown(w), clipboard(DataFlavor.imageFlavor));
  }

  @Test void copyFilenamePutsTheFullPathAndIsOffForTheDemo() throws Exception
  {
    ImageWindow w = ImageWindow.Make(png);
    Dialogs.item(w, "Copy Filename/URL").doClick();
    assertEquals(png.toString(), clipboard(DataFlavor.stringFlavor));
    // A demo window has no file behind it, so this item starts disabled there.
    assertFalse(Dialogs.item(ImageWindow.Make(), "Copy Filename/URL").isEnabled());
  }
}
