/*
 * Loads an image from a file, URL, the clipboard, a screenshot or a bundled demo resource and
 * shows each one in its own frame with File, Edit and View menus. The static Make and MakeFrom*
 * factories load a BufferedImage, report each failure in an error dialog and return null, and pass
 * successes to MakeFromImage, which builds the window. The open, save and screenshot helpers are
 * static, so every window shares one save format, one JPEG quality and one set of screenshot
 * settings. The View menu's radio items carry their index as action command; choosing one calls
 * ImgPnl.SetType, and this class's SetType marks the radio item for an index and rewrites the
 * title.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

///////////////////////////////////////////////////////////
//This class shows an image in a window.
//It gets an image and title to start with,
// plus a collection of image-conversion options,
// and provides a menu of conversion types to display.

class ImageWindow extends JFrame implements ListenerSetType
{
  /**
   * Duplicate copies the panel's OrigImg, while Copy and Save As use its ResImg.
   */
  private final ImagePanel ImgPnl;
  private String TitleBase;
  /**
   * The title base plus the image size, e.g. "pic.jpg - 640 x 480"; SetType appends the view name.
   */
  private String TitleBaseExtra;

  /**
   * Created once when the class loads and shared by all windows, so dialog settings carry over
   * from one window to the next.
   */
  private static ImageOpenFileHandler IOFH = new ImageOpenFileHandler();
  private static ImageSaveFileHandler ISFH = new ImageSaveFileHandler();
  private static TimerDialog TmrDlg = new TimerDialog();

  /**
   * Indexed by view type, so entry i matches ImagePanel.OptionNames[i].
   */
  private Vector<JRadioButtonMenuItem> TypeSels;

  static ImageWindow Make()
  {
    URL ResURL;
    try //Create Exception to get StackTrace, then class-name info.
    {
      Exception ex = new Exception();
      StackTraceElement[] STEList = ex.getStackTrace();
      // Element 0 of the new exception's trace is this method, so its class name resolves to this
      // class, and getResource looks up CBSim.png relative to it.
      String ClassName = STEList[0].getClassName(); //Current class.
      Class Cls = Class.forName(ClassName);
      ResURL = Cls.getResource("CBSim.png");
    }
    catch (Exception ex)
    {
      ShowError("Class-name error: " + ex.toString());
      return null;
    }
    // If the resource is missing, ResURL is null and ImageIO.read in the URL overload throws,
    // which ends in that overload's error dialog.
    return Make(ResURL, "(Demo Image)", null);
  }

  static ImageWindow Make(File file)
  {
    // The short title is the bare file name and the full title is the whole path as given.
    return Make(file, file.getName(), file.toString());
  }

  static ImageWindow Make(File file, String Title, String FullTitle)
  {
    BufferedImage Img;
    try
    {
      // These checks give the user a specific message before ImageIO is asked to read.
      if (!file.exists()) //Make sure image file exists:
      {
        ShowError("File does not exist: " + file);
        return null;
      }
      if (!file.isFile()) //Make sure it is a regular file (and not, say, a directory):
      {
        ShowError("Is not a file: " + file);
        return null;
      }
      if (!file.canRead()) //Make sure image file is readable:
      {
        ShowError("File is not readable: " + file);
        return null;
      }
      // ImageIO.read returns null when no reader knows the format, and MakeFromImage turns that
      // null into the error below.
      Img = ImageIO.read(file);
    }
    catch (Exception ex)
    {
      ShowError("Image-from-file error: " + ex.toString());
      return null;
    }
    return MakeFromImage(Img, Title, FullTitle,
      "Image not read from file: " + file.toString());
  }

  static ImageWindow Make(URL url)
  {
    //Take the filename off the end of the URL as the title:
    String urlstr = url.toString();
    // For a URL ending in "/dir/pic.jpg" the title becomes "pic.jpg"; with no '/' lastIndexOf
    // gives -1, so the whole string is used.
    int LastSepLoc = urlstr.lastIndexOf('/');
    String urlttl = urlstr.substring(LastSepLoc + 1);
    return Make(url, urlttl, urlstr);
  }

  static ImageWindow Make(URL url, String Title, String FullTitle)
  {
    BufferedImage Img;
    try { Img = ImageIO.read(url); }
    catch (Exception ex)
    {
      ShowError("Image-from-URL error: " + ex.toString());
      return null;
    }
    return MakeFromImage(Img, Title, FullTitle,
      "Image not read from URL: " + url.toString());
  }

  static ImageWindow MakeFromFile(String filestr)
  {
    return Make(new File(filestr));
  }

  static ImageWindow MakeFromFile(String filestr, String Title, String FullTitle)
  {
    return Make(new File(filestr), Title, FullTitle);
  }

  static ImageWindow MakeFromURL(String urlstr)
  {
    URL url = MakeURL(urlstr);
    if (url == null) return null;
    return Make(url);
  }

  static ImageWindow MakeFromURL(String urlstr, String Title, String FullTitle)
  {
    URL url = MakeURL(urlstr);
    if (url == null) return null;
    return Make(url, Title, FullTitle);
  }

  static ImageWindow MakeFromClipboard()
  {
    Image Img = ImageClipboardHandler.GetImage(); //May be null.
    if (Img == null) return null;
    // The clipboard gives a plain Image, so it is redrawn into a BufferedImage first.
    BufferedImage BImg = MakeBuffered(Img);
    return MakeFromImage(BImg, "(Clipboard Image)", null,
      "Image not read from clipboard");
  }

  static ImageWindow MakeFromScreenshot()
  {
    // show blocks for the dialog and then for the countdown; Cancel returns false and nothing is
    // captured.
    if (!TmrDlg.show()) return null;
    BufferedImage BImg = ImageFromScreenshot.Get();
    return MakeFromImage(BImg, "(Screenshot Image)", null,
      "Image not read from screenshot");
  }

  /**
   * The constructor shows the window itself, so callers that ignore the returned reference still
   * get a visible window.
   */
  ImageWindow(BufferedImage Img, String Title, String FullTitle)
  {
    TitleBase = Title;

    //Set up overall window:
    TitleBaseExtra = String.format("%s - %d x %d", TitleBase,
      Img.getWidth(), Img.getHeight());
    ImgPnl = new ImagePanel(Img, this, FullTitle);
    add(ImgPnl);
    // The title-bar close button disposes this window, as the Close menu item does.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    //Build File menu:
    JMenu FileMenu = new JMenu("File");

    //Build "New from Clipboard" menu item:
    MakeMenuItem(FileMenu, "New from Clipboard", KeyEvent.VK_N,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          MakeFromClipboard();
        }
      });

    //Build "Open File..." menu item:
    MakeMenuItem(FileMenu, "Open File...", KeyEvent.VK_O,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          File file = IOFH.GetFile();
          if (file != null) Make(file);
        }
      });

    //Build "Open URL..." menu item:
    MakeMenuItem(FileMenu, "Open URL...", KeyEvent.VK_L,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String urlstr = JOptionPane.showInputDialog(null, "What image URL?");
          if (urlstr != null) MakeFromURL(urlstr);
        }
      });

    //Build "Show Demo Image" menu item:
    MakeMenuItem(FileMenu, "Show Demo Image",
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Make();
        }
      });

    //Build "Take Screenshot" item:
    MakeMenuItem(FileMenu, "Take Screenshot...",
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          MakeFromScreenshot();
        }
      });

    FileMenu.addSeparator();

    //Build "Duplicate" menu item:
    MakeMenuItem(FileMenu, "Duplicate", KeyEvent.VK_D,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Builds the new window directly from the panel's current title, so the Copy
          // Filename/URL setting carries over.
          new ImageWindow(ImgPnl.OrigImg, TitleBase, ImgPnl.GetTitle());
        }
      });

    FileMenu.addSeparator();

    //Build "Save As" menu item:
    MakeMenuItem(FileMenu, "Save As...", KeyEvent.VK_S,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try { ISFH.SaveImage(ImgPnl.ResImg); }
          catch (Exception ex) { ShowError("Error in writing out image: " + ex.toString()); }
        }
      });

    FileMenu.addSeparator();

    //Build "Close" menu item:
    MakeMenuItem(FileMenu, "Close", KeyEvent.VK_W,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose(); //Closes only this window.
        }
      });

    //Build Edit menu:
    JMenu EditMenu = new JMenu("Edit");

    //Build "Undo" menu item:
    JMenuItem Item = MakeMenuItem(EditMenu, "Undo", KeyEvent.VK_Z, null);
    // Undo, Cut and Paste get no listener and stay disabled.
    Item.setEnabled(false);

    //Build "Cut" menu item:
    Item = MakeMenuItem(EditMenu, "Cut", KeyEvent.VK_X, null);
    Item.setEnabled(false);

    //Build "Copy" menu item:
    MakeMenuItem(EditMenu, "Copy", KeyEvent.VK_C,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ImageClipboardHandler.PutImage(ImgPnl.ResImg);
        }
      });

    //Build "Copy filename" menu item:
    Item = MakeMenuItem(EditMenu, "Copy Filename/URL",
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String PanelTitle = ImgPnl.GetTitle();
          // An empty panel title puts nothing on the clipboard.
          if (PanelTitle.length() > 0) ImageClipboardHandler.PutText(PanelTitle);
        }
      });
    // Demo, clipboard and screenshot windows pass a null full title, so this item is disabled for
    // them.
    if (FullTitle == null) Item.setEnabled(false);
    else if (FullTitle.length() == 0) Item.setEnabled(false);

    //Build "Paste" menu item:
    Item = MakeMenuItem(EditMenu, "Paste", KeyEvent.VK_V, null);
    Item.setEnabled(false);

    //Build View menu:
    JMenu ViewMenu = new JMenu("View");

    //Build Selector of options:
    ActionListener SBAL = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ac = e.getActionCommand();
        int it = 0;
        // The action command is the item's index as text (set below); anything that doesn't parse
        // is ignored.
        try { it = Integer.valueOf(ac); }
        catch (Exception ex) { return; }
        ImgPnl.SetType(it);
      }
    };

    TypeSels = new Vector<JRadioButtonMenuItem>();
    ButtonGroup TypeGroup = new ButtonGroup();
    // VK_0 to VK_9 are consecutive key codes, so type 3 gets the menu modifier plus 3.
    for (int it = 0; it < ImagePanel.NumTypes; ++it)
    {
      JRadioButtonMenuItem RBItem = MakeRadioButtonMenuItem(ViewMenu,
        ImagePanel.OptionNames[it], KeyEvent.VK_0 + it, SBAL);
      RBItem.setActionCommand(Integer.toString(it));
      TypeGroup.add(RBItem);
      TypeSels.add(RBItem);
    }

    //Set initial title and selection:
    SetType(ImgPnl.GetType());

    ViewMenu.addSeparator();

    //Set up "Extras" item:
    MakeMenuItem(ViewMenu, "Extras...",
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ImgPnl.ShowExtrasDialog();
        }
      });

    //Final menubar construction:
    JMenuBar MenuBar = new JMenuBar();
    MenuBar.add(FileMenu);
    MenuBar.add(EditMenu);
    MenuBar.add(ViewMenu);

    setJMenuBar(MenuBar);

    // Sizes the frame to the panel's preferred size before showing it.
    pack();
    setVisible(true);
  }

  public void SetType(int whch)
  {
    // whch must lie between 0 and NumTypes - 1, or Vector.get throws.
    JRadioButtonMenuItem RBItem = TypeSels.get(whch);
    RBItem.setSelected(true);
    // E.g. "pic.jpg - 640 x 480 - " followed by the option name for whch.
    setTitle(String.format("%s - %s", TitleBaseExtra, ImagePanel.OptionNames[whch]));
  }

  ////////////////////////////////////////////////////////////////////////

  static ///////////////////////
  //Utility functions:
  URL MakeURL(String urlstr)
  {
    // A malformed string shows an error dialog and yields null, which both MakeFromURL overloads
    // check for.
    try
    {
      URL url = new URL(urlstr);
      return url;
    }
    catch (Exception ex)
    {
      ShowError("Bad image URL: " + ex.toString());
      return null;
    }
  }

  static ///////////////////////
  JMenuItem MakeMenuItem(JMenu theMenu, String Text, ActionListener Listener)
  {
    JMenuItem Item = new JMenuItem(Text);
    theMenu.add(Item);
    Item.addActionListener(Listener);
    return Item;
  }

  static ///////////////////////
  JMenuItem MakeMenuItem(JMenu theMenu, String Text, int Shortcut,
    ActionListener Listener)
  {
    JMenuItem Item = MakeMenuItem(theMenu, Text, Listener);
    // Uses the platform's menu modifier key, Ctrl on most systems and Command on macOS.
    Item.setAccelerator(KeyStroke.getKeyStroke(Shortcut,
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    return Item;
  }

  static ///////////////////////
  JRadioButtonMenuItem MakeRadioButtonMenuItem(JMenu theMenu, String Text,
    ActionListener Listener)
  {
    JRadioButtonMenuItem Item = new JRadioButtonMenuItem(Text);
    theMenu.add(Item);
    Item.addActionListener(Listener);
    return Item;
  }

  static ///////////////////////
  JRadioButtonMenuItem MakeRadioButtonMenuItem(JMenu theMenu, String Text, int Shortcut,
    ActionListener Listener)
  {
    JRadioButtonMenuItem Item = MakeRadioButtonMenuItem(theMenu, Text, Listener);
    Item.setAccelerator(KeyStroke.getKeyStroke(Shortcut,
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    return Item;
  }

  static ///////////////////////
  //Make window (if Img not null) or show error message (if null):
  ImageWindow MakeFromImage(BufferedImage Img, String Title, String FullTitle,
    String Error)
  {
    // Every factory that reads an image ends here, so a null image always produces its caller's
    // error text.
    if (Img == null)
    {
      ShowError(Error);
      return null;
    }
    return new ImageWindow(Img, Title, FullTitle);
  }

  static ///////////////////////
  //Convert raw Image to BufferedImage:
  BufferedImage MakeBuffered(Image Img)
  {
    // TYPE_INT_RGB has no alpha, so transparent clipboard pixels come out over the new image's
    // black background.
    BufferedImage BImg =
      new BufferedImage(Img.getWidth(null), Img.getHeight(null), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = BImg.createGraphics();
    g.drawImage(Img, 0, 0, null);
    g.dispose();
    return BImg;
  }

  static ///////////////////////
  //Could be generalized to accept a parent for the error dialog:
  void ShowError(String ErrStr)
  {
    // No parent, so the modal dialog is centered on the screen and blocks until dismissed.
    JOptionPane.showMessageDialog(null, ErrStr, "CBSim Message",
      JOptionPane.ERROR_MESSAGE);
  }

}
