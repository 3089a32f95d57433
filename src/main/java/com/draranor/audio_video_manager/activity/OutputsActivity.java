/*
 * Shows the app's processed audio and video outputs in tabs and lets the user open, share and
 * delete them. Each tab is a media list fragment in a ViewPager. The fragments call back into this
 * activity, which supplies sort and layout settings and reacts to taps and per-item menus. A
 * long-press starts a toolbar action mode; while it is active, itemsLiveData holds the shared
 * selection, and ending the mode posts an empty list. Deletion runs on a background thread through
 * a per-SDK path, then posts SortMode.BY_DATE_MODIFIED on the event bus. Storage permission
 * handling goes through a PermissionHelper created in onCreate, and free users get a delayed
 * banner ad.
 */
package com.draranor.audio_video_manager.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SelectionModeStatus;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import ads.interstitial.InterstitialManager;

import app.media.ui.MediaPagerAdapter;

import callbacks.MediaPickerCallbacks;

import app.notification.ConfirmCallback;

import document.DocumentNode;

import events.AppEventBus;

import files.AudioModel;
import files.MediaModel;

import picker.MediaListFragment;

import app.ui.PermissionHelper;

import picker.MediaPickerCallback;

import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;
import app.util.ToolCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both picker callback interfaces are implemented here, so the list fragments ask this activity
 * for sort order, sort mode, layout and selection behaviour, and report taps and menu clicks back
 * to it.
 */
