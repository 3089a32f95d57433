/*
 * Turns a CropRegion's offset, rotation and scale into a 4x4 matrix and multiplies it onto a given
 * column-major vertex transform. The input's scale sets an aspect factor that stretches the crop
 * along one axis.
 */
package app.graphics;

import android.graphics.PointF;
import android.opengl.Matrix;

import app.crop.CropRegion;

public class CropMatrixCalculator {
    public static float[] computeCropMatrix(
            float[] vertexTransform,
            CropRegion cropRegion
    ) {
        float[] cropMatrix;
        float effectiveScaleY;
        float effectiveScaleX;
        float headOffsetY;
        float headOffsetX;

        // When element 0 is zero, the x scale is read from element 4 instead, and the aspect
        // factor goes onto the y axis rather than x.
        boolean mirroredInputNeedsYFlip = vertexTransform[0] == 0;
        // The aspect is the reciprocal of the scale's magnitude. For example, a scale of -0.5
        // gives 2.
        float originalAspect = 1 / Math.abs(mirroredInputNeedsYFlip ? vertexTransform[4] : vertexTransform[0]);

        if (mirroredInputNeedsYFlip) {
            effectiveScaleX = cropRegion.scale.x;
            effectiveScaleY = cropRegion.scale.y * originalAspect;
            // Maps an offset in 0..1 to -1..1, so 0.25 gives -0.5. The y offset is inverted, so 0
            // maps to +1 and 1 maps to -1.
            headOffsetX = cropRegion.offset.x * 2 - 1;
            headOffsetY = (1 - cropRegion.offset.y * 2) * originalAspect;
        }

        else {
            effectiveScaleX = cropRegion.scale.x * originalAspect;
            effectiveScaleY = cropRegion.scale.y;
            headOffsetX = (cropRegion.offset.x * 2 - 1) * originalAspect;
            headOffsetY = 1 - cropRegion.offset.y * 2;
        }

        float[] cropTransformMatrix = new float[16];

        // Each call post-multiplies, so vertices are scaled first, then rotated about z by
        // rotation degrees, then translated.
        android.opengl.Matrix.setIdentityM(cropTransformMatrix, 0);
        android.opengl.Matrix.translateM(cropTransformMatrix, 0, headOffsetX, headOffsetY, 0);
        android.opengl.Matrix.rotateM(cropTransformMatrix, 0, cropRegion.rotation, 0, 0, 1);
        android.opengl.Matrix.scaleM(cropTransformMatrix, 0, effectiveScaleX, effectiveScaleY, 1);

        cropMatrix = new float[16];
        // With vertexTransform on the left, the crop transform is applied to a vertex before
        // vertexTransform.
        android.opengl.Matrix.multiplyMM(cropMatrix, 0, vertexTransform, 0, cropTransformMatrix, 0);

        return cropMatrix;
    }
}
