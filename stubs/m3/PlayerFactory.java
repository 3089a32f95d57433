// Stand-in for ExoPlayer's player builder under the name m3.PlayerFactory: builds the PlayerEngine
// stand-in.
package m3;

import android.content.Context;

public class PlayerFactory {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in selects no tracks, so the parameters change nothing. */
        public Builder setTrackParams(TrackParams trackParams) {
            return this;
        }

        public PlayerEngine build() {
            return new PlayerEngine(context);
        }
    }
}
