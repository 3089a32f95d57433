/*
 * Tries to give the user a reward before running a stored action. It shows the shared rewarded ad,
 * falls back to a cross-promo activity, or shows error dialogs. `attach` registers it as a
 * lifecycle observer and sets up a result launcher for the cross-promo activity.
 * `onStart`/`onStop` add it to and remove it from `AdController`'s listeners, and
 * `onResume`/`onPause` toggle `resumed`, which every display path checks. A caller stores an
 * action with `setPendingAction` and then calls `loadRewardedAd`. The action is posted to the main
 * thread only after an ad closes with a reward or the cross-promo activity reports success, and it
 * is cleared after any close without one.
 */
package com.draranor.audio_video_manager.adController

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.draranor.adhelper.util.AdType
import com.draranor.video_isfresh27.R
import ads.core.AdListener
import ads.core.AdProvider
import ads.interstitial.RemoteConfigManager
import ads.rewarded.RewardedAdContract
import ads.tracking.RewardedAdAnalytics
import ads.tracking.RewardedAdV2Analytics
import app.dialog.LoadingErrorDialog
import app.util.AppConfig
import app.util.AppUtils
import app.util.NetworkUtils
import ads.interstitial.AdUtils
import selection.RetryCallback
import org.draranor.cross_promo.activity.RewardedAdActivity
import java.lang.ref.WeakReference

