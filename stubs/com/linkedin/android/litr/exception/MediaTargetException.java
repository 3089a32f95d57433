// Stand-in for LiTr's MediaTargetException (com.linkedin.android.litr, not served): the output of a
// hardware conversion could not be written. The LiTr stand-in (ja.c_2) reports it.
package com.linkedin.android.litr.exception;

public class MediaTargetException extends Exception {
    public MediaTargetException(String message, Throwable cause) {
        super(message, cause);
    }
}
