package subtitle;

/** A piece of subtitle shown on screen. */
public class Cue {
}
