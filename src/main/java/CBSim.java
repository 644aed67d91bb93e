/**
 * Opens an ImageWindow for each command-line path, or calls Make when no argument is given.
 */
public class CBSim {

    public static void main(String[] argv) {

        if (argv.length > 0)
            for (String arg : argv)
                ImageWindow.MakeFromFile(arg);
        else
            ImageWindow.Make();

    }

}
