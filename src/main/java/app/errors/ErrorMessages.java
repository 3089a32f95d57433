/*
 * Holds fixed message fragments as CharSequence fields. The first three are not final, so other
 * code can reassign them.
 */
package app.errors;

public class ErrorMessages {
    public static CharSequence noSpaceError = "no space left on device";
    public static CharSequence moovAtomError = "moov atom not found";
    public static CharSequence decoderNotFoundError = "decoder (codec none) not found";
    public static final CharSequence noVideoStream = "video: none";
    public static final CharSequence durationArgsError = "with args 'duration=-";
}
