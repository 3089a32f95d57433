package app.crop;

import android.graphics.PointF;

/**
 * The part of a frame to keep: its offset (0..1 on each axis), its scale and its rotation in
 * degrees.
 */
public class CropRegion {
    public final PointF offset = new PointF(0.5f, 0.5f);
    public final PointF scale = new PointF(1f, 1f);
    public float rotation;
}
