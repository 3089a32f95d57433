// Stand-in for Amplituda's exception (linc.com.amplituda, not served): the audio could not be
// read or decoded.
package linc.com.amplituda;

public class AmplitudaException extends Exception {
    public AmplitudaException(String message, Throwable cause) {
        super(message, cause);
    }
}
