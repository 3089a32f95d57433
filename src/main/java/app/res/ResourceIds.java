package app.res;

import com.draranor.video_isfresh27.R;

/**
 * String arrays of the file extensions the media store queries match.
 */
public final class ResourceIds {
    public static final int audioExtensionResId = R.array.audio_extensions;
    public static final int imageExtensionResId = R.array.image_extensions;
    public static final int videoExtensionResId = R.array.video_extensions;
    public static final int documentExtensionResId = R.array.document_extensions;
}
