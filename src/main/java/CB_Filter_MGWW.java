/**
 * Simulates dichromacy in CIE XYZ. DoTransform converts linear RGB to XYZ and replaces the color's
 * chromaticity with the point where its line from the type's confusion point meets the type's
 * anchor line. It then converts back and scales each channel by a per-type white point factor.
 * Type 3 averages the protanopia and deuteranopia results while still in XYZ. The static block
 * turns each pair of anchor points into a slope and intercept once, at class load.
 */
public class CB_Filter_MGWW extends CB_Filter {

    public static final double[][] RGBtoXYZ = {
        {0.430574, 0.341550, 0.178325},
        {0.222015, 0.706655, 0.071330},
        {0.020183, 0.129553, 0.939180}
    };

    public static final double[][] XYZtoRGB = {
        { 3.063218, -1.393325, -0.475802},
        {-0.969243,  1.875966,  0.041555},
        { 0.067871, -0.228834,  1.069251}
    };

    public static final double[][]   ConfusionPoints = {
        {0.735,  0.265},
        {1.14,  -0.140},
        {0.171, -0.003}
    };

    public static final double[][][] AnchorPoints = {
        {{0.1158070, 0.073581}, {0.4718990, 0.527051}}, // protanopia
        {{0.1027760, 0.102864}, {0.5058450, 0.493211}}, // deuteranopia
        {{0.0453910, 0.294976}, {0.6657640, 0.334011}}  // tritanopia
    };

    /**
     * Slot 0 holds the anchor line's slope and slot 1 its intercept in chromaticity space, one
     * pair for each of types 0 to 2.
     */
    private static double[][] AnchorSlopesIntercepts = new double[3][2];

    static {
        for (int i = 0; i < 3; ++i) {
            double[][] PtSet = AnchorPoints[i];
            double[] SlpItc = AnchorSlopesIntercepts[i];
            // For protanopia the slope is 0.453470/0.356092 ≈ 1.2735, and the intercept is
            // 0.073581 - 1.2735*0.115807 ≈ -0.0739.
            SlpItc[0] = (PtSet[1][1] - PtSet[0][1]) / (PtSet[1][0] - PtSet[0][0]);
            SlpItc[1] = PtSet[0][1] - SlpItc[0] * PtSet[0][0];
        }
    }

    /**
     * Row index is the type, 0 to 3, with one multiplier per RGB output channel.
     */
    public static final double[][] WhitePointFixers = {
        {0.963109, 1.011506, 1.006580},
        {0.823265, 1.073951, 0.986204},
        {0.977392, 1.023442, 0.865868},
        {0.887713, 1.041794, 0.996286}
    };

    private double[] ClrTfm = new double[3];
    private double[][] ClrDog = new double[2][3]; // copies for averaging two transforms

    @Override
    public void SetTransformType(int cbtype_) {} // type is read via getType() in DoTransform

    @Override
    public void DoTransform(double[] ClrIn, double[] ClrOut) {

        for (int i = 0; i < 3; ++i) { // RGB to XYZ
            double[] Row = RGBtoXYZ[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j] * ClrIn[j];
            }
            ClrTfm[i] = sum;
        }

        int cbtype = getType();

        if (cbtype < 3) { // single condition (protanopia, deuteranopia, or tritanopia)
            DoTransform(cbtype, ClrTfm);
        } else {

            // type 3 is the average of protanopia and deuteranopia

            // ClrTfm has the original, unmodified XYZ colors
            // make ClrDog equal to that, then transform the copies with types 0 and 1
            // then return the arithmetic mean of those transformations

            for (int i = 0; i < 3; ++i)
                ClrDog[0][i] = ClrDog[1][i] = ClrTfm[i];
            for (int k = 0; k < 2; ++k)
                DoTransform(k, ClrDog[k]);
            for (int i = 0; i < 3; ++i)
                ClrTfm[i] = (ClrDog[0][i] + ClrDog[1][i]) / 2.0;

        }

        for (int i = 0; i < 3; ++i) { // XYZ to RGB
            double[] Row = XYZtoRGB[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j] * ClrTfm[j];
            }
            ClrOut[i] = sum;
        }

        // Applied after averaging, so type 3 uses its own row rather than those of types 0 and 1.
        double[] WPF = WhitePointFixers[cbtype];
        for (int i = 0; i < 3; ++i)
            ClrOut[i] *= WPF[i];

    }

    private void DoTransform(int cbtype, double[] ClrTfm) {

        double xyzsum = ClrTfm[0] + ClrTfm[1] + ClrTfm[2];
        // A zero sum leaves the XYZ values unchanged and avoids dividing by it below.
        if (xyzsum == 0.0)
            return;

        // x and y chromaticity of the color.
        double u = ClrTfm[0] / xyzsum;   // chromaticity coordinates;
        double v = ClrTfm[1] / xyzsum;   // brightness Y is kept fixed

        double[] ConfPt = ConfusionPoints[cbtype];
        // Slope and intercept of the confusion line through the color and the type's confusion
        // point.
        double clslp = (v - ConfPt[1]) / (u - ConfPt[0]);
        double clitc =  v - clslp * u;

        double[] SlpItc = AnchorSlopesIntercepts[cbtype];
        // Setting clitc + clslp*u equal to intercept + slope*u gives u = (clitc -
        // intercept)/(slope - clslp), the crossing with the anchor line.
        u = -(SlpItc[1] - clitc) / (SlpItc[0] - clslp);
        v = clitc + clslp * u;

        // Y stays fixed, so X and Z are rebuilt from the new chromaticity as x*Y/y and
        // (1-x-y)*Y/y.
        ClrTfm[0] = u * ClrTfm[1]/v;
        ClrTfm[2] = (1 - u - v) * ClrTfm[1] / v;
    }

}
