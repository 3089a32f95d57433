// Stand-in for ExoPlayer's track selection parameters under their renamed name m3.t_2 (builder
// a_2); the player stand-in selects no tracks.
package m3;

public class t_2 {
    public static class a_2 {
        public a_2 b(boolean enabled) {
            return this;
        }

        public t_2 a() {
            return new t_2();
        }
    }
}
