// Stand-in for ExoPlayer's MediaMetadata under its renamed name m3.j1_2: only a parameter type of the
// listener callbacks that the player stand-in never calls.
package m3;

public final class j1_2 {
}
