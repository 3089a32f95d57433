// Stand-in for LiTr's MediaCodecDecoder under its renamed name la.e_2: the LiTr stand-in (ja.c_2)
// decodes with ffmpeg.
package la;

public class e_2 {
}
