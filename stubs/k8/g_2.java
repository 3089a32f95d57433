// Stand-in for LiTr's TargetTrack under its renamed name k8.g_2: the source track index (a),
// whether it is kept (b) and transcoded (c), and its source format (d).
package k8;

public class g_2 {
    public final int a;
    public boolean b;
    public boolean c;
    public final c_2 d;

    public g_2(int sourceTrackIndex, c_2 format) {
        this.a = sourceTrackIndex;
        this.d = format;
    }
}
