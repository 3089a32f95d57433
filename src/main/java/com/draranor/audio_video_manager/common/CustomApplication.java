/*
 * Process-wide startup. onCreate initializes Firebase, turns on crash and analytics collection,
 * and builds the UseCaseProvider that activities fetch through getComponent. It then resolves
 * storage paths, sets User.currentType from the purchase state, computes the rating flag, connects
 * billing, sets up messaging and purchase logging, and sends pending bug reports.
 */
package com.draranor.audio_video_manager.common;

import android.app.Application;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.draranor.audio_video_manager._enum.User;

import ads.interstitial.RemoteConfig;

import app.analytics2.PurchaseEventLogger;
import app.media.SafPaths;
import app.processing.UseCaseProvider;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import billing.PurchaseManager;
import report.BugReporter;

import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends Application {

    /**
     * Null until onCreate runs; BaseProcessingActivity.getScreenComponent reads it.
     */
    private UseCaseProvider component;
    /**
     * Created lazily by getMainHandler on the looper of its first caller's thread.
     */
    public static Handler mainHandler;

    /**
     * Resets the saved custom output directory unless a persisted URI permission
     * still covers it and storage access is available.
     */
    private void clearStaleUriPermissions() {
        try {
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
            ArrayList<String> validUriStrings = new ArrayList<>();
            // With no persisted permissions at all, control falls through and the saved directory
            // is cleared.
            if (!permissions.isEmpty()) {
                for (int i = 0; i < permissions.size(); i++) {
                    validUriStrings.add(permissions.get(i).getUri().toString());
                }
                String currentDir = AppPreferences.getCustomOutputDir(this);
                if (!validUriStrings.isEmpty() && validUriStrings.contains(currentDir)
                        && AppUtils.hasStorageAccess(this)) {
                    return; // Current directory is still valid
                }
            }
            // Reached whenever the saved directory is missing from the grants or storage access is
            // gone.
            AppPreferences.setCustomOutputDir(this, "");
        } catch (Exception ignored) {
        }
    }

    private void checkVersionFlag() {
        // Both operands of & are always evaluated. The result is true only when the emergency flag
        // is set and the stored target exceeds 2000253; for example, a stored 2000254 with the
        // flag set gives true, while a missing target returns the default and gives false.
        AppConfig.showRating = AppPreferences.getBooleanPreference(getApplicationContext(), RemoteConfig.needEmergencyUpdateKey, false) & AppPreferences.getIntPreference(getApplicationContext(), RemoteConfig.targetVersionKey, 2000253) > 2000253L;

    }

    private void initStoragePaths() {
        String rootUriStr = AppPreferences.getSafAppDirUri(getApplicationContext());

        // A saved SAF directory takes precedence; otherwise the Movies location is used.
        if (rootUriStr != null && !rootUriStr.isEmpty()) {
            AppConfig.storageRootUri = Uri.parse(rootUriStr);
        } else {
            AppConfig.storageRootUri = AppUtils.getMoviesUri(getApplicationContext());
        }

        // The internal files directory is set before initPaths runs.
        AppConfig.storageRoot = getApplicationContext().getFilesDir().getAbsolutePath();
        AppUtils.initPaths();
        clearStaleUriPermissions();
    }

    private void initUserType() {
        // Subscription outranks ad removal, and FREE is used only when neither purchase is found.
        if (AppUtils.isPurchased(getApplicationContext())) {
            User.currentType.setValue(User.Type.SUBSCRIBED);
        } else if (AppUtils.isAdRemoverPurchased(getApplicationContext())) {
            User.currentType.setValue(User.Type.AD_FREE);
        } else {
            User.currentType.setValue(User.Type.FREE);
        }
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    private void initBilling() {
        PurchaseManager.getInstance().connect(this, false);
    }

    private void enableCrashlyticsAndAnalytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
    }

    /**
     * Any failure here is only logged, so startup continues.
     */
    private void initNotifications() {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            PurchaseEventLogger.initAnalytics(this);
            PurchaseEventLogger.logAll();
            Log.d("NotificationService", "Initialized");
        } catch (Exception e) {
            Log.d("NotificationService", "onCreate: " + e.getMessage());
        }
    }

    public UseCaseProvider getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        enableCrashlyticsAndAnalytics();

        component = new UseCaseProvider();
        initStoragePaths();
        initUserType();
        checkVersionFlag();
        initBilling();
        initNotifications();

        BugReporter.getInstance().sendPendingReports(getApplicationContext());

        // Initialize SafPaths with application context
        SafPaths.setAppContext(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Reverses the true value that BaseProcessingActivity.onCreate sets.
        AppConfig.hasFreeTrial = false;
    }
}
