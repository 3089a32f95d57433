// Stand-in for Amplituda's ProgressOperation (linc.com.amplituda, not served): the work that a
// progress report is about.
package linc.com.amplituda;

public enum ProgressOperation {
    DECODING
}
