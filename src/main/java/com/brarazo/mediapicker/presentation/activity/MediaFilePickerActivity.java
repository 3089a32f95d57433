/*
 * Base of the screens that let the user pick audio or video files, from three tabs and the system
 * document picker. Every selection change is applied on the main thread to the PickerViewModel's
 * selected-files LiveData, which drives the selection bar and the lists, and files with the same
 * URI are kept out. Sort choices and permission changes are broadcast on the default EventBus for
 * the pages to react to. A search walks the fragment tree and filters every FolderContentFragment.
 * The next button hands a copy of the selection to processFileList, and document-picker results go
 * to onSingleFilePicked or onMultipleFilesPicked.
 */
package com.brarazo.mediapicker.presentation.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.PermissionStatus;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;
import com.brarazo.mediapicker.domain.interfaces.MediaPickerInterface;
import com.draranor.video_isfresh27.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.mediapicker.AudioFileUseCase;
import app.mediapicker.ContentUriSource;
import app.mediapicker.VideoFileUseCase;
import app.mediapicker.browse.BrowseMediaFragment;
import config.SortDefaults;
import files.MediaModel;
import foldercontent.FolderContentFragment;
import interfaces.MediaPickerChild;
import presentation.folderlist.FolderListFragment;
import presentation.picker.PickerViewModel;
import ui.base.ViewModelFactory;

/**
 * The media picker screen: pages for the media folders, all media files and the system file
 * picker, and a selection bar. Subclasses decide what a picked file does (addFile / addFiles put
 * it in the selection, processFileList hands the selection on) and answer the permission
 * callbacks; setPermissionStatus tells the pages.
 */
