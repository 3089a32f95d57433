/*
 * Hosts the video merge screen and hands its work to a controller. On creation it logs
 * crash-report keys, gets a merge screen view and a controller from the screen component, binds
 * them, passes in the saved state and intent extras, and shows the view's root. Most lifecycle
 * callbacks, activity and permission results, and back presses go to the controller after the
 * superclass runs, so screen state lives in the controller. Merge-type changes from the presenter
 * listener go straight to the controller too.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;

import app.merger.ui.MergeScreenView;
import app.merger.ui.VideoMergerScreenController;

import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import merger.MergeTypePresenter;

public class VideoMergerScreenActivity extends BaseProcessingActivity
        implements MergeTypePresenter.MergeListener {


    private MergeScreenView screen;
    private VideoMergerScreenController presenter;

    /**
     * Sets crash-report keys for the screen name and the subscription and ad-free status, and logs
     * whether the activity is being restored, which is when the bundle is non-null.
     */
    private void logScreenState(Bundle bundle) {
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoMergeActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", AppUtils.isPurchased(this));
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", AppUtils.isAdRemoverPurchased(this));
        FirebaseCrashlytics.getInstance().log("VideoMergeActivity onCreate() savedInstanceState isNull? " + (bundle == null));
    }


    @Override
    public void onMergeTypeChanged(MergeType mergeType) {
        presenter.onMergeTypeSelected(mergeType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onProcessingReady() {

    }

    @Override
    public void onDialogClosed() {

    }

    @Override
    public void onBackPressed() {
        // The controller handles back presses alone: super is not called, so the activity does not
        // finish here by itself.
        presenter.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoMergeActivity");
        logScreenState(savedInstanceState);
        screen = getScreenComponent().createToolAdapter().createMergeScreenView(this, null);
        presenter = getScreenComponent().createMergeController();
        // The view is bound before the controller's onCreate, so it is already attached when the
        // controller gets the saved state and extras.
        presenter.bindView(screen);
        presenter.onCreate(savedInstanceState, getIntent().getExtras());
        // The content view is set only after the controller has been created and initialised.
        setContentView(screen.getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }
}
