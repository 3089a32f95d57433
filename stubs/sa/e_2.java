// Stand-in for LiTr's GlVideoRenderer under its renamed name sa.e_2: the LiTr stand-in (ja.c_2)
// scales the video with ffmpeg.
package sa;

import java.util.List;

public class e_2 {
    public e_2(List<?> filters) {
    }
}
