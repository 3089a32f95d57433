/*
 * Static helpers for the app: dialogs, intents to other apps and the store, ad and purchase
 * entitlement checks, output file creation, deletion and sharing, and time, size and name
 * formatting. Entitlements and counters live in the default SharedPreferences, and many thresholds
 * come from RemoteConfigManager. Several dialogs store themselves in the shared currentDialog
 * field, and their buttons dismiss whatever that field holds. Most dialogs are shown only when
 * canShowDialog accepts the context. The rate-us timing uses a counter: initTrialCounter loads
 * AppConfig.pendingCount, recordStartTime and a finished review copy it into the rate-us counter,
 * and shouldShowAd compares the two. The pre-purchase dialog passes its state to
 * PrePurchaseDialogListener, whose click listeners call back into showPurchase and shareApp.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.model.NamedUri;
import com.draranor.audio_video_manager.model.StorageLocation2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.about.AboutFragment;
import ads.interstitial.RemoteConfigManager;
import app.faq.FaqFragment;
import app.feedback.FeedbackDialog;
import files.AudioModel;
import files.DocumentFilter;
import files.VideoModel;
import app.mediapicker.MediaStoreSource;
import app.notification.ConfirmCallback;
import notification.ConfirmDialogCallback;
import app.outputmedia.OutputMediaByParamsUseCase;
import app.outputmedia.OutputMediaDetailUseCase;
import app.purchase.InAppPurchaseFragment;
import app.purchase.YearEndPurchaseFragment;
import result.Result;
import selection.RewardCallback;
import app.settings.SettingsFragment;
import app.settings.StorageAdapter;
import ads.tracking.PurchaseScreenAnalytics;
import ui.FileOpener;
import update.ForceUpdateFragment;

/**
 * Every member is static, so the class carries no per-instance state.
 */
public class AppUtils extends AppPreferences {
    /**
     * Also serves as the FileProvider authority in getUriForFile and getMoviesUri, so it must
     * match the authority the provider is registered under.
     */
    public static String packageName = "com.draranor.video_isfresh27";
    /**
     * Last dialog created by the methods that assign it. Their button handlers dismiss this
     * reference rather than their own dialog, so if a newer dialog has replaced it, the newer one
     * is closed.
     */
    private static AlertDialog currentDialog;
    /**
     * Set by markDialogPending and cleared about a second later by resetDialogPendingTask. It is
     * read through isDialogPending.
     */
    private static boolean dialogPending;

