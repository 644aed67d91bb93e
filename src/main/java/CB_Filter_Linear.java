/**
 * Simulates color vision deficiency with one fixed 3x3 matrix per type, applied to linear RGB
 * intensities. setType picks the matrix from TransformMatrices by index: protan 0, deutan 1,
 * tritan 2 and monut 3, per the row comments. DoTransform multiplies that matrix by the input, so
 * row i gives output component i. TransformMatrix is null until setType runs, so the type must be
 * set before filtering, and an index outside 0 to 3 throws in setType.
 */
public class CB_Filter_Linear extends CB_Filter {

    // Viénot, et al describe the color blindness phenomena as linear transformations

    public static final double[][][] TransformMatrices = {
        { // protan
            {0.202001295331, 00.991720719265, -0.1937220145970},
            {0.163800203026, 00.792663865514, +0.0435359314602},
            {0.00913336570448, -0.0132684300993, +1.0041350643900}
        }, { // deutan
            {0.430749076295, 00.717402505462, -0.1481515817570},
            {0.336582831043, 00.574447762213, +0.0889694067435},
            {-0.0236572929497, 0.0275635332006, +0.9960937597490}
        }, { // tritan
            {0.971710712275, 0.112392320487, -0.084103032762},
            {0.0219508442818, 0.817739672383, +0.160309483335},
            {-0.0628595877201,0.880724870686, +0.182134717034}
        }, { // monut
            {0.316086131719, 00.854894118151, -0.1709802498690},
            {0.250572926562, 00.683189199376, +0.0662378740621},
            {-0.00735450321111, 0.00718184676374, +1.0001726564500}
        }
    };

    private double[][] TransformMatrix;

    @Override
    public void SetTransformType(int cbtype) {
        TransformMatrix = TransformMatrices[cbtype];
    }

    @Override
    public void DoTransform(double[] ClrIn, double[] ClrOut) {
        for (int i = 0; i < 3; ++i) {
            double[] Row = TransformMatrix[i];
            double sum = 0;
            for (int j = 0; j < 3; ++j) {
                sum += Row[j] * ClrIn[j];
            }
            ClrOut[i] = sum;
        }
    }

}
