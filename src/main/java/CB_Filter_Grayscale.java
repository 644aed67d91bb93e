/**
 * Reduces each linear color to one gray intensity. setType selects a row of TransformMatrices, and
 * DoTransform writes that row's weighted sum of red, green and blue to all three outputs. Row 0
 * holds the standard luma weights. setType must run before filtering, because TransformMatrix
 * starts null.
 */
public class CB_Filter_Grayscale extends CB_Filter {

    // each type maps a color to a single weighted gray value

    public static final double[][] TransformMatrices = {
        {0.299,           0.587,          0.114          },
        {0.340841450085,  0.580912815482, 0.0782457344332},
        {0.150317227739,  0.722407271325, 0.127275500935 },
        {0.0336717653952, 0.114595364984, 0.851732869621 }
    };

    private double[] TransformMatrix;

    @Override
    public void SetTransformType(int cbtype) {
        TransformMatrix = TransformMatrices[cbtype];
    }

    @Override
    public void DoTransform(double[] ClrIn, double[] ClrOut) {
        double sum = 0;
        for (int j = 0; j < 3; ++j)
            sum += TransformMatrix[j] * ClrIn[j];
        for (int i = 0; i < 3; ++i)
            ClrOut[i] = sum;
    }


}
