// Stand-in for ExoPlayer's track selection parameters under the name m3.TrackParams; the player
// stand-in selects no tracks.
package m3;

public class TrackParams {
    public static class Builder {
        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public TrackParams build() {
            return new TrackParams();
        }
    }
}
