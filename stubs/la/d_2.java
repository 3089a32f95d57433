// Stand-in for LiTr's MediaCodecEncoder under its renamed name la.d_2: the LiTr stand-in (ja.c_2)
// encodes with ffmpeg.
package la;

public class d_2 {
}
