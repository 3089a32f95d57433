// Stand-in for LiTr's AudioTrackFormat under its renamed name k8.a_2: channel count (c), sample
// rate (d), bitrate (e) and duration (f) of an audio track.
package k8;

public class a_2 extends c_2 {
    public int c;
    public int d;
    public int e;
    public long f;

    public a_2(int index, String mimeType) {
        super(index, mimeType);
    }
}
