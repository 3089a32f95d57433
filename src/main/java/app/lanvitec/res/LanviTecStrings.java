package app.lanvitec.res;

import com.draranor.video_isfresh27.R;

/**
 * Strings of the cross-promotion banner.
 */
public final class LanviTecStrings {
    public static final int reviewsFormat = R.string.reviews_format;
}
