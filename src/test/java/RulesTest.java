/*
 * Checks the filter arithmetic and the input rules of the dialogs, below the level of windows. The
 * expected values are worked out on their own from the filters' public matrices and the rules the
 * tests state. They are then compared with the filters' 8-bit output within one rounding step. The
 * dialog tests type bad values, read the messages they show in order, and check that Cancel
 * returns false and keeps the stored value.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest
{
  /**
   * This is red 200, green 100 and blue 50.
   */
  static final int RGB = 200 << 16 | 100 << 8 | 50;

  /**
   * Channel 0 is red (shift 16), 1 is green and 2 is blue; a byte maps to the middle of its 1/256
   * bin, so 200 gives 200.5/256, about 0.783.
   */
  static double in(int rgb, int channel) { return ((rgb >> (16 - 8 * channel) & 255) + 0.5) / 256; }

  static int out(int rgb, int channel) { return rgb >> (16 - 8 * channel) & 255; }

  /** The Linear filter's matrix for a type applied to a pixel's linear intensities. */
  static double[] linear(int type, int rgb)
  {
    double[] res = new double[3];
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 3; j++) res[i] += CB_Filter_Linear.TransformMatrices[type][i][j] * in(rgb, j);
    return res;
  }

  /** The channel that a linear intensity encodes to, within one step of rounding. */
  static void assertChannel(double linear, int actual)
  {
    // The expected byte is 256 times linear, clamped to 0..255.5; a tolerance of 1 covers
    // rounding, so linear 0.5 expects 128 give or take 1.
    assertEquals(Math.max(0, Math.min(255.5, 256 * linear)), actual, 1.0);
  }

  @Test void linearAndGrayscaleFiltersApplyTheirMatrices()
  {
    for (int type = 0; type < 4; type++)
    {
      CB_Filter linear = new CB_Filter_Linear(), gray = new CB_Filter_Grayscale();
      linear.setType(type);
      gray.setType(type);
      int lin = linear.filterRGB(0, 0, RGB), gry = gray.filterRGB(0, 0, RGB);
      double sum = 0;
      // A grayscale matrix is one row of three weights, and every output channel must equal that
      // weighted sum.
      for (int j = 0; j < 3; j++) sum += CB_Filter_Grayscale.TransformMatrices[type][j] * in(RGB, j);
      double[] rows = linear(type, RGB);
      for (int i = 0; i < 3; i++)
      {
        assertChannel(rows[i], out(lin, i));
        assertChannel(sum, out(gry, i));
      }
    }
  }

  @Test void dogVisionIsTheMeanOfTypesZeroAndOneAndBlackStaysBlack()
  {
    double[] c = {in(RGB, 0), in(RGB, 1), in(RGB, 2)};
    CB_Filter[][] filters = {
      {new CB_Filter_BVM(), new CB_Filter_BVM(), new CB_Filter_BVM()},
      {new CB_Filter_MGWW(), new CB_Filter_MGWW(), new CB_Filter_MGWW()}};
    for (int k = 0; k < 2; k++)
    {
      double[][] res = new double[3][3];
      for (int t = 0; t < 3; t++)
      {
        // The third filter uses type 3; its result is checked as the mean of types 0 and 1.
        filters[k][t].setType(t == 2 ? 3 : t);
        filters[k][t].DoTransform(c, res[t]);
        double[] black = new double[3];
        // Zero input must give zero output for every type.
        filters[k][t].DoTransform(new double[3], black);
        assertArrayEquals(new double[3], black);
      }
      // MGWW averages before its per-type white-point fix, so that fix is undone first.
      double[][] wpf = k == 0 ? new double[][] {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}
        : new double[][] {CB_Filter_MGWW.WhitePointFixers[0], CB_Filter_MGWW.WhitePointFixers[1], CB_Filter_MGWW.WhitePointFixers[3]};
      for (int i = 0; i < 3; i++)
      {
        // For BVM the divisors are all ones, so this is a plain mean; the result is then
        // multiplied by the type-3 fixer.
        double mean = (res[0][i] / wpf[0][i] + res[1][i] / wpf[1][i]) / 2;
        assertEquals(mean * wpf[2][i], res[2][i], 1e-12);
      }
    }
  }

  @Test void brettelKeepsGrays()
  {
    // 128 * 0x010101 is 0x808080, mid-gray in all three channels.
    int gray = 128 * 0x010101;
    for (int t = 0; t < 4; t++)
    {
      CB_Filter f = new CB_Filter_BVM();
      f.setType(t);
      int res = f.filterRGB(0, 0, gray);
      for (int i = 0; i < 3; i++) assertEquals(128, out(res, i), 1);
    }
  }

  @Test void fractionBlendsOnLinearIntensities()
  {
    CB_Filter f = new CB_Filter_Linear();
    f.setType(0);
    int full = f.filterRGB(0, 0, RGB);
    f.fraction = 0;
    // A fraction of 0 must give back the input exactly, once alpha is masked off.
    assertEquals(RGB, f.filterRGB(0, 0, RGB) & 0xffffff);
    f.fraction = 0.5;
    int half = f.filterRGB(0, 0, RGB);
    for (int i = 0; i < 3; i++)
      assertChannel((in(RGB, i) + (out(full, i) + 0.5) / 256) / 2, out(half, i));
  }

  @Test void gammaDecodesBeforeAndEncodesAfterTheTransform()
  {
    CB_Filter f = new CB_Filter_Grayscale();
    f.setType(0);
    f.setGamma(2.2);
    // A red byte of 255 is decoded to (255.5/256)^2.2, weighted by 0.299, then encoded with the
    // power 1/2.2.
    double red = Math.pow(255.5 / 256, 2.2);
    assertEquals(256 * Math.pow(0.299 * red, 1 / 2.2), out(f.filterRGB(0, 0, 0xff0000), 0), 1.0);
    assertEquals(128, out(f.filterRGB(0, 0, 128 * 0x010101), 1));
  }

  @Test void pushToGrayMovesOffEdgeColoursTowardGrayWhereClampCutsEach()
  {
    CB_Filter f = new CB_Filter_Linear();
    f.setType(0);
    int blue = 0x0000ff;
    double[] lin = linear(0, blue);
    // Under the type-0 matrix pure blue gives a negative red, which lies outside the gamut.
    assertTrue(lin[0] < 0);
    int clamped = f.filterRGB(0, 0, blue);
    // Clamping cuts red to 0 on its own and leaves green and blue at their linear values.
    assertEquals(0, out(clamped, 0));
    assertChannel(lin[1], out(clamped, 1));
    assertChannel(lin[2], out(clamped, 2));
    f.off_edge = 1;
    int pushed = f.filterRGB(0, 0, blue);
    double gray = 0.299 * in(blue, 0) + 0.587 * in(blue, 1) + 0.114 * in(blue, 2);
    // The offset scales each channel's distance from gray, so the negative red lands exactly on 0
    // while all channels move along the same line toward the luminance gray.
    double offset = gray / (gray - lin[0]);
    for (int i = 0; i < 3; i++) assertChannel(gray + offset * (lin[i] - gray), out(pushed, i));
    assertNotEquals(clamped, pushed);
  }

  @Test void extrasRefusesANonNumberAndClampsAnOutOfRangeValue() throws Exception
  {
    ImageExtrasDialog x = new ImageExtrasDialog();
    Future<Boolean> f = Dialogs.start(x::show);
    JDialog d = Dialogs.await("Extras");
    Dialogs.type(d, 0, "half");
    Dialogs.type(d, 1, "3");
    Dialogs.press(d, "OK");
    // Both errors are reported in field order; the gamma field is then set to the upper limit 2.5,
    // and the dialog stays open.
    assertEquals("Bad numerical value for color-blindness fraction: half", Dialogs.answer("CBSim Message", "OK"));
    assertEquals("Value of gamma is out of range (1.0,2.5): 3.0", Dialogs.answer("CBSim Message", "OK"));
    assertEquals("2.5", Dialogs.text(d, 1));
    assertTrue(d.isShowing());
    Dialogs.press(d, "Cancel");
    assertFalse(f.get(5, SECONDS));
    // After Cancel, gamma keeps its starting value of 1.0.
    assertEquals(1.0, x.gamma);
  }

  @Test void waitTimeRefusesANonIntegerResetsANegativeAndAsksAboveTenSeconds() throws Exception
  {
    TimerDialog t = new TimerDialog();
    Future<Boolean> f = Dialogs.start(t::show);
    JDialog d = Dialogs.await("Screenshot Wait Time");
    Dialogs.type(d, 0, "1.5");
    Dialogs.press(d, "OK");
    assertEquals("Not an integer: 1.5", Dialogs.answer("CBSim Message", "OK"));
    Dialogs.type(d, 0, "-2");
    Dialogs.press(d, "OK");
    // A negative wait time resets the field to 0.
    assertEquals("Can't do time travel; should be nonnegative: -2", Dialogs.answer("CBSim Message", "OK"));
    assertEquals("0", Dialogs.text(d, 0));
    Dialogs.type(d, 0, "11");
    Dialogs.press(d, "OK");
    // Answering No to the check for more than 10 seconds keeps the dialog open for editing.
    assertEquals("Wait time 11 > 10 seconds; continue anyway?", Dialogs.answer("CBSim Message", "No"));
    assertTrue(d.isShowing());
    Dialogs.press(d, "Cancel");
    assertFalse(f.get(5, SECONDS));
    // After Cancel, WaitTime keeps its starting value of 3.
    assertEquals(3, t.WtTmr.WaitTime);
  }

  static String error(Callable<ImageWindow> make) throws Exception
  {
    Future<ImageWindow> f = Dialogs.start(make);
    String msg = Dialogs.answer("CBSim Message", "OK");
    // Each factory shows one message and, once OK is pressed, returns null instead of a window.
    assertNull(f.get(5, SECONDS));
    return msg;
  }

  @Test void imageWindowReportsWhatItCannotOpen(@TempDir Path dir) throws Exception
  {
    File fake = dir.resolve("notes.png").toFile();
    Files.writeString(fake.toPath(), "not an image");
    assertEquals("Is not a file: " + dir, error(() -> ImageWindow.MakeFromFile(dir.toString())));
    assertEquals("Image not read from file: " + fake, error(() -> ImageWindow.MakeFromFile(fake.toString())));
    // The URL error carries the text of the MalformedURLException, which here says a bare file
    // name has no protocol.
    assertEquals("Bad image URL: java.net.MalformedURLException: no protocol: pic.png",
      error(() -> ImageWindow.MakeFromURL("pic.png")));
  }
}
