// Stand-in for LiTr's TargetMedia under its renamed name k8.f_2: one target track (a) for each
// source track.
package k8;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public final List<g_2> a = new ArrayList<>();

    /** setTracks */
    public void a(List<c_2> tracks) {
        a.clear();
        for (c_2 track : tracks) {
            a.add(new g_2(track.a, track));
        }
    }
}
