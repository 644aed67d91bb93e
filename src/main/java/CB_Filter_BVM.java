/**
 * Simulates dichromacy in LMS space by rebuilding one cone component from the other two. Each type
 * uses one of two planes through the white point.
 */
public class CB_Filter_BVM extends CB_Filter {

    public static final double[][] RGBtoLMS = {
        {0.05059983, 0.08585369, 0.00952420},
        {0.01893033, 0.08925308, 0.01370054},
        {0.00292202, 0.00975732, 0.07145979}
    };

    public static final double[][] LMStoRGB = {
        {30.830854, -29.832659,   1.610474 },
        {-6.481468,  17.715578,  -2.532642 },
        {-0.375690,  -1.199062,  14.273846 }
    };

    public static final double[][] AnchorPoints = {
        {0.08008,  0.15790, 0.5897  },
        {0.1284,   0.2237,  0.3636  },
        {0.9856,   0.7325,  0.001079},
        {0.0914,   0.007009,0       }
    };

    /**
     * White is the LMS value of RGB (1,1,1), which is the row sums of RGBtoLMS.
     */
    private static double[] White = new double[3];
    private static double[][][] Params = new double[3][2][3];

    static {

        for (int i = 0; i < 3; ++i) { // get white point for normalization
            double[] Row = RGBtoLMS[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j];
            }
            White[i] = sum;
        }

        // plane normals through the white point and an anchor point, two per type
        CrossProduct(White, AnchorPoints[2], Params[0][0]);
        CrossProduct(White, AnchorPoints[0], Params[0][1]);
        CrossProduct(White, AnchorPoints[2], Params[1][0]);
        CrossProduct(White, AnchorPoints[0], Params[1][1]);
        // Type 2 uses anchors 3 and 1, while types 0 and 1 both use anchors 2 and 0.
        CrossProduct(White, AnchorPoints[3], Params[2][0]);
        CrossProduct(White, AnchorPoints[1], Params[2][1]);

        // Dividing each normal by its component i makes that component 1. A zero dot product then
        // gives component i directly, as the private DoTransform uses.
        for (int i = 0; i < 3; ++i) {// normalize anomalous factors for faster dot products
            double[][] TypeParams = Params[i];
            for (int j = 0; j < 2; ++j) {
                double[] PlaneParams = TypeParams[j];
                double Divisor = PlaneParams[i];
                for (int k = 0; k < 3; ++k) {
                    PlaneParams[k] /= Divisor;
                }
            }
        }

    }

    public static void CrossProduct(double[] x, double[] y, double[] z) {
        z[0] = x[1] * y[2] - x[2] * y[1];
        z[1] = x[2] * y[0] - x[0] * y[2];
        z[2] = x[0] * y[1] - x[1] * y[0];
    }

    /**
     * Per-instance scratch buffers that are reused for every pixel.
     */
    private double[] ClrTfm = new double[3];
    private double[][] ClrDog = new double[2][3]; // copies for averaging two transforms

    @Override
    public void SetTransformType(int cbtype_) {}

    @Override
    public void DoTransform(double[] ClrIn, double[] ClrOut) {

        for (int i = 0; i < 3; ++i) { // RGB to LMS
            double[] Row = RGBtoLMS[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j] * ClrIn[j];
            }
            ClrTfm[i] = sum;
        }

        int cbtype = getType();

        // Types 0 to 2 replace L, M or S respectively. Any type of 3 or more averages types 0 and
        // 1.
        if (cbtype < 3) { // single condition (protanopia, deuteranopia, or tritanopia)
            DoTransform(cbtype, ClrTfm);
        } else {

            // ClrTfm has the original, unmodified LMS colors
            // make ClrDog equal to that, then transform the copies with types 0 and 1
            // then return the arithmetic mean of those transformations

            for (int i = 0; i < 3; ++i)
                ClrDog[0][i] = ClrDog[1][i] = ClrTfm[i];
            // Each copy is transformed separately because the inner DoTransform writes in place.
            for (int k = 0; k < 2; ++k)
                DoTransform(k, ClrDog[k]);
            for (int i = 0; i < 3; ++i)
                ClrTfm[i] = (ClrDog[0][i] + ClrDog[1][i]) / 2.0;

        }

        for (int i = 0; i < 3; ++i) { // LMS to RGB
            double[] Row = LMStoRGB[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j] * ClrTfm[j];
            }
            ClrOut[i] = sum;
        }

    }

    private void DoTransform(int cbtype, double[] ClrTfm) { // replaces the missing LMS component from the other two

        // Example: type 1 keeps components 0 and 2, type 0 keeps 1 and 2, and type 2 keeps 0 and
        // 1.
        int ilo = 0; if (ilo == cbtype) ++ilo; // the two LMS components that are kept (NOT sorted)
        int ihi = 2; if (ihi == cbtype) --ihi;
        double[][] TypeParams = Params[cbtype]; // pick the plane on the side of the white point the color lies on
        // The sign of the colour's kept pair crossed with white's picks the plane. A colour
        // exactly on the white line, giving 0, takes plane 1.
        double[] PlaneParams = ((ClrTfm[ihi] * White[ilo] - ClrTfm[ilo] * White[ihi]) > 0.0) ? TypeParams[0] : TypeParams[1];
        
        ClrTfm[cbtype] = -(ClrTfm[ilo] * PlaneParams[ilo] + ClrTfm[ihi] * PlaneParams[ihi]);

    }

}
