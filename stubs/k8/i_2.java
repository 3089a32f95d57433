// Stand-in for LiTr's VideoTrackFormat under its renamed name k8.i_2: width (c), height (d),
// bitrate (e) and duration (h) of a video track.
package k8;

public class i_2 extends c_2 {
    public int c;
    public int d;
    public int e;
    public long h;

    public i_2(int index, String mimeType) {
        super(index, mimeType);
    }
}