public abstract class MediaFilePickerActivity extends AppCompatActivity implements
        MediaPickerInterface, interfaces.MediaPickerCallback, picker.MediaPickerCallback {

    /**
     * Request code that onActivityResult checks to recognise the document picker's result.
     */
    private static final int REQUEST_BROWSE = 4501;

    private PickerViewModel pickerViewModel;
    /**
     * Given to the all-files page as its LAYOUT_MODE argument when that page is created.
     * setLayoutMode therefore affects only pages created after the call.
     */
    private LayoutMode layoutMode = SortDefaults.Default.INSTANCE.defaultLayoutMode();
    /**
     * Null until setPermissionStatus is first called.
     */
    private PermissionStatus permissionStatus;
    private ViewPager viewPager;
    private PickerPagerAdapter pagerAdapter;
    private AudioFileUseCase audioFileUseCase;
    /**
     * Read by the pages through getSortMode and getSortOrder. Menu changes also post the new value
     * on the EventBus.
     */
    private SortMode sortMode = SortDefaults.defaultSortMode();
    private SortOrder sortOrder = SortDefaults.defaultSortOrder();
    private VideoFileUseCase videoFileUseCase;

    public abstract void processFileList(List<? extends MediaModel> files);

    public abstract boolean onSingleFilePicked(@Nullable Uri uri);

    public abstract boolean onMultipleFilesPicked(@Nullable List<? extends Uri> uris);

    public abstract boolean isMergeMode();

    public abstract boolean supportsMultiSelect();

    public abstract boolean supportsMerge();

    public abstract void onPermissionNeeded();

    public abstract void onPermissionRationale();

    @Override
    public abstract MediaType getMediaType();

    @Override
    public abstract LayoutMode getLayoutMode();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        // Scoped to this activity, so the selection lives as long as the activity's
        // ViewModelStore, including across configuration changes.
        pickerViewModel = new ViewModelProvider(this, new ViewModelFactory(this)).get(PickerViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new PickerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        TextView countView = findViewById(R.id.selection_count);
        View selectionBar = findViewById(R.id.selection_bar);
        // Runs on each new selection list. The bar is shown only when at least one file is
        // selected and the screen is in merge mode; otherwise it is GONE.
        pickerViewModel.getSelectedFiles().observe(this, files -> {
            int count = files == null ? 0 : files.size();
            countView.setText(getString(R.string.picker_selected_count, count));
            selectionBar.setVisibility(count > 0 && isMergeMode() ? View.VISIBLE : View.GONE);
        });
        // Passes a copy, so the receiver can change the list without altering the LiveData's
        // current value.
        findViewById(R.id.btn_next).setOnClickListener(v -> processFileList(currentSelection()));
    }

    private List<MediaModel> currentSelection() {
        // Returns a fresh mutable copy, empty when no value has been set yet. The add and remove
        // methods edit this copy and publish it as a new list instead of changing the one
        // observers already hold.
        List<MediaModel> files = pickerViewModel.getSelectedFiles().getValue();
        return files == null ? new ArrayList<>() : new ArrayList<>(files);
    }

    /**
     * Compares by URI equality, not object identity, so two model objects for the same file count
     * as one.
     */
    private static boolean containsUri(List<MediaModel> files, MediaModel file) {
        for (MediaModel item : files) {
            if (item.getUri().equals(file.getUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each change reads and writes the selection on the main thread, so changes made on a worker
     * thread one after another all stay.
     */
    private void publish(List<MediaModel> files) {
        pickerViewModel.getSelectedFiles().setValue(files);
    }

    /** Puts the file in the selection, once. */
    public void addFile(MediaModel file) {
        // runOnUiThread runs the block at once on the main thread, or queues it from another
        // thread. Either way, reading the selection and publishing it happen together in the
        // queued order.
        runOnUiThread(() -> {
            List<MediaModel> files = currentSelection();
            if (!containsUri(files, file)) {
                files.add(file);
            }
            publish(files);
        });
    }

    /**
     * Duplicates inside newFiles are dropped too, because each file is checked against the list as
     * it grows.
     */
    public void addFiles(List<? extends MediaModel> newFiles) {
        runOnUiThread(() -> {
            List<MediaModel> files = currentSelection();
            for (MediaModel file : newFiles) {
                if (!containsUri(files, file)) {
                    files.add(file);
                }
            }
            publish(files);
        });
    }

    public void removeFile(MediaModel file) {
        runOnUiThread(() -> {
            List<MediaModel> files = currentSelection();
            // Drops every entry with the file's URI, so duplicates that share it go as well.
            List<MediaModel> kept = new ArrayList<>();
            for (MediaModel item : files) {
                if (!item.getUri().equals(file.getUri())) {
                    kept.add(item);
                }
            }
            publish(kept);
        });
    }

    public void clearSelection() {
        runOnUiThread(() -> publish(new ArrayList<>()));
    }

    public LiveData<List<MediaModel>> getSelectedFiles() {
        return pickerViewModel.getSelectedFiles();
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** Tells the pages; a grant makes them load. */
    public void setPermissionStatus(PermissionStatus status) {
        permissionStatus = status;
        // Posts the enum value itself, so EventBus subscribers receive it by its type.
        EventBus.getDefault().post(status);
    }

    public PermissionStatus getPermissionStatus() {
        return permissionStatus;
    }

    public AudioFileUseCase getAudioFileUseCase() {
        // Created on first use with the application context and reused afterwards.
        if (audioFileUseCase == null) {
            audioFileUseCase = new AudioFileUseCase(new ContentUriSource(getApplicationContext()));
        }
        return audioFileUseCase;
    }

    public VideoFileUseCase getVideoFileUseCase() {
        if (videoFileUseCase == null) {
            videoFileUseCase = new VideoFileUseCase(new ContentUriSource(getApplicationContext()));
        }
        return videoFileUseCase;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    // The system file picker (the browse page)

    @Override
    public void onBrowseClick() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks for documents that can be opened as
        // streams. The MIME filter follows getMediaType: only AUDIO asks for audio, and any other
        // type asks for video.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(getMediaType() == MediaType.AUDIO ? "audio/*" : "video/*");
        // Multiple picks are offered when the screen supports either multi-select or merging.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, supportsMultiSelect() || supportsMerge());
        startActivityForResult(intent, REQUEST_BROWSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != REQUEST_BROWSE || resultCode != RESULT_OK || data == null) {
            return;
        }
        ClipData clipData = data.getClipData();
        // Multiple picks arrive as ClipData items. A single item is treated as a single pick, and
        // with no ClipData the method falls back to getData, which may be null; the abstract
        // handlers then receive that null.
        if (clipData != null && clipData.getItemCount() > 1) {
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
            onMultipleFilesPicked(uris);
        } else if (clipData != null && clipData.getItemCount() == 1) {
            onSingleFilePicked(clipData.getItemAt(0).getUri());
        } else {
            onSingleFilePicked(data.getData());
        }
    }

    @Override
    public void onRetryClick() {
        // Retry from the browse page restarts the permission request. The info-text retry opens
        // this app's system settings page instead.
        onPermissionNeeded();
    }

    @Override
    public void onInfoRetryClick() {
        openAppSettings();
    }

    // The folder page

    @Override
    public void onRetry() {
        onPermissionNeeded();
    }

    @Override
    public void onSettings() {
        openAppSettings();
    }

    // The lists: a tap toggles a file in the selection

    @Override
    public LiveData<List<MediaModel>> getItemsLiveData() {
        return pickerViewModel.getSelectedFiles();
    }

    @Override
    public SortMode getSortMode() {
        return sortMode;
    }

    @Override
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    // The toolbar: search by name, and the order of folders and files

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Filters on every text change as well as on submit, so the lists follow each keystroke.
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.picker_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return true;
            }
        });
        // The search view stays collapsed into the menu item until tapped, and shows in the bar
        // only when there is room.
        menu.add(R.string.picker_search_hint).setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Item ids 1–3 choose the sort field and 4–5 the direction. onOptionsItemSelected decodes
        // them by these numbers.
        SubMenu sort = menu.addSubMenu(R.string.picker_sort);
        sort.add(Menu.NONE, 1, Menu.NONE, R.string.picker_sort_by_title);
        sort.add(Menu.NONE, 2, Menu.NONE, R.string.picker_sort_by_size);
        sort.add(Menu.NONE, 3, Menu.NONE, R.string.picker_sort_by_date);
        sort.add(Menu.NONE, 4, Menu.NONE, R.string.picker_sort_ascending);
        sort.add(Menu.NONE, 5, Menu.NONE, R.string.picker_sort_descending);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id >= 1 && id <= 3) {
            // Maps 1 to title, 2 to size and any other id in range (3) to date modified.
            sortMode = id == 1 ? SortMode.BY_TITLE : id == 2 ? SortMode.BY_SIZE : SortMode.BY_DATE_MODIFIED;
            // The new mode is posted alone; the direction stays as it was, and vice versa for
            // order changes.
            EventBus.getDefault().post(sortMode);
            return true;
        } else if (id == 4 || id == 5) {
            sortOrder = id == 4 ? SortOrder.ASC : SortOrder.DESC;
            EventBus.getDefault().post(sortOrder);
            return true;
        }
        // Any other id, such as the sort submenu itself, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /** Every file list on the pages (an open folder included) keeps the files named like the query. */
    private void search(String query) {
        searchIn(getSupportFragmentManager(), query);
    }

    /**
     * Recurses into each added fragment's child manager, so a FolderContentFragment nested inside
     * a page, such as an open folder, is filtered too.
     */
    private static void searchIn(FragmentManager manager, String query) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof FolderContentFragment) {
                ((FolderContentFragment) fragment).search(query);
            }
            // Only added fragments are descended into; child managers of fragments not added are
            // skipped.
            if (fragment.isAdded()) {
                searchIn(fragment.getChildFragmentManager(), query);
            }
        }
    }

    @Override
    public boolean isGridEnabled() {
        return true;
    }

    @Override
    public boolean isSelectionAllowed() {
        return true;
    }

    @Override
    public boolean isSelectAllEnabled() {
        return false;
    }

    /** Tools that take several files show check marks on every row. */
    @Override
    public boolean isInSelectionModeNow() {
        // In merge mode every row shows check marks without a long press first.
        return isMergeMode();
    }

    @Override
    public boolean startSelection(MediaModel initialItem) {
        // The first long-pressed item simply joins the selection, and the selection mode is
        // reported as started.
        onItemSelected(initialItem);
        return true;
    }

    @Override
    public void onItemSelected(MediaModel item) {
        addFile(item);
    }

    @Override
    public void onItemDeselected(MediaModel item) {
        removeFile(item);
    }

    @Override
    public void addItems(List<? extends MediaModel> items) {
        addFiles(items);
    }

    @Override
    public void removeItems(List<? extends MediaModel> items) {
        // Removes one at a time. Each call queues its own UI-thread update, and the updates apply
        // in order.
        for (MediaModel item : items) {
            removeFile(item);
        }
    }

    @Override
    public boolean onItemMenuClicked(MediaModel item, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onSettingsClicked() {
        openAppSettings();
    }

    @Override
    public void onStoragePermissionResult() {
        onPermissionNeeded();
    }

    @Override
    public void onTabsReady() {
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public void onNoOp() {
    }

    /** A folder open on the folder page closes first. */
    @Override
    public void onBackPressed() {
        // pages holds the fragments as the adapter instantiated them. A page not instantiated yet
        // is null and falls through to the default back handling.
        Fragment page = pagerAdapter == null ? null : pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page instanceof MediaPickerChild && ((MediaPickerChild) page).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    private class PickerPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in instantiateItem, because the fragment manager may hand back a restored
         * fragment without calling getItem.
         */
        private final Fragment[] pages = new Fragment[3];

        PickerPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches RESUMED; the other pages stay STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        Fragment getPage(int position) {
            return pages[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for the position yet, so restored pages
            // keep their earlier arguments.
            switch (position) {
                case 0:
                    return new FolderListFragment();
                case 1:
                    Fragment allFiles = new FolderContentFragment();
                    Bundle args = new Bundle();
                    // Passes the layout mode by its enum name.
                    args.putString("LAYOUT_MODE", layoutMode.name());
                    allFiles.setArguments(args);
                    return allFiles;
                default:
                    return new BrowseMediaFragment();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull android.view.ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records whichever fragment the superclass returned, new or restored, so getPage
            // finds it.
            pages[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.picker_folders);
                case 1:
                    return getString(R.string.picker_all_files);
                default:
                    return getString(R.string.picker_browse);
            }
        }
    }
}