class RewardedAdManager : AdListener, DefaultLifecycleObserver {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True between `onResume` and `onPause`; ads, cross-promo and error dialogs are shown only
     * while it holds.
     */
    private var resumed = false
    /**
     * Created again on each `loadRewardedAd`, but shown only while waiting for an ad that is not
     * yet ready.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Reset at the start of each `loadRewardedAd`, set by `onUserEarnedReward`, and read when the
     * ad closes to decide whether the pending action runs.
     */
    private var rewardEarned = false
    /**
     * Set just before each `showAd` call and cleared when the ad is shown, fails to show, or a
     * load failure is handled. It separates failures of this manager's own show requests from
     * background load failures.
     */
    private var showRequested = false
    private var pendingAction: Runnable? = null
    /**
     * Stays null until `attach`; `launchLanviTec` does nothing while it is null.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
    }

    /**
     * `removeCallbacksAndMessages(null)` drops everything queued on this handler. That includes a
     * delayed `showPendingAd` and a pending action that was posted but has not yet run.
     */
    override fun onPause(owner: LifecycleOwner) {
        resumed = false
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Events from `AdController` reach this manager only between `onStart` and `onStop`.
     */
    override fun onStart(owner: LifecycleOwner) {
        AdController.getInstance().addListener(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        AdController.getInstance().removeListener(this)
    }

    override fun onAdLoaded(context: Context, type: AdType) {
    }

    /**
     * This is also reached synchronously when `AdController.showAd` finds the ad not ready or
     * disallowed. In that case `showRequested` is already true, so the fallback runs.
     */
    override fun onAdFailedToLoad(context: Context, message: AdType) {
        // Only a failure of a show this manager asked for is handled; background loads are ignored.
        if (!showRequested) return
        showRequested = false
        // There are three outcomes. If resumed with cross-promo allowed, the cross-promo activity
        // launches. If resumed otherwise, a retry error dialog appears. If not resumed, the
        // failure is only logged.
        if (resumed && RemoteConfigManager.getInstance().getCanShowCrossRewardedAdV2(context)) {
            launchLanviTec(AdProvider.getActivity(context))
        } else if (resumed) {
            RewardedAdAnalytics.getInstance().logFailed(context, "NO-AD")
            RewardedAdV2Analytics.getInstance().logFailed(context, "NO-AD")
            val weakRef = WeakReference(context)
            weakRef.get()?.let { ctx ->
                LoadingErrorDialog.showErrorDialog(
                    AdProvider.getActivity(ctx) as AppCompatActivity,
                    "ad_loading_error",
                    object : RetryCallback {
                        // Starts a fresh load in `AdController`, then runs the whole flow again.
                        // That flow shows the ad if it has become ready, or waits with the loading
                        // dialog.
                        override fun onRetry() {
                            AdController.getInstance().requestAd(context)
                            loadRewardedAd(ctx)
                        }
                    })
            }
        } else {
            RewardedAdAnalytics.getInstance().logFailed(context, "NOT-IN-FOREGROUND")
            RewardedAdV2Analytics.getInstance().logFailed(context, "NOT-IN-FOREGROUND")
        }
    }

    /**
     * Whether the reward was earned decides between running and discarding the pending action.
     */
    override fun onAdClosed(context: Context, type: AdType) {
        if (rewardEarned) {
            val bundle = Bundle().apply {
                putString("SUCCEED", "ADMOB")
            }
            FirebaseAnalytics.getInstance(context)
                .logEvent("REWARDED_AD_STATUS", bundle)

            RewardedAdAnalytics.getInstance().logSucceed(context, "ADMOB")
            RewardedAdV2Analytics.getInstance().logSucceed(context, "REWARDED-ADMOB")
            runPendingAction()
        } else {
            RewardedAdAnalytics.getInstance().logFailed(context, "ADMOB-CLOSED")
            RewardedAdV2Analytics.getInstance().logFailed(context, "ADMOB-CLOSED")
            setPendingAction(null)
            // User closed without earning => no action
        }
    }

    /**
     * The action is posted rather than called, so it runs after this callback returns. Clearing it
     * means it runs at most once for each `setPendingAction`.
     */
    private fun runPendingAction() {
        pendingAction?.let {
            mainHandler.post(it)
            setPendingAction(null)
        }
    }

    override fun onAdFailedToShow(context: Context, message: AdType) {
        showRequested = false
    }

    override fun onUserEarnedReward(context: Context) {
        rewardEarned = true
        AppConfig.isLoaded = true
    }

    override fun onAdShown(context: Context, type: AdType) {
        showRequested = false

        val bundle = Bundle().apply {
            putString("STARTED", "ADMOB")
        }

        RewardedAdAnalytics.getInstance().logImpression(context, "ADMOB")
        RewardedAdV2Analytics.getInstance().logImpression(context, "SHOW-ADMOB")

        FirebaseAnalytics.getInstance(context).logEvent("REWARDED_AD_STATUS", bundle)
    }

    /**
     * Branches are tried in order and the first match wins, so the always-cross-promo flag takes
     * priority over a ready ad. With internet but not resumed, no branch matches and only the
     * request is logged. For example, with internet, resumed, the flag off and the ad not ready,
     * the dialog shows and `showPendingAd` runs after `AdUtils.getLoadDelay` milliseconds.
     */
    fun loadRewardedAd(context: Context) {
        rewardEarned = false
        loadingDialog =
            AppUtils.createProgressDialog(context, context.resources.getString(R.string.loading_ad))

        val hasInternet = NetworkUtils.isNetworkAvailable(context)
        val requestStatus = if (hasInternet) "has_internet" else "no_internet"

        val bundle = Bundle().apply {
            putString("REQUESTED", requestStatus)
        }
        FirebaseAnalytics.getInstance(context).logEvent("REWARDED_AD_STATUS", bundle)
        RewardedAdAnalytics.getInstance().logRequested(context)
        RewardedAdV2Analytics.getInstance().logRequested(context)

        when {
            hasInternet && resumed &&
                    RemoteConfigManager.getInstance().getCanAlwaysShowCrossRewardedAd(context) -> {
                launchLanviTec(AdProvider.getActivity(context))
            }

            hasInternet && resumed && AdController.getInstance().isAdReady -> {
                showRequested = true
                AdController.getInstance().showAd(
                        AdProvider.getActivity(context),
                    this
                )
            }

            hasInternet && resumed && !AdController.getInstance().isAdReady -> {
                loadingDialog?.show()
                // Readiness is not checked again after the delay. If the ad is still not ready,
                // `AdController.showAd` reports back through `onAdFailedToLoad`, which picks the
                // fallback.
                mainHandler.postDelayed(
                    { showPendingAd(context) },
                    AdUtils.getLoadDelay(context)
                )
            }

            !hasInternet -> {
                RewardedAdAnalytics.getInstance().logFailed(context, "NO-INTERNET")
                RewardedAdV2Analytics.getInstance().logFailed(context, "NO-INTERNET")
                AppUtils.showErrorDialog(
                    context,
                    context.resources.getString(R.string.attention),
                    context.resources.getString(R.string.no_internet_connection_error),
                    false,
                    null
                )
            }
        }
    }

    /**
     * Does nothing if the screen is no longer resumed or `AppUtils.canShowDialog` refuses.
     */
    private fun showPendingAd(context: Context) {
        if (resumed && AppUtils.canShowDialog(context, null)) {
            loadingDialog?.dismiss()
            showRequested = true
            AdController.getInstance().showAd(
                    AdProvider.getActivity(context),
                this
            )
        }
    }

    /**
     * Adding the observer makes androidx replay lifecycle events up to the owner's current state.
     * So a manager attached to an already-started owner receives `onStart` and joins
     * `AdController`'s listeners at once.
     */
    fun attach(
        context: Context,
        fragment: Fragment?,
        lifecycleOwner: LifecycleOwner
    ) {
        lifecycleOwner.lifecycle.addObserver(this)

        val activity = AdProvider.getActivity(context) as AppCompatActivity
        registerResultLauncher(activity, fragment, lifecycleOwner)
    }

    private fun registerResultLauncher(
        activity: AppCompatActivity,
        fragment: Fragment?,
        lifecycleOwner: LifecycleOwner
    ) {
        // Registering on the activity registry with a lifecycle owner is accepted by androidx only
        // before that owner reaches STARTED. The fragment path uses the fragment's own
        // registration instead.
        resultLauncher = if (fragment == null) {
            // Activity-based registration
            activity.activityResultRegistry.register(
                "rewarded_ad",
                lifecycleOwner,
                RewardedAdContract()
            ) { success -> handleLanviTecResult(activity, success) }
        } else {
            // Fragment-based registration
            fragment.registerForActivityResult(
                RewardedAdContract()
            ) { success ->
                handleLanviTecFragmentResult(activity, success)
            }
        }
    }

    /**
     * Pass null to clear the action; otherwise it runs only after a successful reward.
     */
    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    /**
     * The result comes back through `RewardedAdContract` to one of the two handlers below,
     * depending on how the launcher was registered.
     */
    private fun launchLanviTec(activity: Activity) {
        resultLauncher?.let { launcher ->
            val bundle = Bundle().apply {
                putString("STARTED", "CROSS_PROMO")
            }
            RewardedAdAnalytics.getInstance().logImpression(activity, "CROSS-PROMO")
            RewardedAdV2Analytics.getInstance().logImpression(activity, "SHOW-CROSS_PROMO")
            RewardedAdV2Analytics.getInstance().logStarted(activity, "SHOW-CROSS_PROMO")
            FirebaseAnalytics.getInstance(activity)
                .logEvent("REWARDED_AD_STATUS", bundle)
            launcher.launch(Intent(activity, RewardedAdActivity::class.java))
        }
    }

    /**
     * Only the lifecycle observer is removed here; the result launcher stays as it was.
     */
    fun detach(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * A successful result goes through the same steps as an earned ad reward: it sets
     * `AppConfig.isLoaded` and posts the pending action. A failed result clears the action.
     */
    private fun handleLanviTecResult(
        activity: AppCompatActivity,
        success: Boolean,
    ) {
        if (success) {
            val bundle = Bundle().apply {
                putString("SUCCEED", "CROSS_PROMO")
            }
            FirebaseAnalytics.getInstance(activity)
                .logEvent("REWARDED_AD_STATUS", bundle)

            RewardedAdAnalytics.getInstance().logSucceed(activity, "CROSS-PROMO")
            RewardedAdV2Analytics.getInstance().logSucceed(activity, "REWARDED-CROSS_PROMO")

            AppConfig.isLoaded = true
            runPendingAction()
        } else {
            RewardedAdAnalytics.getInstance().logFailed(activity, "CROSS-PROMO-CLOSED")
            RewardedAdV2Analytics.getInstance().logFailed(activity, "CROSS-PROMO-CLOSED")
            setPendingAction(null)
        }

    }

    /**
     * Same outcome as handleLanviTecResult, for launchers registered through a fragment.
     */
    private fun handleLanviTecFragmentResult(
        activity: AppCompatActivity,
        success: Boolean,
    ) {
        if (success) {
            activity.apply {
                val bundle = Bundle().apply {
                    putString("SUCCEED", "CROSS_PROMO")
                }
                FirebaseAnalytics.getInstance(this)
                    .logEvent("REWARDED_AD_STATUS", bundle)
                RewardedAdAnalytics.getInstance().logSucceed(activity, "CROSS-PROMO")
                RewardedAdV2Analytics.getInstance().logSucceed(activity, "REWARDED-CROSS_PROMO")

                AppConfig.isLoaded = true
                runPendingAction()
            }
        } else {
            RewardedAdAnalytics.getInstance().logFailed(activity, "CROSS-PROMO-CLOSED")
            RewardedAdV2Analytics.getInstance().logFailed(activity, "CROSS-PROMO-CLOSED")
            setPendingAction(null)
        }
    }

    companion object
}
