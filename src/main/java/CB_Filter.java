/*
 * Filters pixels by turning each 8-bit RGB component into a linear intensity through a gamma table
 * and passing the three values to a subclass's DoTransform. It then optionally blends the result
 * with the input, pulls out-of-range results toward the input's gray point, and converts back
 * through an inverse table. setGamma fills both tables, and the constructor calls it with 1.0.
 * setType hands the type to SetTransformType so a subclass can choose its data before filtering.
 * ColorIn and ColorOut are scratch arrays shared by every pixel.
 */
import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public abstract class CB_Filter extends RGBImageFilter {

    private int cbtype;
    private double gamma;

    /**
     * Blend weight between input and transformed color: 0.5 gives the midpoint, and 1.0 or more
     * keeps the transform unblended.
     */
    public double fraction = 1.0;
    /**
     * Any positive value turns on gamut mapping in filterRGB; otherwise out-of-range components
     * are only clamped per channel.
     */
    public int off_edge = 0;

    private double[] IntenForward = new double[256];
    private static final int InvGamTblSize = 65536;
    /**
     * Indexed by intensity scaled to 0..65535, giving back the 8-bit component.
     */
    private int[] IntenInverse = new int[InvGamTblSize];

    private double[] ColorIn = new double[3];
    private double[] ColorOut= new double[3];

    protected abstract void SetTransformType(int cbtype);
    protected abstract void DoTransform(double[] ClrIn, double[] ClrOut);

    public int getType() {return cbtype;}
    public double getGamma() {return gamma;}

    public void setType(int cbtype_) {
        cbtype = cbtype_;
        SetTransformType(cbtype);
    }

    public void setGamma(double gamma_) {

        gamma = gamma_;

        if (gamma == 1.0) {

            for (int i = 0; i < 256; ++i) {
                // Bin centres: byte 0 maps to 0.5/256 and byte 255 to 255.5/256, so no intensity
                // is exactly 0 or 1.
                double val = (i + 0.5) / 256.0;
                IntenForward[i] = val;
            }
            for (int i = 0; i < InvGamTblSize; ++i) {
                // Integer division makes each run of 256 entries share one byte; for example,
                // index 32768 gives 128.
                int ival = 256 * i / InvGamTblSize;
                if (ival > 255) ival = 255;
                IntenInverse[i] = ival;
            }

        } else {

            for (int i = 0; i < 256; ++i) {
                double val = (i + 0.5) / 256.0;
                val = Math.pow(val, gamma);
                IntenForward[i] = val;
            }

            double invgamma = 1.0 / gamma;
            for (int i = 0; i < InvGamTblSize; ++i) {
                // Each entry samples its bin centre and raises it to 1/gamma. With gamma 2.0,
                // index 16384 is about 0.25, its square root is 0.5, and that yields byte 128.
                double val = (i + 0.5) / InvGamTblSize;
                val = Math.pow(val, invgamma);
                int ival = (int) (256.0 * val);
                if (ival > 255) ival = 255;
                IntenInverse[i] = ival;
            }

        }

    }

    CB_Filter() {
        setGamma(1.0);
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {

        // The alpha byte is ignored, and the red, green and blue bytes index the forward table.
        ColorIn[0] = IntenForward[(rgb >> 0x10) & 0xff];
        ColorIn[1] = IntenForward[(rgb >> 0x8 ) & 0xff];
        ColorIn[2] = IntenForward[(rgb >> 0x0 ) & 0xff];

        DoTransform(ColorIn, ColorOut);

        if (fraction < 1.0) { // hybrid colorblind pixel
            for (int i = 0; i < 3; ++i)
                ColorOut[i] = ColorIn[i] + fraction * (ColorOut[i] - ColorIn[i]);
        }

        if (off_edge > 0) { // map out of gamut colors to boundary of gamut (preserve gray point)

            // Luma weights of the input give the gray point that the result is pulled toward; a
            // gray of zero or less skips mapping.
            double gray = 0.299 * ColorIn[0] + 0.587 * ColorIn[1] + 0.114 * ColorIn[2];
            if (gray > 0.0) {

                // Ends as the smallest fraction of the way from gray to the color that keeps every
                // component in [0,1]. For example, gray 0.5 and a component of -0.5 give
                // 0.5/(0.5+0.5)=0.5.
                double offset = 1.0;

                for (int i = 0; i < 3; ++i) {

                    if (ColorOut[i] < 0.0) { // modify any components less than zero

                        double iofst = gray / (gray - ColorOut[i]);
                        if (iofst < offset) offset = iofst;

                    } else if (ColorOut[i] >= 1.0) { // modify any components greater than one

                        double iofst = (1.0 - gray) / (ColorOut[i] - gray);
                        if (iofst < offset) offset = iofst;

                    }

                }

                // The same factor for all three components keeps the color on its line through
                // gray and puts the worst component on the boundary.
                if (offset < 1.0) {
                    for (int i = 0; i < 3; ++i) {
                        ColorOut[i] = gray + offset * (ColorOut[i] - gray);
                    }
                }

            }

        }

        // Starting at 255 leaves 0xff in the alpha byte after the three shifts.
        int res = 255;

        for (int i = 0; i < 3; ++i) {

            // Clamping the scaled value covers components still out of range; for example, 1.2
            // becomes entry 65535 and then byte 255.
            int ival = (int) (InvGamTblSize * ColorOut[i]);

            if (ival < 0)
                ival = 0;
            else if (ival >= InvGamTblSize)
                ival = InvGamTblSize - 1;

            ival = IntenInverse[ival];

            // Shifting before adding packs red, green and blue into the low three bytes, in that
            // order.
            res = res << 8;
            res += ival;

        }

        return res;

    }

    /**
     * Runs this filter over the image through an AWT producer pipeline and draws the result into a
     * new RGB image of the same size.
     */
    public BufferedImage filter(Image img) {

        Canvas dummy = new Canvas();
        // The Canvas only supplies createImage for the filtered source.
        Image fltimg = dummy.createImage(new FilteredImageSource(img.getSource(), this));
        BufferedImage outimg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = outimg.createGraphics();

        g.drawImage(fltimg, 0, 0, null);
        g.dispose();

        return outimg;

    }

}
