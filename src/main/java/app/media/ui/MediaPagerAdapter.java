/*
 * Supplies the pages of a FragmentPagerAdapter, one MediaListFragment per tool output folder taken
 * in the order returned by ToolCatalog.getToolDirsOrdered. The page count and titles come from
 * addTitle, while page contents come from createFragment, so the number of titles added decides
 * how many folders are shown. Each fragment gets a Bundle holding folder filters, an audio or
 * video media type decided by resolveMediaType, and list layout mode. Fragments are built lazily
 * and cached by position, so later calls return the same instance.
 */
package app.media.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ToolCatalog;
import files.DocumentFilter;
import picker.MediaListFragment;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private final List<String> titles = new ArrayList<>();
    /**
     * Holds the first fragment built for each position so getItem never builds a second one for
     * the same page.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    public MediaPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Positions 0 to 6 map to the same index in the ordered folder list, and any other position
     * yields null; the folder list must have an entry at that index, or get throws.
     */
    private Fragment createFragment(int index) {
        final List<String> tools = ToolCatalog.getToolDirsOrdered();
        switch (index) {
            case 0:
                return buildFragment(tools.get(0), 0);
            case 1:
                return buildFragment(tools.get(1), 1);
            case 2:
                return buildFragment(tools.get(2), 2);
            case 3:
                return buildFragment(tools.get(3), 3);
            case 4:
                return buildFragment(tools.get(4), 4);
            case 5:
                return buildFragment(tools.get(5), 5);
            case 6:
                return buildFragment(tools.get(6), 6);
            default:
                return null;
        }
    }

    /**
     * Builds the list of folders the page may show, starting with the user's output path plus
     * target when tree access is granted, then adding standard Music, Movies or Download locations
     * for the media type.
     */
    private Fragment buildFragment(final String target, int index) {
        Bundle args = new Bundle();
        ArrayList<DocumentFilter> options = new ArrayList<>();

        final boolean treeEnabled = FileUtils.hasTreeAccess(context);
        String outputFolder = null;
        String modified = null;
        boolean isDownloadFolder = false;

        if (treeEnabled) {
            outputFolder = AppUtils.getOutputPath(context);
            modified = outputFolder + target;
            // Stored paths are relative, so a leading slash is dropped: output path "/Movies" with
            // target "/Clips" becomes "Movies/Clips".
            if (modified.charAt(0) == '/')
                modified = modified.substring(1);
            options.add(new DocumentFilter(null, modified));
            // Both "Downloads/..." and "Download/..." are offered, so files are found under either
            // folder name.
            if (modified.startsWith("Downloads/"))
                options.add(new DocumentFilter(null, modified.replaceFirst("Downloads", "Download")));
            if (modified.startsWith("Download/") ||
                    modified.startsWith("Downloads/"))
                isDownloadFolder = true;
        }

        // These compare the whole output path with "Music" or "Movies", so a deeper output path
        // never counts as the standard folder.
        boolean isMusicFolder = outputFolder != null &&
                outputFolder.equals("Music") &&
                resolveMediaType(target) == MediaType.AUDIO;
        boolean isMovieFolder = outputFolder != null &&
                outputFolder.equals("Movies") &&
                resolveMediaType(target) == MediaType.VIDEO;
        // True when the output path added nothing, e.g. an empty output path and target "/Clips"
        // give "Clips", which equals the target without its first character; the standard-folder
        // filters below are then skipped.
        boolean isGivenDir = false;
        if (modified != null)
            isGivenDir = modified.equals(target.substring(1));

        // Audio tools also look in Music, and video tools in Movies and Download, unless the
        // output path already is that folder.
        if (resolveMediaType(target) == MediaType.AUDIO && !isMusicFolder &&
                !isGivenDir) {
            options.add(new DocumentFilter(null, "Music" + target));
        }
        if (resolveMediaType(target) == MediaType.VIDEO && !isMovieFolder &&
                !isGivenDir) {
            options.add(new DocumentFilter(null, "Movies" + target));
        }

        if (resolveMediaType(target) == MediaType.VIDEO && !isDownloadFolder &&
                !isGivenDir) {
            options.add(new DocumentFilter(null, "Download" + target));
        }

        // The fragment reads these keys from its arguments; the options list must stay
        // Serializable for putSerializable.
        args.putSerializable("EXTRA_OPTIONS", options);
        args.putString("MEDIA_TYPE",
                resolveMediaType(target).name());
        args.putString("LAYOUT_MODE",
                LayoutMode.LIST.name());

        MediaListFragment fragment = new MediaListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only the five audio-producing tool folders count as audio; every other target, including
     * unknown ones, is treated as video.
     */
    private MediaType resolveMediaType(String target) {
        return (AppConfig.audioCutterDir.equals(target) ||
                (AppConfig.audioTrimmerDir.equals(target)) ||
                (AppConfig.mergedAudioDir.equals(target)) ||
                (AppConfig.audioConverterDir.equals(target)) ||
                (AppConfig.videoToAudioDir.equals(target)))
                ?
                MediaType.AUDIO :
                MediaType.VIDEO;
    }

    /**
     * The count follows the titles added, not the folder list, so addTitle must be called once per
     * page before the pager first asks for its count.
     */
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A null result from createFragment is also stored, so that position is rebuilt on every call.
     */
    @Override
    public Fragment getItem(int position) {
        if (fragmentCache.get(position) == null) {
            fragmentCache.put(position, createFragment(position));
        }
        return fragmentCache.get(position);
    }

    public void addTitle(String title) {
        titles.add(title);
    }

}
