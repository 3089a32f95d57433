// Stand-in for LiTr's MediaRange under its renamed name ra.f_2: the part of the source to read, in
// microseconds.
package ra;

public class f_2 {
    final long start;
    final long end;

    public f_2(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
