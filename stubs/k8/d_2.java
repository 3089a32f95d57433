// Stand-in for LiTr's SourceMedia under its renamed name k8.d_2: the source's uri (a), size (b),
// duration (c) and tracks (d).
package k8;

import android.net.Uri;

import java.util.List;

public class d_2 {
    public Uri a;
    public long b;
    public long c;
    public List<c_2> d;
}
