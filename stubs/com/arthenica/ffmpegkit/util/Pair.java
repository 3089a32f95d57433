// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.util.Pair (the library can't be had): a pair of two values.
package com.arthenica.ffmpegkit.util;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
