// Stand-in for ExoPlayer's TrackSelectionArray under its renamed name w4.h_2: only a parameter
// type of a listener callback that the player stand-in never calls.
package w4;

public final class h_2 {
}
