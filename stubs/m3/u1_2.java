// Stand-in for ExoPlayer's PlaybackParameters under its renamed name m3.u1_2: only a parameter type of the
// listener callbacks that the player stand-in never calls.
package m3;

public final class u1_2 {
}
