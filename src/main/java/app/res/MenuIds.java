package app.res;

import com.draranor.video_isfresh27.R;

/**
 * Menus of the media picker rows.
 */
public final class MenuIds {
    public static final int menuMain = R.menu.media_item_menu;
}
