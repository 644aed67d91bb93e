/*
 * Moves images and text through the system clipboard of the default AWT Toolkit. The put methods
 * wrap the value in a Transferable and set it with no owner, so no callback fires when the
 * contents are replaced. The get methods return null when the clipboard is empty, lacks the wanted
 * flavor, or throws.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ImageClipboardHandler {

    public static void PutImage(Image Img) {
        Clipboard Clpbrd = GetClipboard();
        ImageForClipboard ImgSel = new ImageForClipboard(Img);
        Clpbrd.setContents(ImgSel, null);
    }

    public static Image GetImage() {

        Clipboard Clpbrd = GetClipboard();

        try {

            Transferable ClipData = Clpbrd.getContents(null);
            if (ClipData == null) return null;

            DataFlavor ImgFlvr = DataFlavor.imageFlavor;
            if (!ClipData.isDataFlavorSupported(ImgFlvr))
                return null;

            Image Img = (Image) ClipData.getTransferData(ImgFlvr);
            return Img;

        } catch (Exception ex) {

            return null;

        }

    }

    public static void PutText(String Text) {
        Clipboard Clpbrd = GetClipboard();
        StringSelection TxtSel = new StringSelection(Text);
        Clpbrd.setContents(TxtSel, null);
    }

    public static String GetText() {
        
	Clipboard Clpbrd = GetClipboard();

        try {

            Transferable ClipData = Clpbrd.getContents(null);
            if (ClipData == null) return null;

            // There is no flavor check here, so non-text contents make getTransferData throw, and
            // the catch returns null.
            String Text = (String) ClipData.getTransferData(DataFlavor.stringFlavor);
            return Text;

        } catch (Exception ex) {

            return null;

        }

    }

    public static Clipboard GetClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

}
