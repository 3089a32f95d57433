/*
 * Hosts the progress screen for a single processing run. It inflates a ProgressScreen, gets a
 * ProcessScreenPresenter from ComponentProvider, attaches the screen as its view and forwards
 * every lifecycle event and activity result to that presenter. A banner ad is hidden when a
 * purchase is recorded or the user is not on the free plan; otherwise it is loaded after a short
 * delay. The presenter reports back through onDone and onStateChanged, and onStateChanged always
 * ends the activity.
 */
package com.draranor.audio_video_manager.single_processing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.AdLoader;

import ads.AdInitializer;

import app.provider.ComponentProvider;

import setup.ContextSetup;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

public class ProgressActivity extends AppCompatActivity implements ProcessScreenPresenter.ProcessingScreen {

    /**
     * Posts the delayed ad load; its queue is cleared in onDestroy.
     */
    private Handler mainHandler;
    /**
     * Replaced on each loadBannerAd call and destroyed with the activity.
     */
    private AdLoader adLoader;
    private ProgressScreen progressScreen;

    ProcessScreenPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(asContext(), "ProgressActivity");
        FirebaseCrashlytics.getInstance().setCustomKey(
                "CURRENT_ACTIVITY", "ProgressActivity");

        ContextSetup.apply(getBaseContext());
        initAds();

        // keep screen on
        AppUtils.setKeepScreenOn(this, true);

        progressScreen = new ProgressScreen(getLayoutInflater());

        ComponentProvider componentProvider = new ComponentProvider(getApplicationContext());

        presenter = componentProvider.getMergeProcessor();
        presenter.attachView(progressScreen);

        if (AppUtils.isPurchased(this) || AppUtils.isAdRemoverPurchased(this)) {
            progressScreen.setAdVisibility(View.GONE);
            progressScreen.setDialogTitleVisibility(View.VISIBLE);
        }

        setContentView(progressScreen.getRootView());
        presenter.onResumeProcessing();
        // Must be created before loadBannerAd, because showAdsIfFree posts through getHandler()
        // and would throw on a null handler.
        mainHandler = new Handler();
        // The banner is set up after setContentView, so the ad container already belongs to the
        // displayed layout.
        loadBannerAd();
        presenter.initialize();
    }

    private void initAds() {
        AdInitializer.Companion.initialize(this);
    }

    private Context asContext() {
        return this;
    }

    private Handler getHandler() {
        return mainHandler;
    }

    private void loadBannerAd() {
        // An earlier loader is destroyed first, so two loaders never fill the same container.
        if(adLoader!=null) {
            adLoader.destroy();
        }

        adLoader = new AdLoader(asContext(), (LinearLayout) progressScreen.getAdContainer(), this);
        showAdsIfFree((LinearLayout) progressScreen.getAdContainer());
    }
    /**
     * The user type is checked when the runnable runs, 100 ms after posting, not when it is
     * posted. Any exception from the check or the load is printed and swallowed, so a failed ad
     * never stops the screen.
     */
    public void showAdsIfFree(LinearLayout ads) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (User.current.getType() == User.Type.FREE) {
                        adLoader.loadAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // back navigation is blocked on this screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (mainHandler != null) {
            // Drops a pending ad runnable, so it cannot call loadAd after the loader below is
            // destroyed.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detach and attach are paired in onPause and onResume, so the presenter only holds this
        // screen while it is in the foreground.
        presenter.detachScreen(this);
        presenter.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.restoreDeepLinkState(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(asContext(), "ProgressActivity");
        presenter.attachScreen(this);
        presenter.onResume();

        // users who are not on the free plan see no ads
        if (User.current.getType() != User.Type.FREE) {
            progressScreen.setAdVisibility(View.GONE);
            progressScreen.setDialogTitleVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending presenter updates stop once the activity is no longer visible.
        presenter.stopPendingUpdates();

    }

    @Override
    public void onDone() {
        // Cancels the notification posted under id 222 and turns off the keep-screen-on flag set
        // in onCreate.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(222);
        AppUtils.setKeepScreenOn(this, false);
    }

    @Override
    public void onStateChanged(boolean isProcessingError, boolean goToHome) {
        // Only one branch applies. goToHome returns to OptionSelectorActivity with CLEAR_TOP.
        // Without a free trial, a new OptionSelectorActivity is started. With a free trial, an
        // error only sets the theme flag. For example, (false, false) with hasFreeTrial true just
        // finishes.
        Intent intent = null;

        if (goToHome) {
            // start option selector activity
            intent = new Intent(this, OptionSelectorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (!AppConfig.hasFreeTrial) {
            intent = new Intent(this, OptionSelectorActivity.class);
            startActivity(intent);

        } else if (isProcessingError) {
            AppConfig.isDarkTheme = true;

        }

        finish();
    }
}
