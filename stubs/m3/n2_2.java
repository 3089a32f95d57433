// Stand-in for ExoPlayer's Timeline under its renamed name m3.n2_2: only a parameter type of the
// listener callbacks that the player stand-in never calls.
package m3;

public final class n2_2 {
}
