// Stand-in for LiTr's GenericTrackFormat under its renamed name k8.b_2: a track that is neither
// audio nor video.
package k8;

public class b_2 extends c_2 {
    public b_2(int index, String mimeType) {
        super(index, mimeType);
    }
}
