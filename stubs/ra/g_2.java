// Stand-in for LiTr's MediaSource under its renamed name ra.g_2: c() is the orientation hint,
// e() the track count.
package ra;

public interface g_2 {
    int c();

    int e();
}
