/*
 * Manages one ongoing progress notification under id 111 and one alerting result notification
 * under id 222. Both builders are created on the first buildNotification call, so showNotification
 * has to run before the update methods or showResultNotification can show anything. updateTitle
 * and updateText repost the progress notification on every call, while updateProgress reposts at
 * most once per 2 seconds. After dismiss, every progress method stops posting for the rest of this
 * instance's life. showResultNotification still works after dismiss; it removes the progress
 * notification and posts the result.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.progress.ProgressConfig;
import app.util.AppConfig;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.single_processing.ProgressActivity;
import com.draranor.video_isfresh27.R;

import java.util.Locale;

public class ProgressNotifier {
    private NotificationCompat.Builder progressBuilder, resultBuilder;
    private NotificationManager notificationManager;
    private Context context;

    /**
     * Only buildNotification clears this flag, and only after both builders are created.
     */
    private boolean firstNotification = true;
    private boolean suppressed = false;
    private long lastUpdateTime = 0;

    public ProgressNotifier(Context _context) {
        context = _context;
    }

    /**
     * Returns true and records the time only if more than 2000 ms have passed. The first call
     * always passes because the last time starts at 0. With a last update at 10000, a call at
     * 11500 returns false and keeps 10000, while a call at 12001 returns true.
     */
    private boolean shouldRefreshProgress() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime > 2000) {
            // Update time
            lastUpdateTime = currentTime;
            return true;
        }
        return false;
    }

    private Context getContext() {
        return context;
    }

    /**
     * showAds takes precedence and selects ProgressActivity. Otherwise hasShownIntro chooses
     * between ProcessingScreenActivity and BatchListActivity.
     */
    private Class getTargetActivity() {
        Class activityClass;
        if (AppConfig.showAds) {
            activityClass = ProgressActivity.class;
        } else {
            if (AppConfig.hasShownIntro) {
                activityClass = ProcessingScreenActivity.class;
            } else {
                activityClass = BatchListActivity.class;
            }
        }
        return activityClass;
    }

    private NotificationCompat.Builder createBuilder(
            Context context,
            String channelId,
            String channelName,
            String channelDescription,
            int importance
    ) {

        NotificationCompat.Builder builder;

        // Notification channels exist only from API 26, so older versions use the builder
        // constructor that takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId, channelName, channelDescription, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // The service is looked up once and cached for later calls.
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    @TargetApi(26)
    private void createChannel(Context context, String channelId, String channelName, String channelDescription, int importance) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            NotificationChannel nc = nm.getNotificationChannel(channelId);

            // The channel is created only if it is absent, so later calls leave the existing
            // channel's settings alone.
            if (nc == null) {
                nc = new NotificationChannel(channelId, channelName, importance);
                nc.setDescription(channelDescription);

                nm.createNotificationChannel(nc);
            }
        }
    }

    /**
     * Only the first call uses the text argument. Later calls set the title and clear the text,
     * but keep the icon, intent and any progress bar already set.
     */
    public Notification buildNotification(
            String title,
            String text
    ) {
        // PendingIntent to redirect after clicking the notification
        // PROGRESS NOTIFICATION
        if (firstNotification) {
            // What Activity to open when clicking on the notification
            Intent notificationIntent = new Intent(getContext(), getTargetActivity());

            // In the BatchListActivity case, NEW_TASK with CLEAR_TASK starts a fresh task. In the
            // other cases, SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity.
            int intentFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            if (!AppConfig.showAds && !AppConfig.hasShownIntro) {
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            }
            notificationIntent.setFlags(intentFlags);

            // MAIN with LAUNCHER is added only for ProgressActivity and ProcessingScreenActivity,
            // which are the cases that keep the SINGLE_TOP and CLEAR_TOP flags.
            if (AppConfig.showAds || AppConfig.hasShownIntro) {
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            // Additional property for the intent
            notificationIntent.putExtra("startFromNotification", true);


            // Creating pending intent using the above intent
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                    getContext(),
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );


            // PROGRESS NOTIFICATION BUILDER SETTINGS
            progressBuilder = createBuilder(
                    getContext(),
                    getContext().getString(R.string.notification_channel_progress_id),
                    context.getString(R.string.notification_channel_progress_name),
                    context.getString(R.string.notification_channel_progress_description),
                    NotificationManager.IMPORTANCE_LOW
            );

            // Both builders share one PendingIntent. It uses request code 0 and
            // FLAG_UPDATE_CURRENT, so a later identical intent replaces its extras, and
            // FLAG_IMMUTABLE makes the mutability explicit, which Android 12 and later require.
            progressBuilder
                    // Icon of the notification
                    .setSmallIcon(R.drawable.ic_avm_notification_icon)
                    // Dont allow to dismiss
                    .setOngoing(true)
                    // Don't dismiss if clicked
                    .setAutoCancel(false)
                    // Alert only once
                    .setOnlyAlertOnce(true)
                    // The title of the notification
                    .setContentTitle(title)
                    // The text of the notifcation
                    .setContentText(text)
                    // Set the pending intent
                    .setContentIntent(notificationPendingIntent)
                    // Foreground service
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                    .setPriority(NotificationCompat.PRIORITY_LOW);


            // RESULT NOTIFICATION BUILDER SETTINGS
            resultBuilder = createBuilder(
                    getContext(),
                    getContext().getString(R.string.notification_channel_result_id),
                    getContext().getString(R.string.notification_channel_result_name),
                    getContext().getString(R.string.notification_channel_result_description),
                    NotificationManager.IMPORTANCE_HIGH
            );

            // setDefaults(-1) is DEFAULT_ALL, which turns on sound, vibration and lights.
            // setProgress(0, 0, false) removes any progress bar from the result notification.
            resultBuilder
                    // Icon of the notification
                    .setSmallIcon(R.drawable.ic_avm_notification_icon)
                    // Alert only once
                    .setOnlyAlertOnce(true)
                    // High priority
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    // Set the pending intent
                    .setContentIntent(notificationPendingIntent)
                    // Auto cancel on clicking
                    .setAutoCancel(true)
                    // Allow dismissing
                    .setOngoing(false)
                    // Remove the progress bar
                    .setProgress(0, 0, false)
                    // Foreground service
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                    // Use the default sound/vibration/lights to alert user
                    .setDefaults(-1);

            // From here on, every call takes the branch below and reuses the existing builders.
            firstNotification = false;
        } else {
            progressBuilder.setContentTitle(title);
            progressBuilder.setContentText("");
        }

        return progressBuilder.build();
    }

    /**
     * The progress notification is cancelled before the null check. So a call made before any
     * buildNotification still clears id 111, but shows no result.
     */
    public void showResultNotification(String title, String msg) {
        getNotificationManager().cancel(111);
        if (resultBuilder == null) {
            return;
        }

        resultBuilder
                // Set title
                .setContentTitle(title)
                // Set message
                .setContentText(msg);

        // Notify
        getNotificationManager().notify(222, resultBuilder.build());
    }

    /**
     * The flag is never reset, so after this call showNotification and all the update methods do
     * nothing for this instance.
     */
    public void dismiss() {
        suppressed = true;
        getNotificationManager().cancel(111);
    }

    public void showNotification(String title, String text) {
        if (suppressed) {
            return;
        }
        getNotificationManager().notify(111, buildNotification(title, text));
    }

    /**
     * This needs progressBuilder from an earlier buildNotification. It is not throttled, so every
     * call reposts.
     */
    public void updateTitle(String title) {
        if (suppressed) {
            return;
        }
        progressBuilder.setContentTitle(title);
        getNotificationManager().notify(111, progressBuilder.build());
    }

    public void updateText(String title, String text) {
        if (suppressed) {
            return;
        }
        progressBuilder.setContentTitle(title);
        progressBuilder.setContentText(text);
        getNotificationManager().notify(111, progressBuilder.build());
    }

    /**
     * The bar position is the progress value truncated to an int against
     * ProgressConfig.maxProgress. The text shows two decimals with Locale.US, so a progress of
     * 42.567 gives a bar at 42 and the text "42.57%". Calls made inside the 2-second window are
     * dropped, not queued.
     */
    public void updateProgress(double progress) {
        if (suppressed) {
            return;
        }
        if (shouldRefreshProgress()) {
            progressBuilder.setProgress(ProgressConfig.maxProgress, (int) progress, false);
            progressBuilder.setContentText(String.format(Locale.US, "%.2f%%", progress));

            getNotificationManager().notify(111, progressBuilder.build());
        }
    }
}