    /**
     * A null text falls back to the please_wait string. The dialog cannot be cancelled by the
     * user, so the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context, String text) {
        ProgressDialog progressDialog = new ProgressDialog(context, 2);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(text != null ? text : context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Non-cancelable notice with a confirm button and a checkbox. The dialog is stored in
     * currentDialog, which the confirm button then dismisses.
     */
    public static void showAudioSyncIssueDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.audio_sync_issue_dialog, null, false);
        final Button pos_btn = (Button) view.findViewById(R.id.pos_btn);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        pos_btn.setSelected(true);
        pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the opposite of the box's state, so a ticked box saves false for the
                // fast-mode dialog preference and unticking saves true again.
                AppPreferences.setFastModeDialog(context, !checkBox.isChecked());
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        currentDialog = builder.create();
        // The dialog is built even when the context is finishing, but it is shown only when
        // canShowDialog allows it.
        if (canShowDialog(context, null))
            currentDialog.show();
    }

    /**
     * Clears dialogPending. markDialogPending posts it on the main handler.
     */
    private static final Runnable resetDialogPendingTask = new Runnable() {
        @Override
        public void run() {
            setDialogPending(false);
        }
    };

    /**
     * Each call sets the flag and posts another one-second reset. The flag therefore drops about
     * 1000 ms after a call.
     */
    public static synchronized void markDialogPending() {
        dialogPending = true;
        CustomApplication.getMainHandler().postDelayed(resetDialogPendingTask, 1000L);
    }

    /**
     * Warning dialog with Cancel and Confirm. Cancel only closes it, and Confirm calls
     * callback.onConfirm without a null check, so callback must be non-null. fragmentContext adds
     * the fragment state checks in canShowDialog.
     */
    public static void showConfirmDialog(Context context, Fragment fragmentContext, String text, String msg, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setIcon(R.drawable.ic_warning_yellow_24dp);
        builder.setTitle(text);
        builder.setMessage(msg);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        AlertDialog dialog = builder.create();
        currentDialog = dialog;
        // The soft input mode is requested before show. A missing window is only printed, and the
        // dialog still goes on to the show check.
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (canShowDialog(context, fragmentContext))
            currentDialog.show();
    }

    /**
     * Package-private accessor that the click handlers in this file use to dismiss the current
     * dialog.
     */
    static AlertDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * True when the path starts with any of the four AppConfig roots (storage root, movies, music,
     * downloads). A null path gives false. runBatchProcess uses this to choose between file
     * deletion and document deletion.
     */
    public static boolean isInternalPath(String path) {
        if (path == null)
            return false;
        if (path.startsWith(AppConfig.storageRoot) || path.startsWith(AppConfig.moviesDirPath) || path.startsWith(AppConfig.musicDirPath) || path.startsWith(AppConfig.downloadsDirPath)) {
            return true;
        } else
            return false;
    }

    /**
     * Unlike showConfirmDialog, a null callback is allowed, and both buttons report back. This
     * dialog is not stored in currentDialog and is shown without the canShowDialog check.
     */
    public static void showConfirmDialogWithCallbacks(Context context, String text, String message, final ConfirmDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_warning_yellow);
        builder.setTitle(text);
        builder.setMessage(message);
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        Dialog dialog = builder.create();
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Called from resetDialogPendingTask on the main thread.
     */
    static void setDialogPending(boolean dialogPending) {
        AppUtils.dialogPending = dialogPending;
    }

    /**
     * The preference holds the time of the last rewarded-ad view, with 0 when none is stored.
     * Example: viewed at t = 1000, now t = 5000, and a duration of 10000 gives elapsed 4000 <
     * 10000, so true. With nothing stored, the elapsed time equals the current epoch millis, which
     * normally exceeds the duration.
     */
    public static boolean hasRewardedAdFree(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRewardedAdView = sharedPreferences.getLong("rewarded_ad_free", 0L);
        long elapsedTime = System.currentTimeMillis() - lastRewardedAdView;
        if (elapsedTime < AppConfig.rewardedAdFreeDuration) {
            return true;
        }
        return false;
    }

    /**
     * NEW_TASK lets a non-activity context start the viewer. A missing handler and a
     * SecurityException each show their own error dialog.
     */
    public static void openFacebookGroup(Context context) {
        Uri uri = Uri.parse("https://community.example/groups/video-editor/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
        } catch (SecurityException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.something_went_wrong), false, null);
        }
    }

    /**
     * Thin wrapper that the background thread in runBatch calls.
     */
    static void processBatch(Context context, final BatchProcess batchProcess, final FileUtils.StatusCallback listener) {
        runBatchProcess(context, batchProcess, listener);
    }

    /**
     * Any failure, including a missing service or a null token, is silently ignored.
     */
    public static void hideKeyboard(Activity activity, IBinder iBinder) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(iBinder, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Logs an analytics event and picks the target page according to isConverterBuild. It then
     * opens the page with the same error handling as the other link openers.
     */
    public static void openIosAppPage(Context context) {
        Uri uri;
        Bundle bundle = new Bundle();
        if (isConverterBuild(context)) {
            FirebaseAnalytics.getInstance(context).logEvent("refer_ios_video_converter", bundle);
            uri = Uri.parse("https://apps.example/app/video-converter");
        } else {
            FirebaseAnalytics.getInstance(context).logEvent("refer_ios_audio_cutter", bundle);
            uri = Uri.parse("https://apps.example/app/audio-cutter");
        }


        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
        } catch (SecurityException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.something_went_wrong), false, null);
        }
    }

    /**
     * The extension passed on keeps its dot: "clip.mp4" gives ".mp4". A path with no dot passes
     * the whole path. A null path throws.
     */
    public static void openFile(Context context, String path) {
        String ENDING = "";
        int ENDING_LENGTH = 0;
        ENDING_LENGTH = path.lastIndexOf(".");
        if (ENDING_LENGTH < 0) {
            ENDING_LENGTH = 0;
        }
        ENDING = path.substring(ENDING_LENGTH);
        FileOpener fileOpener = new FileOpener(AppUtils.getMimeTypeForExtension(ENDING));
        fileOpener.open(context, path);
    }

    /**
     * Reads the flag that setAdFree writes. It defaults to false.
     */
    public static boolean isAdRemoverPurchased(Context context) {
        return getPreferences(context).getBoolean(AppConfig.adFreeStatusKey, false);
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page if no app
     * handles it. A SecurityException on the first attempt shows an error dialog instead of trying
     * the fallback.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException error) {
                showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
            }
        } catch (SecurityException e1) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.something_went_wrong), false, null);
        }
    }

    /**
     * Subscribers and unlimited-processing builds always pass. Otherwise the processed count plus
     * skipped items must not exceed the remote limit plus AppConfig.getActiveAudioJobs(). Example:
     * 3 processed + 1 skipped = 4 <= 5 + 0, so true, while 5 + 1 = 6 > 5, so false.
     */
    public static boolean canProcessMore(Context mContext, int batchSkippedItemsCount) {
        boolean canProcess = false;

        if (User.INSTANCE.getType() == User.Type.SUBSCRIBED)
            canProcess = true;
        else if (AppConfig.unlimitedProcessing) {
            canProcess = true;
        } else if (BatchProcessor.getInstance().getProcessCount() +
                batchSkippedItemsCount <= (RemoteConfigManager.getInstance().
                getMaxAllowedBatchProcess(mContext) + AppConfig.getActiveAudioJobs()))
            canProcess = true;

        return canProcess;
    }

    /**
     * Exact, case-sensitive match against the four ad-remover product ids. A null id throws
     * NullPointerException.
     */
    public static boolean isAdRemoverProduct(String id) {
        boolean isAdRemoverProduct;
        isAdRemoverProduct = (id.equals("com.draranor.video_isfresh27_ad_remover_for_one_month") ||
                id.equals("com.draranor.video_isfresh27_ad_remover_only_for_one_year") ||
                id.equals("com.draranor.video_isfresh27_ad_remover_only_for_lifetime") ||
                id.equals("com.draranor.video_isfresh27_ad_remover_for_six_months")) ? true : false;

        return isAdRemoverProduct;
    }

    /**
     * Logs whether the target package is installed, then either launches it or opens its store
     * page with this app's package as the referrer. Analytics failures are swallowed so they never
     * block navigation.
     */
    public static void openAppOrStore(Context context, String productPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString("user_clicked_for", productPackageName);
        if (isPackageInstalled(context, productPackageName)) {
            try {
                bundle.putString("USER_STATE", "installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
            } catch (Exception e) {
            }
            launchPackage(context, productPackageName);
        } else {
            try {
                bundle.putString("USER_STATE", "not_installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
            } catch (Exception e) {
            }

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + productPackageName + "&referrer=utm_source%3D" + context.getApplicationContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                context.startActivity(intent);

            } catch (SecurityException e) {
                showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.something_went_wrong), false, null);
            } catch (ActivityNotFoundException e) {
                showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
            }
        }
    }

    /**
     * Decides whether the rating prompt is due. The call name is unrelated to ads.
     */
    public static boolean shouldShowAd(Context context) {

        // The current pendingCount is persisted before the comparison.
        AppPreferences.setCounterAsync(context, AppConfig.pendingCount);

        long currentCount = AppPreferences.getRateUsCounter(context);

        // Counts since the last recordStartTime or completed review. Example: pendingCount 12 and
        // a stored counter of 7 give a diff of 5.
        long diff = AppConfig.pendingCount - currentCount;

        long rateUsDiff = RemoteConfigManager.getInstance().getRateUsFrequency(context);
        int feedbackStatusKey = AppPreferences.getFeedbackKeyStatus(context);

        // FeedbackCallback.submit stores this same constant, which getDeviceInfo prints as the
        // version code. Once feedback has been given, the after-feedback frequency replaces the
        // normal one.
        if (feedbackStatusKey >= 2000253) {
            rateUsDiff = RemoteConfigManager.getInstance().getRateFrequencyAfterFeedback(context);
        }

        // A network connection, a large enough diff and no prior rate-us status must all hold. The
        // remote flag then makes the final call. Example: a diff of 5 against a frequency of 5
        // passes.
        if (NetworkUtils.isNetworkAvailable(context) && (diff >= rateUsDiff) && !AppPreferences.isRateUsStatus(context)) {
            if (RemoteConfigManager.getInstance().getCanShowNewRatingDialog(context)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * VIDEO_TO_AUDIO counts as audio because its output is audio. This decides the MIME type in
     * createOutputFile and the media table used in deletion.
     */
    public static boolean isAudioProcessor(ProcessorsFactory.ProcessorType type) {
        switch (type) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_MERGER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return true;
            default:
                return false;
        }
    }

    /**
     * A failed analytics event is ignored. Every launch failure other than a missing handler shows
     * the generic error.
     */
    public static void openDeveloperPage(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("user_clicked_for", "more from us");

        try {
            FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
        } catch (Exception e) {
        }

        Uri uri = Uri.parse("http://play.google.com/store/search?q=pub:Example Studio");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
        } catch (Exception e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.something_went_wrong), false, null);

        }
    }

    /**
     * Returns the flag that the checkbox in showResolutionWarning writes.
     */
    public static boolean isAllowed(Context context) {
        return AppPreferences.isResolutionIncreaseWarning(context);
    }

    public static boolean isDialogPending() {
        return dialogPending;
    }

    /**
     * commit writes synchronously, so isAdRemoverPurchased sees the new value right after the
     * call.
     */
    public static void setAdFree(Context context, boolean isAdFree) {
        getPreferences(context).edit().putBoolean(AppConfig.adFreeStatusKey, isAdFree).commit();
    }

    /**
     * Defaults to true. showPrePurchaseDialog uses it to choose between the free-trial label and
     * the purchase label, and PurchaseClickListener uses it to pick purchase type 1 or 2.
     */
    public static boolean isAutoCheckEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConfig.trialStatusKey, true);
    }

    /**
     * A finishing or destroyed activity blocks dialogs. A null context gives false, because
     * instanceof is false for null and the null check follows. With a fragment, it must be added,
     * not removing, not detached and not past onSaveInstanceState. A non-activity context with no
     * fragment passes.
     */
    public static boolean canShowDialog(Context context, Fragment fragmentContext) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing())
                return false;
            if (activity.isDestroyed())
                return false;
        }

        if (context == null)
            return false;

        if (fragmentContext != null)
            return fragmentContext.isAdded() && !fragmentContext.isRemoving() && !fragmentContext.isDetached() && !fragmentContext.isStateSaved();
        else
            return true;
    }

    /**
     * Writes the flag that isAutoCheckEnabled reads, synchronously.
     */
    public static void setAutoCheckEnabled(Context context, boolean isTrial) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConfig.trialStatusKey, isTrial).commit();
    }

    /**
     * Blank lines come first so the user types above the device block.
     */
    public static void sendFeedback(Context context) {
        String body = "\n\n\n" + getDeviceInfo();
        sendEmail(context, body);
    }

    /**
     * True when the app-name string equals "Video Converter", ignoring case. openIosAppPage uses
     * it to choose its analytics event and page.
     */
    private static boolean isConverterBuild(Context context) {
        return context.getResources().getString(com.arthenica.ffmpegkit.R.string.app_name).equalsIgnoreCase("Video Converter");
    }

    /**
     * Must run before shouldShowAd or recordStartTime, because both read AppConfig.pendingCount.
     */
    public static void initTrialCounter(Context context) {
        AppConfig.pendingCount = AppPreferences.getCounter(context);
    }

    /**
     * The subject is formatted with the app name and the build's version code. The address comes
     * from remote config. Any failure, including no email app, is printed and reported with a long
     * toast.
     */
    public static void sendEmail(Context context, String body) {
        try {
            String emailAddress = RemoteConfigManager.getInstance().getSupportEmail(context);
            String subject = String.format(Locale.US, context.getString(R.string.feedback_email_sub_format), context.getString(com.arthenica.ffmpegkit.R.string.app_name), Integer.valueOf(2000253));
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:" + emailAddress + "?subject=" + subject + "&body=" + body));
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, context.getResources().getString(R.string.no_email_client_found), Toast.LENGTH_LONG);
        }
    }

    /**
     * Ads are suppressed by a subscription, an active rewarded ad-free window or a purchased ad
     * remover.
     */
    public static boolean canShowAds(Context context) {
        if (isPurchased(context) || AppUtils.isAdRemoverPurchased(context)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shares lifetimeAdFreeStatusKey with isRateDialogShown. Writes are synchronous.
     */
    public static void setRateDialogShown(Context mContext, boolean isShown) {
        getPreferences(mContext).edit().putBoolean(AppConfig.lifetimeAdFreeStatusKey, isShown).commit();
    }

    /**
     * Delegates to showPrePurchaseDialog.
     */
    public static void showPurchaseDialog(AppCompatActivity activity, String text, boolean showWatchAd, boolean isQualityDialog, boolean canShowShareRewardDialog, String dialogTitle, String id, RewardCallback callback) {
        showPrePurchaseDialog(activity, text, showWatchAd, isQualityDialog, canShowShareRewardDialog, dialogTitle, id, callback);
    }

    /**
     * GET_ACTIVITIES is only a lookup flag here. Any package known to the package manager yields
     * true.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares lifetimeStatusKey with isPromoShown.
     */
    public static void setUpgradeSeen(Context mContext, boolean isSeen) {
        getPreferences(mContext).edit().putBoolean(AppConfig.lifetimeStatusKey, isSeen).commit();
    }

    /**
     * Deletes a batch job's output: an internal path is removed as a file together with its media
     * entry, and any other output is deleted through its document tree URI. The listener, if
     * present, hears the result once.
     */
    private static void runBatchProcess(Context context, BatchProcess process, final FileUtils.StatusCallback listener) {
        try {
            if (isInternalPath(process.getProcessingInfo().getOutputFilePath())) {
                FileUtils.deleteFileAndMedia(context, process.getProcessingInfo().getOutputFilePath(), isAudioProcessor(process.getProcessorType()));
            } else {
                DocumentFile node = DocumentFile.fromTreeUri(context, process.getProcessingInfo().getOutputFileUri());
                if (node != null)
                    node.delete();
            }
        } catch (Exception e) {
            // Returning here keeps the success callback at the end from also running.
            if (listener != null)
                listener.onResult(false, e);
            return;
        } catch (Throwable t) {
            // errors are reported as finished before they propagate
            if (listener != null)
                listener.onResult(true, null);
            throw t;
        }
        if (listener != null)
            listener.onResult(true, null);
    }

    /**
     * Reads the key written by setRateDialogShown, defaulting to false.
     */
    public static boolean isRateDialogShown(Context mContext) {
        return getPreferences(mContext).getBoolean(AppConfig.lifetimeAdFreeStatusKey, false);
    }

    /**
     * The star-rating dialog with its reasons; low ratings go to the feedback form and high ones
     * to the store page. After a finished job the rate-us counter starts over, so the next prompt
     * waits a full interval.
     */
    public static void showRateUsDialog(FragmentActivity activity, boolean afterProcess) {
        if (afterProcess) {
            recordStartTime(activity);
        }
        if (!canShowDialog(activity, null)) {
            return;
        }
        // The remote-config threshold is truncated to int before the dialog uses it.
        new FeedbackDialog(activity)
                .setCallbacks(new FeedbackCallback(activity))
                .setMinRatingForPlay((int) RemoteConfigManager.getInstance().getMinRatingForEnablePlay(activity))
                .show();
    }

    /**
     * Adds a finished output to the media store so that gallery and music apps list it.
     */
    public static void scanFile(Context context, String path) {
        // No MIME types and no completion callback are passed, so the scan runs asynchronously and
        // its outcome is not observed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Copies pendingCount into the rate-us counter, so the diff in shouldShowAd restarts from 0.
     */
    public static void recordStartTime(Context context) {
        AppPreferences.setRateUsCounter(context, AppConfig.pendingCount);
    }

    /**
     * When runInBGThread is true, the listener is called on the "DelBatchProcess" worker thread,
     * not the caller's thread, and callers that touch views must post back.
     */
    public static void runBatch(final Context context, final BatchProcess process, boolean runInBGThread, final FileUtils.StatusCallback listener) {
        if (runInBGThread) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    processBatch(context, process, listener);
                }
            });
            thread.setName("DelBatchProcess");
            thread.start();
        } else {
            runBatchProcess(context, process, listener);
        }
    }

    /**
     * Exact match against the six lifetime product ids. A null id throws.
     */
    public static boolean isLifetimeProduct(String productId) {
        return (
                productId.equals("com.draranor.video_isfresh27_ad_remover_for_lifetime") ||
                        productId.equals("com.draranor.video_isfresh27_lifetime_product_for_ad_free") ||
                        productId.equals("com.draranor.video_isfresh27_special_price_for_lifetime") ||
                        productId.equals("lifetime_sale_product_1") ||
                        productId.equals("lifetime_sale_product_2") ||
                        productId.equals("lifetime_sale_product_3"));
    }

    /**
     * storageRoot must be set before this runs. cacheDir has to be assigned before the values
     * derived from it, and createAppDirs runs last so it sees every path. With a root of "/r",
     * tempDir becomes "/r/temp/".
     */
    public static void initPaths() {
        AppConfig.tempDir = AppConfig.storageRoot + File.separator + "temp/";
        AppConfig.cacheDir = AppConfig.storageRoot + File.separator + "cache/";
        AppConfig.cacheTempDir = AppConfig.cacheDir + "temp/";
        AppConfig.processingInfoFile = AppConfig.cacheDir + "processingInfoTracker" + ".json";
        AppConfig.mediaInfoFile = AppConfig.cacheDir + "media_info" + ".json";
        AppConfig.mergeProcessFile = AppConfig.cacheDir + "merge_process" + ".json";
        AppConfig.batchProcessorFile = AppConfig.cacheDir + "batch_processor" + ".json";
        AppConfig.storageRootPrefix = AppConfig.storageRoot + File.separator;
        AppConfig.storageRootPrefixAlt = AppConfig.storageRoot + File.separator;

        FileUtils.createAppDirs();
    }

    /**
     * A null or missing path is ignored, and the boolean result of delete is discarded.
     */
    public static void deleteFile(String pathName) {
        if (pathName != null) {
            File file = new File(pathName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Reads the key that setUpgradeSeen writes.
     */
    public static boolean isPromoShown(Context mContext) {
        return getPreferences(mContext).getBoolean(AppConfig.lifetimeStatusKey, false);
    }

    /**
     * Writes the flag that isPurchased checks first.
     */
    public static void setSubscriptionStatus(Context mContext, boolean isSubscribed) {
        getPreferences(mContext).edit().putBoolean(AppConfig.subscriptionStatusKey, isSubscribed).commit();
    }

    /**
     * All paths are deleted one after another on a single "DeleteFileList" thread. The list is
     * read on that thread, so callers should not modify it after the call.
     */
    public static void deleteFiles(final ArrayList<String> fileList) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileList != null) {
                    for (String file : fileList) {
                        deleteFile(file);
                    }
                }
            }
        });
        thread.setName("DeleteFileList");
        thread.start();

    }

    /**
     * Builds a regex for four characters from uppercase A–F and digits, then "-", then four more,
     * anywhere in the name. Example: "clip_AB12-34CD" matches, while lowercase "ab12-34cd" does
     * not.
     */
    public static boolean isTimestampName(String name) {
        String timeStampPattern = "[ABCDEF" + "0-9" + "]";
        String SEP = "-";
        String format = timeStampPattern + timeStampPattern + timeStampPattern + timeStampPattern;
        String time04d = ".*" + format + SEP + format + ".*";
        if (name != null)
            return name.matches(time04d);
        return false;
    }

    /**
     * Maps "0" and timestamp-like names to the empty string. getOutputPath uses it to hide such
     * folder names.
     */
    public static String filterInvalidName(String name) {
        if ("0".equals(name) || AppUtils.isTimestampName(name))
            return "";
        return name;
    }

    /**
     * Deletes a source media URI on a "DeleteOriginal" thread, choosing a strategy by API level.
     * Each branch reports to the listener at most once and then returns.
     */
    public static void deleteOriginal(final Uri uri, final Activity activity, final FileUtils.StatusCallback listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = activity.getContentResolver();
                try {
                    // Any failure to take the persistable grant is ignored, because every branch
                    // has its own fallback.
                    resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    // ignored
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(uri);
                    try {
                        PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uriList);
                        // The system confirmation result comes back to the activity's
                        // onActivityResult with request code 120. The listener reports true right
                        // after launch, before the user has answered.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 120, null, 0, 0, 0, null);
                        if (listener != null)
                            listener.onResult(true, null);
                        return;
                    } catch (Exception e2) {
                        // Used when the delete request cannot be created or launched.
                        try {
                            DocumentFile doc = DocumentFile.fromSingleUri(activity, uri);
                            doc.delete();
                            if (listener != null)
                                listener.onResult(!doc.exists(), null);
                            return;
                        } catch (Exception e5) {
                            if (listener == null)
                                return;
                            listener.onResult(false, e5);
                            return;
                        }

                    }

                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    try {
                        resolver.delete(uri, null, null);
                        if (listener != null)
                            listener.onResult(true, null);
                        return;
                    } catch (Exception e) {
                        try {
                            DocumentFile doc = DocumentFile.fromSingleUri(activity, uri);
                            doc.delete();
                            if (listener != null)
                                listener.onResult(!doc.exists(), null);
                            return;
                        } catch (Exception e5) {
                            if (listener == null)
                                return;
                            listener.onResult(false, e5);
                            return;
                        }

                    }
                } else {
                    try {
                        resolver.delete(uri, null, null);
                        if (listener != null)
                            listener.onResult(true, null);
                        return;
                    } catch (Exception e) {
                        // Below API 29, the fallback first takes read and write grants separately,
                        // then deletes through DocumentsContract.
                        try {
                            ContentResolver contentResolver = activity.getContentResolver();
                            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            DocumentFile doc = DocumentFile.fromSingleUri(activity, uri);
                            DocumentsContract.deleteDocument(contentResolver, doc.getUri());
                            if (listener != null)
                                listener.onResult(!doc.exists(), null);
                            return;
                        } catch (Exception e5) {
                            if (listener == null)
                                return;
                            listener.onResult(false, e5);
                            return;
                        }
                    }
                }
            }
        });
        thread.setName("DeleteOriginal");
        thread.start();

    }

    /**
     * False when either value is null, including when both are null.
     */
    public static boolean equalsIgnoreCaseSafe(String fromUri, String newOutputFileUri) {
        return fromUri != null && newOutputFileUri != null && fromUri.equalsIgnoreCase(newOutputFileUri);
    }


    /**
     * The result is truncated: 3 dp at density 2.625 is 7.875, which gives 7 px. It uses system
     * display metrics, not an activity's.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Matches only the special-price lifetime id, which isLifetimeProduct also accepts.
     */
    public static boolean isSpecialLifetimeProduct(String productId) {
        return productId.equals("com.draranor.video_isfresh27_special_price_for_lifetime");
    }

    /**
     * A missing handler is silently ignored, with no error dialog.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * A subscription flag or an active rewarded ad-free window counts as purchased. The ad-remover
     * flag is checked separately in canShowAds.
     */
    public static boolean isPurchased(Context context) {
        if (getPreferences(context).getBoolean(AppConfig.subscriptionStatusKey, false)) {
            return true;
        } else if (hasRewardedAdFree(context)) {
            return true;
        }
        return false;
    }



    private static Fragment createAboutFragment() {
        return new AboutFragment();
    }

    /**
     * An empty saved URI gives false at once. Otherwise the tree must resolve and still exist,
     * which fails once the folder is gone.
     */
    public static boolean hasStorageAccess(Context context) {
        String safUri = AppPreferences.getCustomOutputDir(context);
        if (safUri.isEmpty()) return false;
        DocumentFile node = DocumentFile.fromTreeUri(context, Uri.parse(safUri));
        return node != null && node.exists();

    }

    /**
     * Wraps the public Movies directory in a FileProvider URI under the packageName authority.
     */
    public static Uri getMoviesUri(Context context) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        return FileProvider.getUriForFile(context, AppUtils.packageName, new File(path));
    }

    /**
     * Two-button dialog stored in currentDialog. Either button first dismisses currentDialog, then
     * reports join as onStarted and later as onStopped. A null callback only dismisses.
     */
    public static void showJoinUsDialog(Context context, final FileActionListener callback) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.join_us_facebook_layout, null, false);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentDialog().dismiss();
                if (callback == null) {
                    return;
                }
                int viewId = view.getId();
                if (viewId == R.id.join_us) {
                    callback.onStarted();
                } else if (viewId == R.id.later_btn) {
                    callback.onStopped();
                }


            }
        };
        Button laterBtn = (Button) dialogView.findViewById(R.id.later_btn);
        Button joinUsBtn = (Button) dialogView.findViewById(R.id.join_us);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        currentDialog = builder.create();
        if (canShowDialog(context, null))
            currentDialog.show();
        // Listeners are attached after show. This works because they are only read when a button
        // is clicked.
        laterBtn.setOnClickListener(onClickListener);
        joinUsBtn.setOnClickListener(onClickListener);
    }

    /**
     * Builds the plain-text device block that sendFeedback and FeedbackCallback.submit append to
     * feedback.
     */
    public static String getDeviceInfo() {
        String additionalInfo = "Additional Information:\n";
        String brand = "Device Brand: " + Build.BRAND + "\n";
        String model = "Device Model: " + Build.MODEL + "\n";
        String apiVersion = "API Version: " + Build.VERSION.SDK_INT + "\n";
        String versionCode = "Version Code: 2000253\n";
        String versionName = "Version Name: 10.1.0\n";
        return additionalInfo + brand + model + apiVersion + versionCode + versionName;
    }

    /**
     * When the remote flag is off, nothing changes in either direction, so the flag is neither set
     * nor cleared.
     */
    public static void setKeepScreenOn(Activity activity, boolean isKeepScreen) {
        if (!RemoteConfigManager.getInstance().getKeepProcessingScreenOn(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (isKeepScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Folder name for each output-producing processor type. Any other type, such as TEMP, returns
     * null.
     */
    public static String getProcessorFolderName(ProcessorsFactory.ProcessorType processorType) {
        String fileName = null;
        switch (processorType) {
            case AUDIO_CUTTER:
                fileName = "AudioCutter";
                break;
            case AUDIO_TRIMMER:
                fileName = "AudioTrimmer";
                break;
            case AUDIO_CONVERTER:
                fileName = "AudioConverter";
                break;
            case AUDIO_MERGER:
                fileName = "MergedAudio";
                break;
            case VIDEO_CUTTER:
                fileName = "VideoCutter";
                break;
            case VIDEO_CONVERTER:
                fileName = "VideoConverter";
                break;
            case VIDEO_MERGER:
                fileName = "MergedVideo";
                break;
            case VIDEO_TO_AUDIO:
                fileName = "VideoToAudio";
                break;

        }
        return fileName;
    }

    /**
     * Walks from the storage root into "VideoConverter" (the slash is stripped), then
     * parentFolder, then folderPath. Any failure along the way, including a missing level, yields
     * null.
     */
    public static document.DocumentNode getOutputFolder(Context context, String folderPath, String parentFolder) {
        try {
            document.DocumentNode node = document.DocumentNode.fromTreeUri(context, AppConfig.storageRootUri);
            String outputDir = "/VideoConverter";
            node = node.findFile(outputDir.replaceAll("/", ""));
            node = node.findFile(parentFolder);
            node = node.findFile(folderPath);
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resets the rate-us counter whether or not the review flow succeeded.
     */
    private static void onRateComplete(Activity activity, Task<Void> task) {
        AppPreferences.setRateUsCounter(activity, AppConfig.pendingCount);
    }

    /**
     * A failed review-info request is logged and nothing more happens.
     */
    private static void launchReviewFlow(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
        Log.d("RateUs", "proceedRateus: task " + task.isSuccessful());
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task1 -> onRateComplete(activity, task1));

        }
    }

    /**
     * Parses "H:M:S.f" into milliseconds, returning -1 when there are fewer than three
     * colon-separated fields. Example: "01:02:03.5" gives 3600000 + 120000 + 3000 + 500 = 3723500.
     */
    public static long parseDurationMillis(String duration) {
        String[] splits = duration.split(":");

        if (splits.length < 3)
            return -1;

        int hours = Integer.parseInt(splits[0]);
        int minutes = Integer.parseInt(splits[1]);

        String[] sec = splits[2].split("\\.");

        int seconds = Integer.parseInt(sec[0]);
        // A seconds field without a fractional part throws ArrayIndexOutOfBoundsException, and
        // non-numeric fields throw NumberFormatException. Neither is caught here.
        int mSec = Integer.parseInt(sec[1]);

        // Scales the fraction to milliseconds: ".5" becomes 500 and ".25" becomes 250, while three
        // digits are used as they are.
        if (sec[1].length() == 1)
            mSec *= 100;
        else if (sec[1].length() == 2)
            mSec *= 10;

        return (long) hours * 60 * 60 * 1000 + (long) minutes * 60 * 1000 + (long) seconds * 1000 + mSec;
    }

    /**
     * Opens the folder picker with read, write and persistable grants. The picked tree arrives at
     * the activity's onActivityResult with request code 666.
     */
    public static void requestFolderAccess(Activity activity) {
        final int REQUEST_ID = 666;
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_ID);
        } catch (ActivityNotFoundException e) {
            try {
                // Retries with only the persistable flag before reporting that no app can handle
                // the action.
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                activity.startActivityForResult(intent, REQUEST_ID);
            } catch (ActivityNotFoundException ex) {
                showErrorDialog(activity, activity.getString(R.string.caution_txt), activity.getString(R.string.no_application_found_to_handle_this_action), false, null);
            }

        }
    }

    /**
     * Negative input returns "Undefined". Days, hours and minutes are peeled off in turn, and only
     * non-zero leading parts are printed. Example: 3,725,000 ms gives hours 1, minutes 2, seconds
     * 5, printed as "01: 02:05".
     */
    public static String formatDuration(long millis) {
        if (millis < 0) {
            return "Undefined";
        }

        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis -= TimeUnit.SECONDS.toMillis(seconds);

        StringBuilder sb = new StringBuilder(64);
        if (days > 0) {
            sb.append(String.format("%02d", days));
            sb.append(":");
        }

        if (hours > 0) {
            sb.append(String.format("%02d", hours));
            // The hours separator carries a trailing space, unlike the others.
            sb.append(": ");
        }

        if (minutes > 0) {
            sb.append(String.format("%02d", minutes));
            sb.append(":");
        } else if (seconds >= 0) {
            sb.append("00");
            sb.append(":");
        }

        // Zero seconds are raised to 1 because millis is never negative here. Example: 500 ms
        // prints "00:01", and 65,000 ms prints "01:05".
        if (millis >= 0) {
            if (seconds <= 0) {
                seconds += 1;
            }
        }

        if (seconds >= 0)
            sb.append(String.format("%02d", seconds));
        else
            sb.append("00");


        return (sb.toString());
    }

    /**
     * Matches the dialog text against known resource strings to pick an event pair (shown or
     * confirmed) and logs it. Text that matches nothing logs nothing, and a null text throws
     * inside the try and is printed.
     */
    public static void logPurchaseDialogEvent(Context context, String text, boolean isConfirm) {
        try {
            Bundle bundle = null;
            String key = null;
            FirebaseAnalytics analytics = null;
            if (text.equals(context.getString(R.string.pre_purchase_dialog_msg, (int) RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context)))) {
                analytics = FirebaseAnalytics.getInstance(context);
                bundle = new Bundle();
                if (!isConfirm)
                    key = "TOTAL_PURCHASE_DIALOG_SHOWN";
                else
                    key = "PURCHASE_CONFIRM_COUNT";

            } else if (text.equals(context.getString(R.string.pre_purchase_dialog_high_quality_video))) {
                analytics = FirebaseAnalytics.getInstance(context);
                bundle = new Bundle();
                if (!isConfirm)
                    key = "AND_HIGH_QUALITY_DIALOG";
                else
                    key = "AND_HIGH_QUALITY_CONFIRM";

            } else if (text.equals(context.getString(R.string.audio_all_premium)) || text.equals(context.getString(R.string.audio_premium_txt))) {
                analytics = FirebaseAnalytics.getInstance(context);
                bundle = new Bundle();
                if (!isConfirm)
                    key = "AND_AUDIO_DIALOG";
                else
                    key = "AND_AUDIO_CONFIRM";

            } else if (text.equals(context.getString(R.string.subtitle_premium)) || text.equals(context.getString(R.string.subtitle_all_premium))) {
                analytics = FirebaseAnalytics.getInstance(context);
                bundle = new Bundle();

                if (!isConfirm)
                    key = "AND_SUBTITLE_DIALOG";
                else
                    key = "AND_SUBTITLE_CONFIRM";

            } else if (text.equals(context.getString(R.string.premium_format_for_audio_cutter))) {
                analytics = FirebaseAnalytics.getInstance(context);
                bundle = new Bundle();
                if (!isConfirm)
                    key = "AND_PRO_FOR_ACUT_DIALOG";
                else
                    key = "AND_PRO_FOR_ACUT_CONFIRM";

            }
            // analytics is set on every branch that sets bundle and key, so this guard also covers
            // it.
            if (bundle != null && key != null)
                analytics.logEvent(key, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes everything after the last dot and uppercases it with the US locale. Example:
     * "/a/b.mp4" gives "MP4", and a null or dotless path gives "UNKNOWN".
     */
    public static String getFileExtensionUpper(String path) {
        String ext = "UNKNOWN";
        if (path != null) {
            if (path.contains(".")) {
                ext = path.substring(path.lastIndexOf(".") + 1);
            }
        }
        return ext.toUpperCase(Locale.US);
    }

    /**
     * The stored JSON maps package names to minimum version codes as strings. An update is
     * required when this package's entry exceeds the build's version code. Missing data or any
     * parse failure gives false.
     */
    public static boolean isUpdateRequired(Context context) {
        try {
            String jsonString = AppPreferences.getStringPreference(context, "minimum_allowed_version_code", null);
            if (jsonString == null)
                return false;

            Gson jsonParser = new Gson();
            Map map = jsonParser.fromJson(jsonString, Map.class);
            String packageName = context.getApplicationContext().getPackageName();
            if (map.containsKey(packageName)) {
                // A numeric JSON value fails the String cast, and the catch then returns false.
                int minimumRequiredVersion = Integer.parseInt((String) map.get(packageName));
                if (minimumRequiredVersion > 2000253)
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * File.length returns 0 for a missing file, so absence and an empty file look the same.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.length();
    }

    /**
     * Added into containerId with a back-stack entry, so Back removes the page.
     */
    public static void showAboutPage(AppCompatActivity activity, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, createAboutFragment(), "ABOUT_PAGE").addToBackStack("ABOUT_PAGE").commit();
    }

    /**
     * Uses binary units and a dot as separator at up to two decimals. Example: 512 gives "0.5KB",
     * 1536 gives "1.5KB" and 5,242,880 gives "5MB". Anything of 1024 MB or more is shown in GB.
     */
    public static String formatFileSize(long size) {
        int GB_BIT = 30;
        int MB_BIT = 20;
        int KB_BIT = 10;
        DecimalFormat decimalKb = new DecimalFormat("#.##");
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        decimalSymbols.setDecimalSeparator('.');
        decimalKb.setDecimalFormatSymbols(decimalSymbols);

        // Values under 1 KB still take this branch, so there is no byte unit.
        if (size / (1L << KB_BIT) < (1L << KB_BIT)) {
            return decimalKb.format(size / (double) (1L << KB_BIT)) + "KB";
        } else if (size / (1L << MB_BIT) < (1L << KB_BIT)) {
            return decimalKb.format(size / (double) (1L << MB_BIT)) + "MB";
        } else {
            return decimalKb.format(size / (double) (1L << GB_BIT)) + "GB";
        }
    }

    /**
     * A SecurityException shows a short toast. Any other failure, such as a package with no launch
     * intent, is only printed.
     */
    private static void launchPackage(Context context, String packagename) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packagename));
        } catch (SecurityException e) {
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is in kilobyte units: "5MB" gives 5 × 1024 = 5120, and "3GB" gives 3 × 1024 ×
     * 1024.
     */
    public static long parseSizeString(String text) {
        long sizeInByte = 0;
        try {
            // Always drops the last two characters as the unit. Text that is too short or not
            // numeric lands in the catch and returns 0.
            sizeInByte = Long.parseLong(text.substring(0, text.length() - 2));
            if (text.endsWith("kB") || text.endsWith("KB")) {
                return sizeInByte;
            } else if (text.endsWith("mB") || text.endsWith("MB")) {
                return sizeInByte * 1024;
            } else if (text.endsWith("gB") || text.endsWith("GB")) {
                return sizeInByte * 1024 * 1024;
            }
        } catch (Exception e) {

        }

        return sizeInByte;
    }

    /**
     * Added without a container or back stack. commitAllowingStateLoss keeps it from throwing
     * after the activity state is saved.
     */
    public static void showFaqPage(AppCompatActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(new FaqFragment(), "FAQ_PAGE").commitAllowingStateLoss();
    }

    /**
     * All the flags in this class read and write this default SharedPreferences file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Fragment createForceUpdateFragment() {
        return new ForceUpdateFragment();
    }

    /**
     * Added with a back-stack entry like the settings and about pages.
     */
    public static void showForceUpdate(AppCompatActivity activity, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, createForceUpdateFragment(), "FORCE_UPDATE").addToBackStack("FORCE_UPDATE").commit();
    }

    /**
     * Local date in "yyyy-MM-dd" with US digits. "unknown_date" is returned if formatting fails.
     */
    public static String getCurrentDate() {
        String date = "unknown_date";
        try {
            Calendar cal = Calendar.getInstance();
            Date currentTime = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            date = formatter.format(currentTime);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Shows the purchase screen without a product list.
     */
    public static void showPurchase(AppCompatActivity activity, String id, int purchaseType) {
        showPurchaseFragment(activity, id, purchaseType, null);

    }

    /**
     * Splits the value into "HH:MM:SS:mmm". Example: 3,723,456 ms gives "01:02:03:456".
     */
    public static String formatTimecode(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        long milliSeconds = TimeUnit.MILLISECONDS.toMillis(millis) - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds);

        return String.format(Locale.US, "%02d:%02d:%02d:%03d", hours, minutes, seconds, milliSeconds);
    }

    /**
     * Same as showPurchase, but with the products the screen should offer.
     */
    public static void showPurchaseWithList(AppCompatActivity activity, String id, int purchaseType, ArrayList<String> productIds) {
        showPurchaseFragment(activity, id, purchaseType, productIds);
    }

    /**
     * Takes the trimmed text after the last dot. With no dot, lastIndexOf is -1, so the whole name
     * is returned. A null name gives "".
     */
    public static String getExtension(String fileName) {
        String extension;
        try {
            int i = fileName.lastIndexOf('.');
            extension = fileName.substring(i + 1, fileName.length()).trim();
        } catch (Exception e) {
            extension = "";
        }
        return extension;
    }

    /**
     * Only resets the rate-us counter when forced. A false argument does nothing.
     */
    public static void maybeShowPurchase(FragmentActivity activity, boolean isForcePurchase) {
        if (isForcePurchase) {
            recordStartTime(activity);
        }
    }

    /**
     * Uses the platform MIME map. An unknown or missing extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Added into containerId with a back-stack entry.
     */
    public static void showSettingsPage(AppCompatActivity activity, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, createSettingsFragment(), "SETTINGS_PAGE").addToBackStack("SETTINGS_PAGE").commit();
    }

    /**
     * Checks the lowered extension as a whole word against the video list, then the audio list. A
     * match in the audio list wins. A miss returns null. The extension goes into the regex
     * unescaped, so characters such as '.' act as wildcards.
     */
    public static String getMimeTypeForExtension(String ext) {
        String extValue = null;
        Locale locale = Locale.US;
        ext = ext.toLowerCase(locale);
        String videoExt = "mp4 mkv 3gp 3gpp mov flv avi mpg m4v mpeg vob wmv webm mts ts m2ts dav dat f4v mod movie";
        String audioExt = "flac ogg aac mp3 mp2 wma amr wav m4a opus ac3";
        if (videoExt.matches(".*\\b" + ext + "\\b.*")) {
            extValue = "video/*";
        }
        if (audioExt.matches(".*\\b" + ext + "\\b.*")) {
            extValue = "audio/*";

        }
        return extValue;
    }

    /**
     * Prefers a FileProvider URI and falls back to a MediaStore URI. When both fail, it returns
     * without notice.
     */
    public static void openMediaFile(Context context, String path, boolean isAudioFile) {
        Uri uri = null;
        if (path == null) {
            return;
        }
        File file = new File(path);
        try {
            uri = getUriForFile(context, file);
        } catch (Exception ex) {
            try {
                uri = getMediaUri(context, path, isAudioFile);
            } catch (Exception e) {
                return;
            }
        }
        try {
            String type = getMimeType(path);
            // Without a known MIME type, a bare "audio" or "video" type is passed to the viewer.
            if (type == null) {
                if (isAudioFile) {
                    type = "audio";
                } else {
                    type = "video";
                }
            }
            openWithViewer(context, uri, type);
        } catch (Exception e2) {
        }
    }

    /**
     * Creates a uniquely named file below the storage root. Folder segments in fileName are
     * created as needed. It returns the display name and URI, or null on any failure.
     */
    public static NamedUri createOutputFile(Context context, String fileName, String fileFormat,
                                            ProcessorsFactory.ProcessorType processorType) {
        try {
            DocumentFile outFile = DocumentFile.fromTreeUri(context, AppConfig.storageRootUri);
            int pathIndex = fileName.indexOf('/');
            String remaining = fileName;
            // Each '/'-separated segment is reused if present or created otherwise. Empty
            // segments, from a leading or doubled slash, are skipped.
            while (pathIndex != -1) {
                String path = remaining.substring(0, pathIndex);
                if(!path.isEmpty()) {
                    DocumentFile existing = outFile.findFile(remaining.substring(0, pathIndex));
                    if (existing == null) {  //child does not exists
                        outFile = outFile.createDirectory(remaining.substring(0, pathIndex));
                    } else
                        outFile = existing; // use existing child
                }
                remaining = remaining.substring(pathIndex + 1);
                pathIndex = remaining.indexOf('/');
            }
            pathIndex = fileName.lastIndexOf('/');
            if (pathIndex != -1)
                fileName = fileName.substring(pathIndex + 1);

            // When "clip.mp4" exists, it tries "clip_1.mp4", then "clip_2.mp4", until findFile
            // returns null.
            int count = 1;
            String displayName = fileName;
            while (outFile.findFile(displayName + "." + fileFormat) != null) {
                displayName = fileName + "_" + count;
                count++;
            }
            // The MIME type follows isAudioProcessor, so VIDEO_TO_AUDIO output is created as
            // audio.
            DocumentFile node = outFile.createFile(isAudioProcessor(processorType) ? "audio/*" :
                    "video/*", displayName + "." + fileFormat);
            Uri uri = node.getUri();

            return new NamedUri(displayName + "." + fileFormat, uri);
        } catch (Exception e) {
            e.printStackTrace();
            // The inputs are logged to Crashlytics with '|' delimiters so leading and trailing
            // spaces stay visible.
            FirebaseCrashlytics.getInstance().log("fileName: |" + fileName
                    + "| fileFormat: |" + fileFormat
                    + "| processorType: |" + processorType + "|");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Starts a viewer with read and persistable grants. If no app accepts that, it retries with
     * only the read grant before showing an error. A SecurityException shows the play/share error.
     */
    public static void openWithViewer(Context context, Uri uri, String mimeType) {
        try {
            Intent viewAudioIntent = new Intent(Intent.ACTION_VIEW);
            viewAudioIntent.setDataAndType(uri, mimeType);
            viewAudioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(viewAudioIntent);

        } catch (ActivityNotFoundException ex) {
            try {
                Intent viewAudioIntent = new Intent(Intent.ACTION_VIEW);
                viewAudioIntent.setDataAndType(uri, mimeType);
                viewAudioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(viewAudioIntent);
            } catch (Exception e) {
                showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
            }
        } catch (SecurityException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.security_error_for_play_or_share), false, null);
        }
    }

    /**
     * Maps each processor type to its AppConfig directory, which must already be initialised. An
     * unlisted type gives "".
     */
    public static String getFolderForType(ProcessorsFactory.ProcessorType type) {
        String folder = "";
        switch (type) {
            case AUDIO_CUTTER:
                folder = AppConfig.audioCutterDir;
                break;
            case VIDEO_CUTTER:
                folder = AppConfig.videoCutterDir;
                break;
            case AUDIO_TRIMMER:
                folder = AppConfig.audioTrimmerDir;
                break;
            case VIDEO_CONVERTER:
                folder = AppConfig.videoConverterDir;
                break;
            case AUDIO_MERGER:
                folder = AppConfig.mergedAudioDir;
                break;
            case VIDEO_MERGER:
                folder = AppConfig.mergedVideoDir;
                break;
            case AUDIO_CONVERTER:
                folder = AppConfig.audioConverterDir;
                break;
            case VIDEO_TO_AUDIO:
                folder = AppConfig.videoToAudioDir;
                break;
            case TEMP:
                folder = AppConfig.tempDir;
                break;
            default:
                folder = "";
                break;
        }
        return folder;
    }

    /**
     * Asynchronous: requesting review info, launching the flow and resetting the counter in
     * onRateComplete happen in completion callbacks.
     */
    public static void requestReviewFlow(Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);

        Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();

        managerInfoTask.addOnCompleteListener(task -> launchReviewFlow(reviewManager, activity, task));

    }

    /**
     * Decimal megabytes, dividing by one million. A null argument throws when unboxed.
     */
    public static float toMegabytes(Long bytes) {
        return (float) (bytes / 1e6);
    }

    /**
     * Only runs on API 30 and later; older versions return the name unchanged. Example: "a:b?.mp4"
     * becomes "a_b_.mp4", and a null name returns null.
     */
    public static String sanitizeFileName(String name) {
        // replaces characters that are not allowed in file names
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
            return name;
        }

        if (name == null) return name;

        StringBuilder sb = new StringBuilder();
        int len = name.length();
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (c < 32 || c == '"' || c == '*' || c == '/' || c == ':' || c == '<' || c == '\\' || c == '|' || c == '\u007f' || c == '>' || c == '?') {
                sb.append("_");
            } else
                sb.append(c);

        }
        return sb.toString();
    }

    /**
     * Variant 1 chooses InAppPurchaseFragment, and any other value chooses
     * YearEndPurchaseFragment. Both get the same arguments, with purchaseType 1 meaning show only
     * the trial.
     */
    private static Fragment createPurchaseFragment(int purchaseType, int message, ArrayList<String> productIds) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (message == 1) {
            fragment = new InAppPurchaseFragment();
            bundle.putBoolean("KEY_SHOW_ONLY_TRIAL", purchaseType == 1);
            bundle.putStringArrayList("KEY_PRODUCT_IDS", productIds);
        } else {
            fragment = new YearEndPurchaseFragment();
            bundle.putBoolean("KEY_SHOW_ONLY_TRIAL", purchaseType == 1);
            bundle.putStringArrayList("KEY_PRODUCT_IDS", productIds);

        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The variant comes from remote config, and the analytics singleton is set up with product,
     * variant and impression before the screen is added. commitAllowingStateLoss avoids a crash if
     * state was already saved.
     */
    private static void showPurchaseFragment(AppCompatActivity activity, String id, int purchaseType, ArrayList<String> productIds) {
        int message = RemoteConfigManager.getInstance().getNewPurchaseScreenVariant(activity);
        PurchaseScreenAnalytics.getInstance().setProductId(id);
        PurchaseScreenAnalytics.getInstance().setVariant(message);
        PurchaseScreenAnalytics.getInstance().logImpression(activity, purchaseType == 1);
        PurchaseScreenAnalytics.getInstance().initialize(activity);
        {
            activity.getSupportFragmentManager().beginTransaction().add(createPurchaseFragment(purchaseType, message, productIds), "PURCHASE_MODULE").commitAllowingStateLoss();
        }
    }

    /**
     * Adds the remove-ad icon only for remote variant 2, a non-null button and a context that can
     * still show UI.
     */
    public static void applyAdIcon(Context context, Button button) {
        if (canShowDialog(context, null) && button != null &&
                RemoteConfigManager.getInstance().getRemoveAdButtonVariant(context) == 2) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context,
                    R.drawable.ic_remove_ad), null);
            button.setCompoundDrawablePadding(3);
        }
    }

    /**
     * Resolves a shareable URI for an output file, then shares it. The MediaStore lookup filters
     * by name and by the relative folder starting at the directory just above "/VideoConverter".
     * Example: ".../Movies/VideoConverter/VideoCutter/a.mp4" gives folder
     * "Movies/VideoConverter/VideoCutter" and name "a.mp4".
     */
    public static void shareFileAndSend(Context context, String path, boolean isAudio) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        try {
            // A path without "/VideoConverter" makes substring throw, which sends control to the
            // getMediaUri fallback.
            String absPath = path.substring(0, path.lastIndexOf("/VideoConverter"));
            if (isAudio) {
                OutputMediaByParamsUseCase useCase = new OutputMediaByParamsUseCase(new MediaStoreSource(context));
                String name = path.substring(path.lastIndexOf("/") + 1);
                String folderPath = path.substring(absPath.lastIndexOf("/") + 1, path.lastIndexOf("/"));
                DocumentFilter filter = new DocumentFilter(null, folderPath, name, null, null);
                Result<AudioModel> output = useCase.invoke(filter);

                // A failed lookup switches to a FileProvider URI. Any other result keeps the
                // initial file URI.
                if (output instanceof Result.Success) {
                    uri = Uri.parse(((Result.Success<AudioModel>) output).getData().getUri());
                } else if (output instanceof Result.Failure) {
                    uri = getUriForFile(context, file);
                }

            } else {
                OutputMediaDetailUseCase useCase = new OutputMediaDetailUseCase(new MediaStoreSource(context));
                String name = path.substring(path.lastIndexOf("/") + 1);
                String folderPath = path.substring(absPath.lastIndexOf("/") + 1, path.lastIndexOf("/"));
                DocumentFilter filter = new DocumentFilter(null, folderPath, name, null, null);
                Result<VideoModel> output = useCase.invoke(filter);
                if (output instanceof Result.Success) {
                    uri = Uri.parse(((Result.Success<VideoModel>) output).getData().getUri());
                } else if (output instanceof Result.Failure) {
                    uri = getUriForFile(context, file);
                }
            }
        } catch (Exception e) {
            try {
                uri = getMediaUri(context, path, isAudio);
            } catch (Exception exception2) {
                return;
            }
        }
        String mimeType = isAudio ? "audio/*" : "video/*";
        ArrayList<Uri> fileList = new ArrayList<>();
        fileList.add(uri);

        AppUtils.shareFiles(context, fileList, mimeType);
    }

    /**
     * Returns the storage root folder's display name, with timestamp-like names blanked by
     * filterInvalidName. On failure it returns null.
     */
    public static String getOutputPath(Context context) {
        String path = null;
        try {
            path = DocumentFile.fromTreeUri(context, AppConfig.storageRootUri).getName();
            path = filterInvalidName(path);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return path;
    }

    /**
     * Adds every URI as a stream and grants read access on the chooser intent so the receiving app
     * can open them.
     */
    public static void shareFiles(Context context, ArrayList<Uri> fileUris, String mimeType) {
        try {
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(context).setType(mimeType).setChooserTitle("Share Using");
            for (Uri uri : fileUris) {
                builder.addStream(uri);
            }
            Intent videoIntent = builder.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(videoIntent);

        } catch (ActivityNotFoundException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.no_application_found_to_handle_this_action), false, null);
        } catch (SecurityException e) {
            showErrorDialog(context, context.getString(R.string.caution_txt), context.getString(R.string.security_error_for_play_or_share), false, null);
        }
    }

    private static Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    /**
     * The store link carries a self referrer. The optional medium and campaign are appended
     * percent-encoded inside the referrer value. Example: medium "social" adds
     * "%26utm_medium%3Dsocial". Any failure is ignored.
     */
    public static void shareApp(Context context, String medium, String campaign) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "";
            String subject = context.getString(R.string.recommended_apps);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            shareBody = context.getString(R.string.app_invitation_message);
            shareBody += '\n';
            shareBody += '\n';
            shareBody += "https://play.google.com/store/apps/details?id=com.draranor.video_isfresh27&referrer=utm_source%3Dself";

            if (medium != null)
                shareBody += ("%26utm_medium%3D" + medium);

            if (campaign != null)
                shareBody += ("%26utm_campaign%3D" + campaign);

            shareBody += '\n';
            shareBody += '\n';
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            context.startActivity(Intent.createChooser(sharingIntent, "Choose one"));
        } catch (Exception ex) {
        }
    }

    /**
     * Two entries for the storage dialog. The default one lists the movies and music output
     * folders on two lines and is constructed with false. The custom one is marked when the saved
     * location is CUSTOM_LOCATION.
     */
    private static List<StorageLocation2> getStorageLocations(Context context) {
        List<StorageLocation2> list = new ArrayList<>();
        list.add(new StorageLocation2(context.getString(R.string.default_location), AppConfig.moviesDirPath + "/VideoConverter\n" + AppConfig.musicDirPath + "/VideoConverter", false));
        list.add(new StorageLocation2(context.getString(R.string.custom_location),
                AppPreferences.getStorageLocation(context) == StorageLocation.CUSTOM_LOCATION));
        return list;
    }

    /**
     * General message dialog. The dialog never closes on outside taps or Back. isCancelable only
     * decides whether a negative button is added. Empty button labels fall back to OK and Cancel.
     */
    public static void showMessageDialog(final Context context, String title, String message, String positive, String negative, boolean isCancelable,
                                         final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        if (positive == null || positive.length() <= 0)
            positive = context.getString(R.string.ok);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onPositive();
                }
            }
        });
        if (isCancelable) {
            if (negative == null || negative.length() <= 0) {
                negative = context.getString(R.string.cancel);
            }
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onNegative();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();

        // A title that matches the attention, caution or warning strings, ignoring case, gets the
        // warning icon. Other titles get the info icon, and a null title gets none.
        dialog.setTitle(title);
        if (title != null) {
            if (title.equalsIgnoreCase(context.getString(R.string.attention)) ||
                    title.equalsIgnoreCase(context.getString(R.string.caution_txt)) ||
                    title.equalsIgnoreCase(context.getString(R.string.warning_txt))) {
                dialog.setIcon(R.drawable.ic_warning_yellow_24dp);
            } else {
                dialog.setIcon(R.drawable.ic_info_white_24dp);
            }
        }
        dialog.setMessage(message);
        if (canShowDialog(context, null))
            dialog.show();
    }

    /**
     * Formats hours, minutes and seconds, optionally followed by milliseconds. Example: 3,723,456
     * ms gives "01:02:03" or "01:02:03.456". The milliseconds field uses %02d, so three digits
     * still print in full.
     */
    public static String formatTime(long millis, boolean isMillis) {
        Long h = TimeUnit.MILLISECONDS.toHours(millis);
        Long m = (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        Long s = (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);

        String text;
        if (isMillis) {
            Long ms = (TimeUnit.MILLISECONDS.toMillis(millis)) -
                    (TimeUnit.HOURS.toMillis(h) + TimeUnit.MINUTES.toMillis(m) + TimeUnit.SECONDS.toMillis(s));
            text = String.format(Locale.US, "%02d:%02d:%02d.%02d", h, m, s, ms);
        } else {
            text = String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return text;

    }

    /**
     * Uses default button labels and adds a Cancel button.
     */
    public static void showMessage(Context context, String title, String message,
                                   final DialogCallback callback) {
        showMessageDialog(context, title, message, null, null, true, callback);
    }

    /**
     * Despite the name, the input is milliseconds. Example: 3,723,000 gives "01:02:03", and the
     * remaining milliseconds are dropped.
     */
    public static String formatSeconds(int millis) {
        int hours = millis / (60 * 60 * 1000);
        millis = millis % (60 * 60 * 1000);
        int mins = millis / (60 * 1000);
        millis = millis % (60 * 1000);
        int secs = millis / (1000);
        return padTwoDigits(hours) + ":" + padTwoDigits(mins) + ":" + padTwoDigits(secs);
    }

    /**
     * Pads single digits: 7 becomes "07", while 12 stays "12".
     */
    private static String padTwoDigits(int num) {
        return (num < 10 ? "0" : "") + num;
    }

    /**
     * Standard error path used by the intent helpers above. It uses default button labels.
     */
    public static void showErrorDialog(Context context, String title, String message, boolean isCancelable, DialogCallback callback) {
        showMessageDialog(context, title, message, null, null, isCancelable, callback);
    }

    /**
     * Local time in "dd-MMM-yyyy HH:mm:ss" with US month names. "unknown_date" is returned on
     * failure.
     */
    public static String getTimestamp(){
        String date = "unknown_date";
        try {
            Calendar cal = Calendar.getInstance();
            Date currentTime = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
            date = formatter.format(currentTime);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Builds the cancelable purchase prompt. The onShow listener fills it in and wires its
     * buttons. The share-reward option depends on the caller, remote config and the time since the
     * last share reward.
     */
    private static void showPrePurchaseDialog(AppCompatActivity activity,
                                              String id, boolean showWatchAd,
                                              boolean isQualityDialog,
                                              boolean canShowShareRewardDialog,
                                              String dialogTitle, String text,
                                              RewardCallback callback) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = null;
        view = layoutInflater.inflate(R.layout.layout_purchase_dialog, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PrePurchaseDialogTheme);
        builder.setView(view);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        final int rewardPoint = RemoteConfigManager.getInstance().getAppShareRewardPoint(activity);
        boolean shareRewardNotTaken;
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - AppConfig.lastPurgeTime;
        // A value of -1 means no share reward has been taken yet. Otherwise more than 86,400,000
        // ms (24 h) must have passed. Example: a reward 25 h ago qualifies again.
        if (AppConfig.lastPurgeTime == -1 || elapsedTime > 86400000L)
            shareRewardNotTaken = true;
        else
            shareRewardNotTaken = false;

        final boolean showShareReward = canShowShareRewardDialog &&
                RemoteConfigManager.getInstance().getCanRewardOnAppShare(activity) && shareRewardNotTaken;
        final boolean showFreeTrial = isAutoCheckEnabled(activity);

        // Views are filled in the listener because the AlertDialog content exists only once it is
        // shown.
        dialog.setOnShowListener(new PrePurchaseDialogListener(text, showShareReward, activity, rewardPoint, dialogTitle, showFreeTrial, showWatchAd, id, dialog, callback));

        if (canShowDialog(activity, null))
            dialog.show();
        // The "shown" event is logged even when canShowDialog blocked the dialog.
        AppUtils.logPurchaseDialogEvent(activity, text, false);
    }

    /**
     * Non-cancelable warning stored in currentDialog. OK dismisses it, and the checkbox writes the
     * flag that isAllowed reads.
     */
    public static void showResolutionWarning(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.dialog_resolution_increase_warning, null, false);
        Button ok = (Button) dialogView.findViewById(R.id.pos_btn2);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox2);
        ok.setSelected(true);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView61);
        textView.setText(context.getString(R.string.resolution_increase_warning));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDialog() != null) {
                    getCurrentDialog().dismiss();
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked box stores false, which turns the warning flag off.
                AppPreferences.setResolutionIncreaseWarning(context, !checkBox.isChecked());
            }
        });
        builder.setTitle(R.string.attention);
        builder.setIcon(R.drawable.ic_warning_yellow_24dp);
        builder.setView(dialogView);
        builder.setCancelable(false);
        currentDialog = builder.create();
        if (canShowDialog(context, null))
            currentDialog.show();
    }

    /**
     * Uses packageName as the authority. A file outside the provider's configured paths makes the
     * call throw, and callers fall back to getMediaUri.
     */
    public static Uri getUriForFile(Context context, File dest) {
        return FileProvider.getUriForFile(context, AppUtils.packageName, dest);
    }

    /**
     * context must be an Activity, because the reset and custom choices cast it for folder access.
     * OK does nothing when the choice is unchanged.
     */
    public static void showStorageLocationDialog(Context context, SettingsFragment.StorageLocationListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.storage_location));
        builder.setCancelable(true);
        String location = context.getString(AppPreferences.getStorageLocation(context) == StorageLocation.DEFAULT_LOCATION ? R.string.default_location : R.string.custom_location);
        // A one-element array lets the adapter callback update the selection from an anonymous
        // class.
        final String[] selectedLocation = new String[]{location};
        final StorageAdapter adapter = new StorageAdapter(context, R.layout.storage_location_item, location, getStorageLocations(context), new StorageAdapter.StorageAdapterListener() {
            @Override
            public void onStorageSelected(String location) {
                selectedLocation[0] = location;
            }

            @Override
            public void onResetClicked() {
                requestFolderAccess((Activity) context);
            }
        });
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compares against the location shown when the dialog opened, not against live
                // preferences.
                if (location.equals(selectedLocation[0])) return;
                if (selectedLocation[0].equals(context.getString(R.string.custom_location))) {
                    showStorageWarning((Activity) context);
                } else {
                    // Choosing the default clears the storage root to an empty URI and saves it
                    // before the listener is told.
                    AppConfig.storageRootUri = Uri.parse("");
                    AppPreferences.setSafAppDirUri(context, AppConfig.storageRootUri.toString());
                    if (listener != null) {
                        listener.onStorageLocationSelected(StorageLocation.DEFAULT_LOCATION);
                    }
                }
            }
        });
        if (canShowDialog(context, null)) {
            AlertDialog storageDialog = builder.create();
            storageDialog.show();
        }
    }

    /**
     * Looks up the media row whose DATA column equals path and returns its content URI. When no
     * row exists but the file does, it inserts a row. It returns null if the file is missing.
     */
    public static Uri getMediaUri(Context context, String path, boolean isAudio) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(isAudio ?  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        :  MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Files.FileColumns._ID },
                MediaStore.Files.FileColumns.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, path);
                return resolver.insert(isAudio ?  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        :  MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Explains custom storage and stores itself in currentDialog. OK dismisses and opens the
     * folder picker, and Cancel only dismisses.
     */
    public static void showStorageWarning(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View dialogView = layoutInflater.inflate(R.layout.dialog_storage_location, null, false);
        Button ok = (Button) dialogView.findViewById(R.id.pos_btn);
        ok.setSelected(true);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDialog() != null) {
                    getCurrentDialog().dismiss();
                }

                requestFolderAccess(activity);
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.neg_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentDialog() != null) {
                    getCurrentDialog().dismiss();
                }
            }
        });
        builder.setTitle(R.string.attention);
        builder.setIcon(R.drawable.ic_warning_yellow_24dp);
        builder.setView(dialogView);
        currentDialog = builder.create();
        if (canShowDialog(activity, null))
            currentDialog.show();
    }

    /**
     * Uses the please_wait message.
     */
    public static ProgressDialog createProgressDialogDefault(Context context) {
        return createProgressDialog(context, null);
    }

    public static void showToast(Context context, String text, int length) {

        // Contexts rejected by canShowDialog, such as finishing activities, get no toast.
        if (!canShowDialog(context, null))
            return;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            pf.c_2.a(context, text, length).show();
        } else
            Toast.makeText(context, text, length).show();
    }
}
