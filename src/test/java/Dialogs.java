import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: modal dialogs block their caller, so what shows one runs on another thread while
 * the test waits for the showing dialog, fills it in and presses its buttons.
 */
class Dialogs
{
  private static final ExecutorService Pool = Executors.newCachedThreadPool(r ->
  {
    Thread t = new Thread(r);
    t.setDaemon(true);
    return t;
  });

  static <T> Future<T> start(Callable<T> task) { return Pool.submit(task); }

  static Future<?> start(Runnable task) { return Pool.submit(task); }

  static JDialog await(String title) throws InterruptedException
  {
    for (int i = 0; i < 200; i++)
    {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
          return (JDialog) w;
      Thread.sleep(25);
    }
    throw new AssertionError("No dialog showing: " + title);
  }

  /** Presses a button of the showing message dialog and returns its message. */
  static String answer(String title, String button) throws Exception
  {
    JDialog d = await(title);
    String msg = find(d, JOptionPane.class, p -> true).getMessage().toString();
    press(d, button);
    while (d.isShowing()) Thread.sleep(10);
    return msg;
  }

  /** Clicks later on the event thread, since the click may show another modal dialog. */
  static void press(Container c, String text)
  {
    AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
    SwingUtilities.invokeLater(b::doClick);
  }

  static void type(Container c, int index, String text) throws Exception
  {
    List<JTextField> fields = all(c, JTextField.class);
    SwingUtilities.invokeAndWait(() -> fields.get(index).setText(text));
  }

  /** Read on the event thread, after the handler that may still be setting it. */
  static String text(Container c, int index) throws Exception
  {
    String[] text = new String[1];
    SwingUtilities.invokeAndWait(() -> text[0] = all(c, JTextField.class).get(index).getText());
    return text[0];
  }

  static JMenuItem item(ImageWindow w, String text)
  {
    for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++)
    {
      JMenu m = w.getJMenuBar().getMenu(i);
      for (Component c : m.getMenuComponents())
        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
    }
    throw new AssertionError("No menu item: " + text);
  }

  static List<ImageWindow> windows()
  {
    List<ImageWindow> ws = new ArrayList<>();
    for (Frame f : Frame.getFrames())
      if (f instanceof ImageWindow && f.isDisplayable()) ws.add((ImageWindow) f);
    return ws;
  }

  static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
  {
    for (T x : all(c, type)) if (p.test(x)) return x;
    throw new AssertionError("No " + type.getSimpleName() + " found");
  }

  static <T extends Component> List<T> all(Container c, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for (Component x : c.getComponents())
    {
      if (type.isInstance(x)) found.add(type.cast(x));
      if (x instanceof Container) found.addAll(all((Container) x, type));
    }
    return found;
  }
}
