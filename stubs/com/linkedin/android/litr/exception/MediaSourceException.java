// Stand-in for LiTr's MediaSourceException (com.linkedin.android.litr, not served): the input of a
// hardware conversion could not be read. The LiTr stand-in (ja.c_2) reports it.
package com.linkedin.android.litr.exception;

public class MediaSourceException extends Exception {
    public MediaSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