public class OutputsActivity extends BaseProcessingActivity implements
        MediaPickerCallback, MediaPickerCallbacks {
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private ViewPager viewPager;
    private MediaPagerAdapter tabPagerAdapter;
    private TextView goToSettingsView;
    private AdLoader adLoader;
    /**
     * True from startSelection until the action mode is destroyed. While true, taps add to the
     * selection instead of opening the file.
     */
    private boolean isInSelectionMode = false;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so null means no action mode
     * is showing.
     */
    private ActionMode actionMode;
    /**
     * The current selection. Its value is null at first and afterwards always an ArrayList,
     * because every posted value is one; the casts to ArrayList in the selection methods rely on
     * this. Lists are changed in place and then re-posted with postValue.
     */
    private MutableLiveData<List<MediaModel>> itemsLiveData = new MutableLiveData<>();

    private ProgressDialog progressDialog;

    /**
     * Records whether the last select-all added the whole current tab. Switching tabs, deselecting
     * an item or removing items clears it.
     */
    private boolean isSelectAllActive = false;
    private PermissionHelper storagePermissionHelper;

    /**
     * Acts only below SDK 29 (Q), where each item's content URI is deleted directly through the
     * ContentResolver with no system prompt.
     */
    private void deleteBelowAndroid11(List<MediaModel> selectedItems) {
        // Use the legacy delete method

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;


        ContentResolver resolver = getContentResolver();
        for (MediaModel mediaModel : selectedItems) {
            resolver.delete(Uri.parse(mediaModel.getUri()), null, null);
        }
    }

    private void deleteOnAndroid10(List<MediaModel> selectedItems, int intentRequestCode)
            throws IntentSender.SendIntentException {
        // Acts only on SDK 29 exactly, so it returns at once on every other version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) return;
        // Use the two-step confirmation API
        ContentResolver resolver = getContentResolver();
        // RecoverableSecurityException extends SecurityException, so its catch must stay ahead of
        // the general one. Both catches sit outside the loop, so the first item that throws ends
        // the loop. The system prompt that follows comes from that item's exception, and the
        // items after it are then tried by a further call.
        int index = 0;
        try {
            for (MediaModel mediaModel : selectedItems) {
                resolver.delete(Uri.parse(mediaModel.getUri()), null, null);
                index++;
            }
        } catch (RecoverableSecurityException rse10) {
            startIntentSenderForResult(
                    rse10.getUserAction().getActionIntent().getIntentSender(),
                    intentRequestCode,
                    null,
                    0,
                    0,
                    0,
                    null
            );
            // index counts the items deleted before the one that threw, so it equals that item's
            // position, and index + 1 skips it because its deletion is left to the system prompt.
            // With four items and the third throwing, index is 2, and the recursive call gets
            // subList(3, 4), the last item. If the last item throws, the sublist is empty and the
            // call deletes nothing.
            deleteOnAndroid10(selectedItems.subList(index + 1, selectedItems.size()), intentRequestCode);
        } catch (SecurityException se) {
            // On a plain SecurityException, every selected item is retried through its output
            // folder document, including items already deleted before the throw.
            for (MediaModel mediaModel : selectedItems) {
                try {
                    String path = mediaModel.getPath();
                    if (path != null) {
                        // The folder name is the last segment of the file's parent directory:
                        // "/storage/x/Music/Cutter/a.mp3" gives folderPath
                        // "/storage/x/Music/Cutter" and folderName "Cutter". A path with no "/"
                        // makes substring throw, and the per-item catch skips that item.
                        String folderPath = path.substring(0, path.lastIndexOf("/"));
                        String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                        DocumentNode documentNode = AppUtils.getOutputFolder(this, mediaModel.getTitle(), folderName);
                        if (documentNode != null) {
                            documentNode.delete();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private void deleteOnAndroid11Plus(List<MediaModel> selectedItems, int intentRequestCode)
            throws IntentSender.SendIntentException {
        // Acts only on SDK 30 (R) and later. All URIs go into one MediaStore delete request, so
        // the user confirms the whole batch in a single system prompt. The outcome comes back to
        // onActivityResult with intentRequestCode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        ContentResolver resolver = this.getContentResolver();

        List<Uri> selectedUris = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedUris.add(Uri.parse(selectedItems.get(i).getUri()));
        }

        /// delete with deleteRequest
        PendingIntent deleteRequest = MediaStore.createDeleteRequest(
                resolver,
                selectedUris
        );
        startIntentSenderForResult(
                deleteRequest.getIntentSender(),
                intentRequestCode,
                null,
                0,
                0,
                0,
                null
        );

    }

    private void dismissProgressDialog() {
        // Goes through getProgressDialog, so the dialog is created on demand and dismiss is never
        // called on null.
        getProgressDialog().dismiss();
    }

    /**
     * Load ads after a delay
     */
    private void loadAdsDelayed() {
        // The no-argument Handler binds to the calling thread's looper; the calls come from the
        // user-type observer. The load runs after AppConfig.throttleIntervalMs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished while the delay ran, so nothing is created
                // against it then.
                if (isFinishing() || isDestroyed()) return;
                // Any previous loader is destroyed first, so repeated FREE notifications never
                // leave two loaders attached to the same container.
                if (adLoader != null) {
                    adLoader.destroy();
                }
                // The user type is checked again when the delay ends, because it can change while
                // the delay runs. A non-free user still loses the old loader but gets no new one.
                if (User.Companion.getType() != User.Type.FREE) return;
                adLoader = new AdLoader(
                        OutputsActivity.this,
                        adContainer,
                        OutputsActivity.this);
                // adContainer comes from createAdHolder in onCreate, and removeAdButton is
                // inherited. Both are shown only for free users.
                adContainer.setVisibility(View.VISIBLE);
                removeAdButton.setVisibility(View.VISIBLE);
                refreshAd();
            }
        }, AppConfig.throttleIntervalMs);
    }

    private void setupSettingsButton() {
        goToSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked();
            }
        });
    }

    /**
     * Call necessary functions as user type changes
     */
    private void observeUserType() {
        // Every reported type goes to onUserTypeChanged, which acts only on FREE.
        User.Companion.observeType(this, userType -> {
            onUserTypeChanged(userType);
        });
    }

    private void requestStoragePermission() {
        // The helper must be built here in onCreate: initViews, onActivityResult, onPostResume and
        // onRequestPermissionsResult all use storagePermissionHelper without a null check.
        storagePermissionHelper = new PermissionHelper(this, "NEED_STORAGE_PERMISSION",
                "OutputsActivity");
        storagePermissionHelper.register(this);
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab ends the action mode. Its destroy callback posts an empty list, so
                // a selection never spans two tabs.
                isSelectAllActive = false;
                finishActionMode();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    /**
     * Is user ad-free
     */
    private boolean isAdFreeUser() {
        return (User.Companion.getType() == User.Type.AD_FREE);
    }

    /**
     * Is user a subscriber
     */
    private boolean isSubscribedUser() {
        return (User.Companion.getType() == User.Type.SUBSCRIBED);
    }

    /**
     * Take necessary actions when user type changes
     */
    private void onUserTypeChanged(User.Type userType) {
        // Only FREE schedules ad loading. Other types leave the current ad state as it is here.
        if (userType == User.Type.FREE) loadAdsDelayed();
    }

    /**
     * Add or remove all input items in items live data
     * depending on whether their count matches the current selection
     *
     * @param items
     */
    private void toggleSelectAll(List<? extends MediaModel> items) {
        // Whether every item is already selected is judged by counts alone. If a tab has 5 items
        // and 5 are selected, all are removed. If only 2 are selected, addItems merges the tab's 5
        // without duplicates, and the selection becomes 5.
        if (items.size() == currentItemCount()) {
            removeItems(items);
            isSelectAllActive = false;

        } else {
            addItems(items);
            isSelectAllActive = true;

        }

    }

    /**
     * Open an output media in external viewer
     *
     * @param item
     */
    private void openOutput(MediaModel item) {
        String mime = item instanceof AudioModel ? "audio/*" : "video/*";
        AppUtils.openWithViewer(this, Uri.parse(item.getUri()), mime);
    }

    /**
     * Process current displaying tab
     */
    private void processCurrentTab() {
        try {
            // Takes the fragment at the pager's current position. A null or detached fragment gets
            // a toast instead of a selection change.
            MediaListFragment currentTabFragment = (MediaListFragment) tabPagerAdapter.getItem(
                    viewPager.getCurrentItem());
            if (currentTabFragment == null || !currentTabFragment.isAdded()) {
                AppUtils.showToast(this,
                        getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                return;
            }
            // The first press selects the whole tab. A second press while select-all is active
            // removes the tab's items and clears the flag.
            if (!isSelectAllActive) toggleSelectAll(currentTabFragment.getItems());
            else {
                removeItems(currentTabFragment.getItems());
                isSelectAllActive = false;
            }
        } catch (Exception e) {
            // Any failure, including a failed cast of the page to MediaListFragment, is reported
            // to Crashlytics and shown as a toast rather than crashing.
            FirebaseCrashlytics.getInstance().recordException(e);
            AppUtils.showToast(OutputsActivity.this, getString(R.string.something_went_wrong) , Toast.LENGTH_SHORT);
        }

    }

    private void focusSelectedTab() {
        viewPager.setCurrentItem(focusedTabIndex());
    }

    /**
     * Runs from onTabsReady, not onCreate, and needs storagePermissionHelper, which onCreate
     * builds. The settings link is shown only while storage permission is missing.
     */
    private void initViews() {
        goToSettingsView = findViewById(R.id.tvGoToSettings);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(ToolCatalog.getLayoutMode());
        setupViewPager(viewPager);
        setupTabListener();
        setupSettingsButton();
        goToSettingsView.setVisibility(
                storagePermissionHelper.getChecker().hasPermissionsGranted(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * Initialize tab pager and titles
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        tabPagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), this);
        // focusedTabIndex calls getToolNameIdsShuffled again and matches by position, so both
        // calls must return the tools in the same order for the focus to land on the right tab.
        List<Integer> tabNameList = ToolCatalog.getToolNameIdsShuffled();
        for (int title : tabNameList) {
            tabPagerAdapter.addTitle(getResources().getString(title));
        }
        viewPager.setAdapter(tabPagerAdapter);
        // Keeps three pages on each side of the current one alive, so their lists are not rebuilt
        // on every swipe.
        viewPager.setOffscreenPageLimit(3);
        focusSelectedTab();
    }

    /**
     * Share all output items
     *
     * @param items
     */
    private void shareOutputs(List<MediaModel> items) {
        if (items == null) return;
        try {
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            int audioCount = 0;
            for (int i = 0; i < items.size(); i++) {
                uriArrayList.add(Uri.parse(items.get(i).getUri()));
                if (items.get(i) instanceof AudioModel) audioCount++;
            }
            String mime = (audioCount == items.size()) ? "audio/*" : "video/*";
            AppUtils.shareFiles(OutputsActivity.this,
                    uriArrayList, mime);
        } catch (Exception e) {

        }
        // The action mode ends even when sharing threw, because the catch above swallows the
        // failure.
        finishActionMode();
    }

    private void refreshAd() {
        try {
            // adLoader is assigned in loadAdsDelayed just before this is called, so the load
            // always goes to the newest loader.
            adLoader.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        // Skipped while the activity is finishing or destroyed, since a dialog cannot be attached
        // to a window that is going away.
        if (isFinishing() || isDestroyed()) return;
        getProgressDialog().show();
    }

    /**
     * Check is app has storage permission
     */
    private void checkStoragePermission() {
        if (storagePermissionHelper != null) {
            storagePermissionHelper.check(this);
        }
    }

    /**
     * All three helpers are called in turn, and each returns at once outside its SDK range: 30 and
     * later, exactly 29, and below 29. So one path acts on any device. Launch failures of a system
     * prompt propagate as SendIntentException.
     */
    public void deleteWithFallbacks(List<MediaModel> mediaModels, int requestCode) throws IntentSender.SendIntentException {
        // nothing to delete
        if (mediaModels.isEmpty()) return;

        // try android 11 deletion based on situation
        deleteOnAndroid11Plus(mediaModels, requestCode);

        // try android 10 deletion based on situation
        deleteOnAndroid10(mediaModels, requestCode);

        // try android 9 deletion based on situation
        deleteBelowAndroid11(mediaModels);
    }

    private void deleteFiles(final List<MediaModel> items) {
        try {
            final List<Uri> uris = new ArrayList<Uri>();
            // A null list returns before the progress dialog is shown, so nothing needs
            // dismissing.
            if (items == null) return;
            showProgressDialog();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        MediaModel mediaModel = items.get(i);
                        uris.add(Uri.parse(mediaModel.getUri()));
                    }
                    try {
                        // 120 is the request code that onActivityResult watches for the result of
                        // a system delete prompt.
                        deleteWithFallbacks(items, 120);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }



                    // Runs half a second after deleteWithFallbacks returns, on the UI handler. On
                    // SDK 29 and later, the user may still be looking at the system prompt; its
                    // result arrives separately through onActivityResult.
                    getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActionMode();
                            dismissProgressDialog();
                            AppEventBus.getInstance().post(SortMode.BY_DATE_MODIFIED);
                        }
                    }, 500);
                }
            });
            thread.setName("DeleteOutputs");
            thread.start();
        } catch (Exception e) {
            // Only failures in setting up or starting the thread reach this catch. Failures inside
            // the thread do not.
            dismissProgressDialog();
        }

    }

    private void finishActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    /**
     * Items match by URI string, not by object, and the first match wins. The result is -1 when no
     * item matches.
     */
    private int indexOfItem(List<MediaModel> list, MediaModel item) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUri().equals(item.getUri())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int currentItemCount() {
        return getItemsLiveData().getValue() == null ? 0 : getItemsLiveData().getValue().size();
    }

    /**
     * Finds the index of the given Processor type in
     * the list of tab names
     */
    private int focusedTabIndex() {
        // Defaults to AUDIO_CUTTER. When the intent has any extras, FOCUSED_TAB is read from them,
        // and if it is absent the result is null and becomes AUDIO_CUTTER, not the recent
        // processor. A wrong type for the extra is swallowed by the catch.
        ProcessorsFactory.ProcessorType focusedTabType = ProcessorsFactory.ProcessorType.AUDIO_CUTTER;
        try {
            if (getIntent().getExtras() != null) {
                focusedTabType = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("FOCUSED_TAB");
            } else {
                focusedTabType = AppPreferences.getRecentProcessor(this);
            }
        } catch (Exception e) {
        }

        if (focusedTabType == null) focusedTabType = ProcessorsFactory.ProcessorType.AUDIO_CUTTER;
        // The enum name loses its underscores and is lower-cased: VIDEO_CONVERTER becomes
        // "videoconverter".
        String processor = focusedTabType.name()
                .replace("_", "")
                .toLowerCase(Locale.US);
        List<Integer> currentTabList = ToolCatalog.getToolNameIdsShuffled();
        int selectedTabIndex = 0;
        for (int i = 0; i < currentTabList.size(); i++) {
            // Each tab title keeps only its ASCII letters before a case-insensitive match: "Video
            // Converter" becomes "VideoConverter", which matches "videoconverter". Titles written
            // in other scripts never match, and the result then stays at tab 0.
            if (getString(currentTabList.get(i))
                    .replaceAll("[^a-zA-Z]", "")
                    .equalsIgnoreCase(processor)) {
                selectedTabIndex = i;
                break;
            }
        }
        return selectedTabIndex;
    }

    private ProgressDialog getProgressDialog() {
        // Created on first use and then reused, so show and dismiss always act on the same dialog.
        if (progressDialog == null) progressDialog = AppUtils.createProgressDialogDefault(this);
        return progressDialog;
    }

    /**
     * show confirmation dialog before deletion if OS version below Android 11
     *
     * @param items - items to delete
     */
    public void confirmDelete(final List<MediaModel> items) {
        // Below SDK 30 the app asks for confirmation itself. From 30 on it goes straight to
        // deletion, because the MediaStore delete request shows its own system prompt.
        if (Build.VERSION.SDK_INT < 30) {
            AppUtils.showConfirmDialog(this, null,
                    getString(R.string.delete_file), getString(R.string.delete_file_msg),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            deleteFiles(items);
                        }
                    });
        } else {
            deleteFiles(items);
        }
        // Runs at once, before the user answers the dialog. The list already handed to deleteFiles
        // stays intact, because onDestroyActionMode posts a new empty list rather than emptying
        // the old one.
        finishActionMode();
    }

    @Override
    public boolean isSelectionAllowed() {
        return true;
    }

    @Override
    public void removeItems(List<? extends MediaModel> items) {
        ArrayList<MediaModel> oldItems = (ArrayList<MediaModel>) itemsLiveData.getValue();
        if (oldItems == null) oldItems = new ArrayList<>();
        // Items are removed by equals. Deselecting a single item matches by URI instead.
        oldItems.removeAll(items);
        itemsLiveData.postValue(oldItems);
        // An emptied selection ends the action mode.
        if (oldItems.size() == 0) finishActionMode();
    }

    @Override
    public boolean startSelection(MediaModel initialItem) {
        // A second call while selecting is refused with false, so only one action mode exists at a
        // time.
        if (isInSelectionMode) return false;
        isInSelectionMode = true;
        AppEventBus.getInstance().post(SelectionModeStatus.IN_SELECTION_MODE);
        toolbar.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.output_menu, menu);
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isInSelectionMode = false;
                AppEventBus.getInstance().post(SelectionModeStatus.NOT_SELECTION_MODE);
                // A fresh empty list is posted, so lists already passed to delete or share are
                // left untouched.
                itemsLiveData.postValue(new ArrayList<MediaModel>());
                actionMode = null;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_delete) {
                    // The value can be null if nothing was posted yet; deleteFiles returns early
                    // on null.
                    confirmDelete(itemsLiveData.getValue());
                } else if (itemId == R.id.action_select_all) {
                    processCurrentTab();
                } else if (itemId == R.id.action_share) {
                    shareOutputs(itemsLiveData.getValue());
                }
                return true;
            }


        });
        // isInSelectionMode is already true at this point, so onItemSelected adds the long-pressed
        // item to the selection instead of opening it.
        onItemSelected(initialItem);
        return true;
    }

    @Override
    public SortOrder getSortOrder() {
        return SortOrder.DESC;
    }

    @Override
    protected void onProcessingReady() {

    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.LIST;
    }

    @Override
    public boolean isGridEnabled() {
        return true;
    }

    @Override
    public void onTabsReady() {
        // Views are built only once the picker reports its tabs ready, which is after onCreate.
        initViews();
    }

    @Override
    public void onItemDeselected(MediaModel item) {
        // Deselection matters only in selection mode. It also clears the select-all flag, so the
        // next select-all press selects the tab again.
        if (isInSelectionMode) {
            isSelectAllActive = false;
            ArrayList<MediaModel> oldItems = (ArrayList<MediaModel>) itemsLiveData.getValue();
            if (oldItems == null) oldItems = new ArrayList<>();
            int index = indexOfItem(oldItems, item);
            if (index >= 0) oldItems.remove(index);
            itemsLiveData.postValue(oldItems);
            if (oldItems.size() == 0) finishActionMode();
        }
    }

    @Override
    public SortMode getSortMode() {
        return SortMode.BY_DATE_MODIFIED;
    }

    @Override
    public void onStoragePermissionResult() {

        checkStoragePermission();
    }

    @Override
    public LiveData<List<MediaModel>> getItemsLiveData() {
        return itemsLiveData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for code 120 posts the refresh event whatever the resultCode. Every result,
        // including this one, is also passed on to the permission helper.
        if (requestCode == 120) AppEventBus.getInstance().post(SortMode.BY_DATE_MODIFIED);
        storagePermissionHelper.onActivityResult(this, requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        // setContentView must come before any findViewById call, including the one inside
        // createAdHolder.
        setContentView(R.layout.activity_outputs);
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The catch covers getSupportActionBar returning null, which skips only the title and
            // the up button.
            getSupportActionBar().setTitle(getResources().getString(R.string.outputs));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ad holder is looked up before the user-type observer is registered, because
        // loadAdsDelayed uses adContainer.
        adContainer = createAdHolder();
        observeUserType();
        requestStoragePermission();
        checkStoragePermission();
        // Below SDK 23 (M) there are no runtime permissions, so the key is recorded as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", storagePermissionHelper.getChecker().hasPermissionsGranted(this));
        else
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", true);
    }

    @Override
    protected void onDestroy() {
        // The loader is released and the field cleared, so no delayed callback can reuse a
        // destroyed loader.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads are paused and resumed only when AppUtils.canShowAds allows them.
        if (AppUtils.canShowAds(this)) {
            InterstitialManager.Companion.getInstance().pauseAd();
            AdController.Companion.getInstance().pauseAd();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        storagePermissionHelper.onPostResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        storagePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(this, "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", storagePermissionHelper.getChecker().hasPermissionsGranted(this));
        else
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", true);

        if (AppUtils.canShowAds(this)) {
            InterstitialManager.Companion.getInstance().resumeAd(getApplicationContext());
            AdController.Companion.getInstance().resumeAd(getApplicationContext());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onItemSelected(MediaModel item) {
        if (isInSelectionMode) {
            // The item is appended as it is and the list re-posted, so the fragments see the new
            // selection.
            ArrayList<MediaModel> oldItems = (ArrayList<MediaModel>) itemsLiveData.getValue();
            if (oldItems == null) oldItems = new ArrayList<>();
            oldItems.add(item);
            itemsLiveData.postValue(oldItems);
        }
        else {
            // Outside selection mode, a tap opens the file in an external viewer.
            openOutput(item);
        }
    }

    @Override
    public boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public boolean isInSelectionModeNow() {
        return isInSelectionMode;
    }

    @Override
    public MediaType getMediaType() {
        return null;
    }

    @Override
    public boolean onItemMenuClicked(MediaModel item, MenuItem menuItem) {
        // A menu action on one item wraps it in a one-item list, so it reuses the same delete and
        // share paths as a multi-selection.
        ArrayList<MediaModel> selectedItems = new ArrayList<>();
        selectedItems.add(item);
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_delete) {
            confirmDelete(selectedItems);
            return true;
        } else if (itemId == R.id.action_play) {
            openOutput(item);
            return true;
        } else if (itemId == R.id.action_share) {
            shareOutputs(selectedItems);
            return true;
        } else {
            // Returning false for other menu ids lets the caller handle them.
            return false;
        }
    }

    @Override
    public void onSettingsClicked() {
        if (storagePermissionHelper != null) {
            storagePermissionHelper.openSettings(this);
        }
    }

    @Override
    protected LinearLayout createAdHolder() {
        // Makes the remove-ad button visible and returns the bottom holder. It must run after
        // setContentView, since it finds views in the layout.
        setupRemoveAdButton(View.VISIBLE);
        return findViewById(R.id.ad_holder_bottom);
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public void onNoOp() {

    }

    @Override
    public void addItems(List<? extends MediaModel> items) {
        ArrayList<MediaModel> oldItems = (ArrayList<MediaModel>) itemsLiveData.getValue();
        if (oldItems == null) oldItems = new ArrayList<>();
        // Removing before adding keeps the selection free of duplicates by equals. With [A, B]
        // selected and [B, C] added, the result is [A, B, C], with B moved to sit before C.
        oldItems.removeAll(items);
        oldItems.addAll(items);
        itemsLiveData.postValue(oldItems);
    }

}
