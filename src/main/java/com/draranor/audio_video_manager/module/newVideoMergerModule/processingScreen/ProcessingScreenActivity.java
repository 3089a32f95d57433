/*
 * Hosts the processing screen and hands almost all of its work to a presenter. On creation it tags
 * crash reports, builds a view and a presenter from the screen component, attaches the view and
 * shows its root. After that, lifecycle, result and saved-state callbacks call the superclass
 * first and then the presenter method of the same name. Back presses go only to the presenter.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;

import app.processing2.ProcessingScreenPresenter;
import processing.ProcessingScreenView;

public class ProcessingScreenActivity extends BaseProcessingActivity {

    private ProcessingScreenView view;
    private ProcessingScreenPresenter presenter;

    /**
     * The crash-reporting key is set before any view work, so a failure while building the screen
     * is already tagged with this screen's name.
     */
    private void initScreen() {
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "ProgressActivity");
        view = getScreenComponent().createToolAdapter().createProcessingScreenView(this, null);
        presenter = getScreenComponent().createMainPresenter();
        presenter.attachScreen(view);
        setContentView(view.getRootView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so the default back handling, which finishes the activity,
        // never runs; leaving the screen is up to the presenter.
        presenter.onBackPressed();
    }

    /**
     * initScreen must run before presenter.onCreate, because the presenter field is null until
     * initScreen assigns it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreen();
        presenter.onCreate();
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
    protected void onProcessingReady() {

    }

    /**
     * Android calls this after onCreate, so the presenter built there already exists when
     * restoreState is called.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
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
