package app.lanvitec.res;

import com.draranor.video_isfresh27.R;

/**
 * Placeholders of the cross-promotion banner images.
 */
public final class LanviTecDrawables {
    public static final int iconPlaceholder = R.drawable.thumb_placeholder;
    public static final int bannerPlaceholder = R.drawable.thumb_placeholder;
}
