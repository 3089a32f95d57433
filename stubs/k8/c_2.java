// Stand-in for LiTr's MediaTrackFormat under its renamed name k8.c_2: a track of the source, by its
// index (a) and MIME type (b).
package k8;

public class c_2 {
    public final int a;
    public final String b;

    public c_2(int index, String mimeType) {
        this.a = index;
        this.b = mimeType;
    }
}
