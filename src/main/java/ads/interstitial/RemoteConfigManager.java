/*
 * Copies Firebase Remote Config values into the app's default SharedPreferences and serves them
 * back through typed getters that carry local fallbacks. initRemoteConfig claims a single-run flag
 * under a shared lock. A worker thread then sets a 12-hour minimum fetch interval and in-code
 * defaults and calls fetchAndActivate. On success, the main-thread callback starts a second thread
 * that copies each listed key, one commit per key, and clears the flag at the end; on failure the
 * flag is cleared at once. The getters read only preferences, so a save and its getter must agree
 * on key name and value type.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.promo.PromoApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. The one instance holds the Remote Config handle, but the lock and the
 * initStarted flag are static, so the single-run guard covers the whole process rather than a
 * particular object.
 */
public class RemoteConfigManager {
    /**
     * Created lazily by getInstance under lock and never replaced, so every caller shares the same
     * remoteConfig handle and the same save methods.
     */
    private static RemoteConfigManager instance;
    /**
     * Null until the init thread assigns it, and every save method dereferences it, so the saves
     * work only after initRemoteConfig has passed the Firebase check. It is written on the init
     * thread and read on the parse thread, which the fetch callback starts afterwards.
     */
    private FirebaseRemoteConfig remoteConfig;
    private final String tag = "RemoteConfigRetriever";
    /**
     * Guards the lazy creation of instance and every read or write of initStarted. Because it is
     * static, one monitor serves the whole class.
     */
    private static final Object lock = new Object();
    /**
     * True from the moment initRemoteConfig claims a run until the fetch fails, the callback
     * throws, or the parse thread finishes. While it is true, further initRemoteConfig calls
     * return at once and do nothing.
     */
    private static boolean initStarted = false;

    /**
     * Private, so getInstance is the only way to get an object and the single shared instance
     * holds.
     */
    private RemoteConfigManager() {
    }

    /**
     * Takes the lock on every call, not only the first. The cost is one uncontended monitor per
     * call, and in return no two callers can ever receive different instances.
     */
    public static RemoteConfigManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RemoteConfigManager();
            }
            return instance;
        }
    }

    /**
     * Starts at most one fetch-and-parse cycle at a time and returns at once; the work runs on a
     * thread named "KPInitConfig". The activity serves as the context for the preference writes.
     */
    public void initRemoteConfig(final Activity activity) {
        // only one initialization may run at a time
        synchronized (lock) {
            // A call made while a run is still in flight returns here, so at most one fetch chain
            // and one parse thread exist at a time.
            if (initStarted) {
                return;
            }

            // Set in the same synchronized block as the check, so two threads racing through
            // cannot both pass. The work itself starts outside the lock, so the caller is never
            // blocked on network or disk.
            initStarted = true;
        }

        // The Firebase setup runs off the caller's thread. The anonymous Runnable captures the
        // activity, and the parse thread later captures it as its context, so the activity stays
        // reachable until the last write is done.
        Thread initRemoteConfigThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // FirebaseApp.getApps lists the initialized Firebase apps.
                // FirebaseRemoteConfig.getInstance needs the default app, so when the list is
                // empty the thread stops here before touching Remote Config, and remoteConfig is
                // left unassigned.
                if (FirebaseApp.getApps(activity).isEmpty()) {
                    return;
                }
                // The Remote Config instance of the default Firebase app. Storing it in the field
                // lets the fetch step and every save method share it.
                remoteConfig = FirebaseRemoteConfig.getInstance();
                // getFetchIntervalSeconds yields 43200 (12 × 3600). A fetchAndActivate issued
                // within that window after a successful fetch is served from the cached values
                // rather than a new network request.
                FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(getFetchIntervalSeconds())
                        .build();
                remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
                // The defaults map supplies what getString, getLong and getBoolean return for keys
                // the server does not send. For keys missing from both the server and this map,
                // Firebase returns false, 0 or an empty string.
                remoteConfig.setDefaultsAsync(RemoteConfig.getDefaultConfig());

                // Hands the activity down the chain so the parse thread has a context for the
                // preference writes.
                fetchRemoteConfigAndApply(activity);
            }
        });

        // The two worker threads carry distinct names, this one for setup and the other for
        // copying values, so they can be told apart in thread dumps and profilers.
        initRemoteConfigThread.setName("KPInitConfig");
        initRemoteConfigThread.start();
    }

    private long getFetchIntervalSeconds() {
        // TimeUnit turns 12 hours into 43200 seconds. Raising the 12 lets cached values stay in
        // use longer before a real fetch happens; lowering it fetches more often and makes
        // throttling more likely.
        return TimeUnit.HOURS.toSeconds(12);
    }

    /**
     * Starts the fetch and handles its result on the main thread. The listener is not bound to the
     * activity's lifecycle, so it still runs if the activity stops before the fetch finishes.
     */
    private void fetchRemoteConfigAndApply(final Activity activity) {
        // fetchAndActivate fetches, subject to the minimum interval, and then makes the fetched
        // values active. That is why the getters called later on the parse thread return the new
        // values, not the previous set.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try {

                            // isSuccessful is false when the fetch or the activation failed, for
                            // example without a network. Only in that case does the else branch
                            // release the guard.
                            if (task.isSuccessful()) {
                                // getResult() is true only when this call activated newer values.
                                // The active values are parsed either way, so values activated
                                // earlier but never saved are still written.
                                parseConfigInBackground(activity);
                            } else {
                                // Clearing the flag lets the next initRemoteConfig call retry the
                                // whole cycle. Preferences still hold whatever an earlier
                                // successful parse wrote, so the getters keep returning those
                                // values in the meantime.
                                synchronized (lock) {
                                    initStarted = false;
                                }
                            }
                        } catch (Exception e) {
                            // An exception thrown inside the callback, such as one raised while
                            // starting the parse thread, also releases the guard so the cycle can
                            // be tried again.
                            synchronized (lock) {
                                initStarted = false;
                            }
                        }
                    }
                });
    }

    /**
     * The writes run on a new thread because every put helper commits to disk synchronously, once
     * per key. Running them in the completion callback would put all that disk I/O on the main
     * thread.
     */
    private void parseConfigInBackground(final Context context) {
        // context is the activity passed down from initRemoteConfig. Only SharedPreferences
        // lookups use it.
        Thread parseConfigThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ads
                saveAdUnitIds(context, 11);
                // The same routine serves both ad configs, 11 and 22. Only the call for 22 also
                // saves the native banner unit.
                saveAdUnitIds(context, 22);
                saveUnityRewardedAdId(context);

                // general
                saveConfiguredFlag(context);
                // These two read numbers that arrive as text, convert them with Long.parseLong and
                // Integer.parseInt, and store them as a long and an int.
                saveParsedLongConfig(context);
                saveParsedIntConfig(context);
                // Each save reads one value and commits it on its own. Code reading preferences
                // while this thread runs can therefore see new values for some keys and old ones
                // for others until the thread ends.
                saveShowNativeAd(context);
                saveDefaultJsonConfig(context);
                // Stores the raw JSON and derives a target version and an update flag from it. The
                // other JSON text, saved by saveDefaultJsonConfig just above, is stored without
                // parsing.
                saveParsedJsonConfig(context);
                savePurchaseScreenFrequency(context);
                savePurchaseScreenOnAppStartFreq(context);
                saveInterstitialAdFrequency(context);
                saveRateUsFrequency(context);
                saveRateFrequencyAfterFeedback(context);
                saveMinRatingForEnablePlay(context);
                saveJoinFbSessionFreq(context);
                saveMaxAllowedBatchProcess(context);
                saveMaxAllowedFreeMerge(context);
                // Stores the long under limitBugReportToVersionKey, which getSavedLongConfig reads
                // back.
                saveDefaultLongConfig(context);
                saveKeepProcessingScreenOn(context);
                saveMinimumAllowedVersionCode(context);
                saveCanShowIapReview(context);
                saveCanShowNewRatingDialog(context);
                saveCanRewardedFeature(context);
                saveSupportEmail(context);
                saveCanUseMediaApi(context);
                saveCanShowAdForMediaApi(context);
                saveGiftBoxProduct(context);
                saveCanShowInAppGiftBox(context);
                saveCanShowIntroductoryProduct(context);
                saveVideoMergerDefaultRatioOriginal(context);
                saveCanShowGameZop(context);
                saveGameZopIds(context);
                saveGameZopFreq(context);
                saveForceMaintainRatio(context);
                saveVideoRotationParsePriority(context);
                saveCanUseYuvj420PixFmt(context);
                saveForceShowCrossBannerFrequency(context);
                saveForceShowCrossNativeFrequency(context);
                saveForceShowCrossInterstitialFrequency(context);
                saveCanShowInterstitialForLongProcess(context);
                saveCanShowLanviTecOnlyForLongProcess(context);
                saveMsThresholdForShowingInterstitialAd(context);
                saveBatchLimitIncreaseFactor(context);
                saveMergeFileCntLimitIncreaseFactor(context);
                saveCanRewardBatchProcess(context);
                saveSaleBannerConfig(context);
                saveAppPromoConfig(context);
                saveCanShowPlayerInAudioConverter(context);
                saveCanShowPlayerInVideoToAudio(context);
                saveCanRewardOnAppShare(context);
                saveAppShareRewardPoint(context);
                saveFileInfoExtractionTimeout(context);

                // Ad gates and timings. Each key written in this block is read back by a
                // getCanShow, getCanLoad, interval or wait-time getter further down.
                saveCanInitAds(context);
                saveCanShowAds(context);

                saveCanShowCrossBannerAd(context);
                saveCanShowCrossNativeAd(context);
                saveCanShowCrossInterstitialAd(context);
                saveCanShowCrossRewardedAdV2(context);
                saveCanAlwaysShowCrossRewardedAd(context);
                saveCanShowBannerAd(context);
                saveCanLoadNativeAd(context);
                // Writes vcon_can_show_native_ad, a different key from the show_native_ad written
                // earlier by saveShowNativeAd. Both keys are stored on every parse.
                saveCanShowNativeAd(context);
                saveCanLoadInterstitialAd(context);
                saveCanShowInterstitialAd(context);
                saveCanLoadRewardedAd(context);
                saveCanShowRewardedAd(context);
                saveCanSkipInterstitialAdForReward(context);
                // Despite its name, saveCanShowRetryMessageDelay stores
                // vcon_rewarded_ad_loading_delay, the key that getRewardedAdLoadingDelay reads.
                saveCanShowRetryMessageDelay(context);
                saveIntervalToRetryLoad(context);
                saveIntervalToInvalidate(context);
                saveCanRefreshNativeAd(context);
                saveMaximumTryLoadingAd(context);
                saveBannerRefreshWaitTime(context);
                saveNativeRefreshWaitTime(context);

                // Five interstitial placement flags. Their getters do not share one default: two
                // default to true and three to false.
                saveCanShowInterstitialAdBeforeFileSelection(context);
                saveCanShowInterstitialAdAfterFileSelection(context);
                saveCanShowInterstitialAdBeforeProcessStarts(context);
                saveCanShowInterstitialAdAfterProcessStarts(context);
                saveCanShowInterstitialAdAfterProcessEnds(context);

                // Purchase-screen product choices: one product identifier string followed by seven
                // show/hide booleans.
                saveInitialSelectedProductOption(context);
                saveCanShowWeeklyTrialProduct(context);
                saveCanShowWeeklyWithoutTrialProduct(context);
                saveCanShowMonthlyTrialProduct(context);
                saveCanShowMonthlyWithoutTrialProduct(context);
                saveCanShowYearlyTrialProduct(context);
                saveCanShowYearlyWithoutTrialProduct(context);
                saveCanShowYearlyIntroductoryProduct(context);

                saveNewPurchaseScreenVariant(context);
                saveRetryCntToInfoExtraction(context);
                saveWaitTimeToRetryInfoExtraction(context);
                savePrePurchasePromptVariant(context);
                saveCanShowNotificationPermissionOnStartButton(context);
                saveMediaPickerLayoutForAudio(context);
                saveMediaPickerLayoutForVideo(context);

                // Stores the vcon_cross_promo_json_string text unparsed. getLanviTecJsonString
                // hands it back as is.
                saveLanviTecJsonString(context);
                saveRemoveAdButtonVariant(context);
                saveCanShowRetryMessage(context);

                saveProductItemOfPurchaseDialogKey(context);
                saveWatchAdTitleTextOfPrePurchaseDialog(context);

                saveInitiallySelectedMergingOption(context);
                saveCanShowMergingSpeedOptions(context);

                saveVideoMergerDefaultRatioOriginalV2(context);

                // Strings and ints for the purchase screen. Until they are first saved, their
                // getters return fixed title, subtitle, variant and calendar numbers.
                saveYearEndPurchaseScreenTitle(context);
                savePurchaseScreenSubTitle(context);
                saveYearEndSalePurchaseScreenVariant(context);
                saveYearOfPurchaseScreen(context);
                saveMonthOfPurchaseScreen(context);
                saveDayOfPurchaseScreen(context);

                // allow a later initialization to run again
                synchronized (lock) {
                    // Released only after the last write has been committed. A new
                    // initRemoteConfig therefore cannot start a second parse thread whose writes
                    // interleave with this one.
                    initStarted = false;
                }
            }
        });

        // Named so the copying thread can be told apart from the setup thread.
        parseConfigThread.setName("KPParseConfig");
        parseConfigThread.start();
    }

    /**
     * Builds six key names for one ad config with RemoteConfig.buildAdKey(adIndex, suffix) and
     * stores each fetched string under the same name, so preferences mirror Remote Config key for
     * key. For example, adIndex 11 writes five keys (app, banner, interstitial, rewarded, native),
     * while adIndex 22 writes those five plus native_banner.
     */
    private void saveAdUnitIds(Context context, int adIndex) {
        String adKey = RemoteConfig.buildAdKey(adIndex, "app_id");
        String bannerKey = RemoteConfig.buildAdKey(adIndex, "banner_id");
        String interstitialKey = RemoteConfig.buildAdKey(adIndex, "interstitial_id");
        String nativeKey = RemoteConfig.buildAdKey(adIndex, "native_id");
        String nativeBannerKey = RemoteConfig.buildAdKey(adIndex, "native_banner_id");
        String rewardedKey = RemoteConfig.buildAdKey(adIndex, "rewarded_video_id");

        // Remote Config getString never yields null. A unit id missing from both the server and
        // the defaults is stored as an empty string and then shadows the fallback in getAdUnitId.
        String adUnitId = getStringConfig(adKey);
        String bannerAdUnitId = getStringConfig(bannerKey);
        String interstitialAdUnitId = getStringConfig(interstitialKey);
        String rewardedAdUnitId = getStringConfig(rewardedKey);
        String nativeAdUnitId = getStringConfig(nativeKey);

        putStringPref(context, adKey, adUnitId);
        putStringPref(context, bannerKey, bannerAdUnitId);
        putStringPref(context, interstitialKey, interstitialAdUnitId);
        putStringPref(context, rewardedKey, rewardedAdUnitId);
        putStringPref(context, nativeKey, nativeAdUnitId);

        // the native banner ad unit is only saved for config 22
        if (adIndex == 22) {
            String nativeBannerAdUnitId = getStringConfig(nativeBannerKey);
            putStringPref(context, nativeBannerKey, nativeBannerAdUnitId);
        }
    }

    /**
     * Copies one string key under its own name, unchanged.
     */
    private void saveUnityRewardedAdId(Context context) {
        String unityRewardedAdUnitId = getStringConfig("unity_rewarded_ad_id");
        putStringPref(context, "unity_rewarded_ad_id", unityRewardedAdUnitId);
    }

    /**
     * The value arrives as a string and is stored as a long, so any reader of
     * maxUploadLimitInByteKey must use getLong. For example, the text "52428800" is stored as
     * 52428800L.
     */
    private void saveParsedLongConfig(Context context) {
        String longValueStr = getStringConfig(RemoteConfig.maxUploadLimitInByteKey);
        long longValue = Long.parseLong(longValueStr);
        putLongPref(context, RemoteConfig.maxUploadLimitInByteKey, longValue);
    }

    /**
     * Same pattern as the long value, using Integer.parseInt and putInt for maxUploadFileKey. For
     * example, "20" becomes the int 20, so the text must fit in an int.
     */
    private void saveParsedIntConfig(Context context) {
        String intValueStr = getStringConfig(RemoteConfig.maxUploadFileKey);
        int intValue = Integer.parseInt(intValueStr);
        putIntPref(context, RemoteConfig.maxUploadFileKey, intValue);
    }

    /**
     * Makes two kinds of write: the raw JSON text every time, then a derived target version and
     * update flag, but only when the JSON carries all three expected fields.
     */
    private void saveParsedJsonConfig(Context context) {
        String jsonString = getStringConfig(RemoteConfig.emergencyUpdateKey);
        // Saved before parsing, so the raw text is kept even when the parse below fails.
        putStringPref(context, RemoteConfig.emergencyUpdateKey, jsonString);
        // parsing json
        try {
            // The JSONObject constructor throws JSONException on malformed text, and the typed
            // getters throw it when a key is missing or has the wrong type. All three reads come
            // before any write, so such a failure leaves the previous target version and flag as
            // they were.
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean needEmergencyUpdate = jsonObject.getBoolean(RemoteConfig.needEmergencyUpdateKey);
            int targetVersion = jsonObject.getInt(RemoteConfig.targetVersionKey);
            String appLink = jsonObject.getString(RemoteConfig.appStoreLinkKey);
            putIntPref(context, RemoteConfig.targetVersionKey, targetVersion);
            // The stored flag is true only when the server asks for an update and the target is
            // strictly above 2000253. Examples: true with target 2000300 gives true; true with
            // 2000253 gives false; false with any target gives false.
            boolean finalForceUpdate = 2000253 < targetVersion;
            finalForceUpdate &= needEmergencyUpdate;
            putBooleanPref(context, RemoteConfig.needEmergencyUpdateKey, finalForceUpdate);
        } catch (JSONException exception) {
            // The failure is only printed. The method returns normally and the parse thread moves
            // on to the next key.
            exception.printStackTrace();
        }
    }

    /**
     * getLong returns the active value for limitBugReportToVersionKey, the in-code default when
     * the server sends none, or 0 when neither converts to a long. getSavedLongConfig reads the
     * result back.
     */
    private void saveDefaultLongConfig(Context context) {
        long longValue = remoteConfig.getLong(RemoteConfig.limitBugReportToVersionKey);
        putLongPref(context, RemoteConfig.limitBugReportToVersionKey, longValue);
    }

    /**
     * Stores the forceUpdateKey JSON as plain text. Unlike saveParsedJsonConfig, nothing is
     * derived from it.
     */
    private void saveDefaultJsonConfig(Context context) {
        String jsonString = getStringConfig(RemoteConfig.forceUpdateKey);
        putStringPref(context, RemoteConfig.forceUpdateKey, jsonString);
    }

    /**
     * Stored as raw text. getGiftBoxProduct returns "{}" until this has run once.
     */
    private void saveGiftBoxProduct(Context context) {
        putStringPref(
                context,
                "gift_box_product",
                remoteConfig.getString("gift_box_product")
        );
    }

    private void saveGameZopIds(Context context) {
        putStringPref(
                context,
                "game_zop_ids",
                remoteConfig.getString("game_zop_ids")
        );
    }

    /**
     * Stored as a long, matching the getLong in getPurchaseScreenFrequency.
     */
    private void savePurchaseScreenFrequency(Context context) {
        putLongPref(
                context,
                "purchase_screen_frequency",
                remoteConfig.getLong("purchase_screen_frequency")
        );
    }

    private void savePurchaseScreenOnAppStartFreq(Context context) {
        putLongPref(
                context,
                "purchase_screen_on_app_start_freq",
                remoteConfig.getLong("purchase_screen_on_app_start_freq")
        );
    }

    /**
     * The key keeps the spelling "interstitial_ad_frequancy", and getInterstitialInterval reads
     * the identical string. Changing the spelling in only one place would make that getter always
     * return its default 2.
     */
    private void saveInterstitialAdFrequency(Context context) {
        putLongPref(
                context,
                "interstitial_ad_frequancy",
                remoteConfig.getLong("interstitial_ad_frequancy")
        );
    }

    private void saveRateUsFrequency(Context context) {
        putLongPref(
                context,
                "rate_us_frequency",
                remoteConfig.getLong("rate_us_frequency")
        );
    }

    private void saveRateFrequencyAfterFeedback(Context context) {
        putLongPref(
                context,
                "rate_frequency_after_feedback",
                remoteConfig.getLong("rate_frequency_after_feedback")
        );
    }

    /**
     * Stored as a long. getMinRatingForEnablePlay returns 5 until the first parse.
     */
    private void saveMinRatingForEnablePlay(Context context) {
        putLongPref(
                context,
                "min_rating_for_enable_play",
                remoteConfig.getLong("min_rating_for_enable_play")
        );
    }

    private void saveJoinFbSessionFreq(Context context) {
        putLongPref(
                context,
                "join_fb_session_freq",
                remoteConfig.getLong("join_fb_session_freq")
        );
    }

    /**
     * Stored as a long. getMaxAllowedBatchProcess reads it and returns 2 until it exists.
     */
    private void saveMaxAllowedBatchProcess(Context context) {
        putLongPref(
                context,
                "max_allowed_batch_process",
                remoteConfig.getLong("max_allowed_batch_process")
        );
    }

    private void saveMaxAllowedFreeMerge(Context context) {
        putLongPref(
                context,
                "max_allowed_free_merge",
                remoteConfig.getLong("max_allowed_free_merge")
        );
    }

    private void saveKeepProcessingScreenOn(Context context) {
        putBooleanPref(
                context,
                "keep_processing_screen_on",
                remoteConfig.getBoolean("keep_processing_screen_on")
        );
    }

    /**
     * Kept as the raw string, not converted to a number, so the stored type is String.
     */
    private void saveMinimumAllowedVersionCode(Context context) {
        putStringPref(
                context,
                "minimum_allowed_version_code",
                remoteConfig.getString("minimum_allowed_version_code")
        );
    }

    private void saveCanShowIapReview(Context context) {
        putBooleanPref(
                context,
                "can_show_iap_review",
                remoteConfig.getBoolean("can_show_iap_review")
        );
    }

    private void saveCanShowNewRatingDialog(Context context) {
        putBooleanPref(
                context,
                "can_show_new_rating_dialog",
                remoteConfig.getBoolean("can_show_new_rating_dialog")
        );
    }

    private void saveCanRewardedFeature(Context context) {
        putBooleanPref(
                context,
                "can_rewarded_feature",
                remoteConfig.getBoolean("can_rewarded_feature")
        );
    }

    /**
     * Uses the shared RemoteConfig.supportEmailKey constant, so this save and getSupportEmail
     * cannot drift onto different keys.
     */
    private void saveSupportEmail(Context context) {
        String supportEmail = remoteConfig.getString(RemoteConfig.supportEmailKey);
        putStringPref(context, RemoteConfig.supportEmailKey, supportEmail);
    }

    private void saveCanUseMediaApi(Context context) {
        putBooleanPref(
                context,
                "can_use_media_api",
                remoteConfig.getBoolean("can_use_media_api")
        );
    }

    private void saveCanShowAdForMediaApi(Context context) {
        putBooleanPref(
                context,
                "can_show_ad_for_media_api",
                remoteConfig.getBoolean("can_show_ad_for_media_api")
        );
    }

    /**
     * Writes can_show_in_app_gift_box, the key that getCanGiftBoxFeature reads.
     */
    private void saveCanShowInAppGiftBox(Context context) {
        putBooleanPref(
                context,
                "can_show_in_app_gift_box",
                remoteConfig.getBoolean("can_show_in_app_gift_box")
        );
    }

    /**
     * Writes vcon_can_show_introductory_product, the key that getCanIntroductoryFeature reads.
     */
    private void saveCanShowIntroductoryProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_introductory_product",
                remoteConfig.getBoolean("vcon_can_show_introductory_product")
        );
    }

    private void saveVideoMergerDefaultRatioOriginal(Context context) {
        putBooleanPref(
                context,
                "video_merger_default_ratio_resolution_is_original",
                remoteConfig.getBoolean("video_merger_default_ratio_resolution_is_original")
        );
    }

    private void saveCanShowGameZop(Context context) {
        putBooleanPref(
                context,
                "can_show_game_zop",
                remoteConfig.getBoolean("can_show_game_zop")
        );
    }

    /**
     * Stored as a long under game_zop_freq_percentage.
     */
    private void saveGameZopFreq(Context context) {
        putLongPref(
                context,
                "game_zop_freq_percentage",
                remoteConfig.getLong("game_zop_freq_percentage")
        );
    }

    private void saveForceMaintainRatio(Context context) {
        putBooleanPref(
                context,
                "vcon_force_maintain_ratio",
                remoteConfig.getBoolean("vcon_force_maintain_ratio")
        );
    }

    /**
     * Reads the boolean under RemoteConfig.uploadErroredFileKey and stores it under that same key.
     * The local variable's name has no effect on which key is used.
     */
    private void saveConfiguredFlag(Context context) {
        boolean adsIsConfigured = getBooleanConfig(RemoteConfig.uploadErroredFileKey);
        putBooleanPref(context, RemoteConfig.uploadErroredFileKey, adsIsConfigured);
    }

    private void saveSaleBannerConfig(Context context) {
        putStringPref(
                context,
                "sale_banner_config",
                remoteConfig.getString("sale_banner_config")
        );
    }

    private void saveAppPromoConfig(Context context) {
        putStringPref(
                context,
                "vcon_app_promo_config",
                remoteConfig.getString("vcon_app_promo_config")
        );
    }

    /**
     * getBooleanConfig is a plain remoteConfig.getBoolean call, so this behaves exactly like the
     * direct getBoolean calls in the other saves.
     */
    private void saveShowNativeAd(Context context) {
        putBooleanPref(
                context,
                "show_native_ad",
                getBooleanConfig("show_native_ad")
        );
    }

    /**
     * Remote Config offers only getLong for numbers, so the value is narrowed to int before
     * putIntPref, and getForceShowCrossBannerFrequency reads it with getInt. A value outside the
     * int range wraps: 4294967301 becomes 5.
     */
    private void saveForceShowCrossBannerFrequency(Context context) {
        putIntPref(
                context,
                "force_show_cross_banner_frequency",
                (int) remoteConfig.getLong("force_show_cross_banner_frequency")
        );
    }

    private void saveForceShowCrossNativeFrequency(Context context) {
        putIntPref(
                context,
                "force_show_cross_native_frequency",
                (int) remoteConfig.getLong("force_show_cross_native_frequency")
        );
    }

    private void saveForceShowCrossInterstitialFrequency(Context context) {
        putIntPref(
                context,
                "force_show_cross_interstitial_frequency",
                (int) remoteConfig.getLong("force_show_cross_interstitial_frequency")
        );
    }

    /**
     * Stored as a long. getVideoRotationParsePriority returns 1 until the first parse.
     */
    private void saveVideoRotationParsePriority(Context context) {
        putLongPref(
                context,
                "video_rotation_parse_priority",
                remoteConfig.getLong("video_rotation_parse_priority")
        );
    }

    private void saveCanUseYuvj420PixFmt(Context context) {
        putBooleanPref(
                context,
                "can_use_yuvj420_pix_fmt",
                remoteConfig.getBoolean("can_use_yuvj420_pix_fmt")
        );
    }

    private void saveCanShowInterstitialForLongProcess(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_for_long_process",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_for_long_process")
        );
    }

    private void saveCanShowLanviTecOnlyForLongProcess(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_cross_promo_only_for_long_process",
                remoteConfig.getBoolean("vcon_can_show_cross_promo_only_for_long_process")
        );
    }

    /**
     * Stored as a long. getMsThresholdForShowingInterstitialAd falls back to 120000.
     */
    private void saveMsThresholdForShowingInterstitialAd(Context context) {
        putLongPref(
                context,
                "vcon_ms_threshold_for_showing_interstitial_ad",
                remoteConfig.getLong("vcon_ms_threshold_for_showing_interstitial_ad")
        );
    }

    /**
     * Narrowed from long to int and stored with putInt, so it must be read with getInt; getLong on
     * this key would throw ClassCastException.
     */
    private void saveBatchLimitIncreaseFactor(Context context) {
        putIntPref(
                context,
                "batch_limit_increase_factor",
                (int) remoteConfig.getLong("batch_limit_increase_factor")
        );
    }

    private void saveMergeFileCntLimitIncreaseFactor(Context context) {
        putIntPref(
                context,
                "merge_file_cnt_limit_increase_factor",
                (int) remoteConfig.getLong("merge_file_cnt_limit_increase_factor")
        );
    }

    private void saveCanRewardBatchProcess(Context context) {
        putBooleanPref(
                context,
                "can_reward_batch_process",
                remoteConfig.getBoolean("can_reward_batch_process")
        );
    }

    private void saveVideoMergerDefaultRatioOriginalV2(Context context) {
        putBooleanPref(
                context,
                "vcon_video_merger_default_ratio_resolution_is_original_v2",
                remoteConfig.getBoolean("vcon_video_merger_default_ratio_resolution_is_original_v2")
        );
    }

    private void saveCanShowPlayerInAudioConverter(Context context) {
        putBooleanPref(
                context,
                "can_show_player_in_audio_converter",
                remoteConfig.getBoolean("can_show_player_in_audio_converter")
        );
    }

    private void saveCanShowPlayerInVideoToAudio(Context context) {
        putBooleanPref(
                context,
                "can_show_player_in_video_to_audio",
                remoteConfig.getBoolean("can_show_player_in_video_to_audio")
        );
    }

    private void saveCanRewardOnAppShare(Context context) {
        putBooleanPref(
                context,
                "can_reward_on_app_share",
                remoteConfig.getBoolean("can_reward_on_app_share")
        );
    }

    /**
     * Narrowed to int. getAppShareRewardPoint returns 3 until it is written.
     */
    private void saveAppShareRewardPoint(Context context) {
        putIntPref(
                context,
                "app_share_reward_point",
                (int) remoteConfig.getLong("app_share_reward_point")
        );
    }

    /**
     * Narrowed to int. getFileInfoExtractionTimeout returns 30000 until the first parse.
     */
    private void saveFileInfoExtractionTimeout(Context context) {
        putIntPref(
                context,
                "file_info_extraction_timeout",
                (int) remoteConfig.getLong("file_info_extraction_timeout")
        );
    }

    /**
     * Stored as a boolean. getCanInitAds defaults to true, so code reading it before the first
     * parse sees ads as allowed to initialize.
     */
    private void saveCanInitAds(Context context) {
        putBooleanPref(
                context,
                "vcon_can_init_ads",
                remoteConfig.getBoolean("vcon_can_init_ads")
        );
    }

    private void saveCanShowAds(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_ads",
                remoteConfig.getBoolean("vcon_can_show_ads")
        );
    }

    private void saveCanShowCrossBannerAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_cross_banner_ad",
                remoteConfig.getBoolean("vcon_can_show_cross_banner_ad")
        );
    }

    private void saveCanShowCrossNativeAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_cross_native_ad",
                remoteConfig.getBoolean("vcon_can_show_cross_native_ad")
        );
    }

    private void saveCanShowCrossInterstitialAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_cross_interstitial_ad",
                remoteConfig.getBoolean("vcon_can_show_cross_interstitial_ad")
        );
    }

    private void saveCanShowCrossRewardedAdV2(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_cross_rewarded_ad_v2",
                remoteConfig.getBoolean("vcon_can_show_cross_rewarded_ad_v2")
        );
    }

    private void saveCanAlwaysShowCrossRewardedAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_always_show_cross_rewarded_ad_v2",
                remoteConfig.getBoolean("vcon_can_always_show_cross_rewarded_ad_v2")
        );
    }

    private void saveCanShowBannerAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_banner_ad",
                remoteConfig.getBoolean("vcon_can_show_banner_ad")
        );
    }

    private void saveCanLoadNativeAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_load_native_ad",
                remoteConfig.getBoolean("vcon_can_load_native_ad")
        );
    }

    private void saveCanShowNativeAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_native_ad",
                remoteConfig.getBoolean("vcon_can_show_native_ad")
        );
    }

    private void saveCanLoadInterstitialAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_load_interstitial_ad",
                remoteConfig.getBoolean("vcon_can_load_interstitial_ad")
        );
    }

    private void saveCanShowInterstitialAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad")
        );
    }

    private void saveCanLoadRewardedAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_load_rewarded_ad",
                remoteConfig.getBoolean("vcon_can_load_rewarded_ad")
        );
    }

    private void saveCanShowRewardedAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_rewarded_ad",
                remoteConfig.getBoolean("vcon_can_show_rewarded_ad")
        );
    }

    private void saveCanSkipInterstitialAdForReward(Context context) {
        putBooleanPref(
                context,
                "vcon_can_skip_interstitial_ad_for_reward",
                remoteConfig.getBoolean("vcon_can_skip_interstitial_ad_for_reward")
        );
    }

    /**
     * The stored key is vcon_rewarded_ad_loading_delay, read by getRewardedAdLoadingDelay with a
     * fallback of 3000.
     */
    private void saveCanShowRetryMessageDelay(Context context) {
        putLongPref(
                context,
                "vcon_rewarded_ad_loading_delay",
                remoteConfig.getLong("vcon_rewarded_ad_loading_delay")
        );
    }

    private void saveIntervalToRetryLoad(Context context) {
        putLongPref(
                context,
                "vcon_interval_to_retry_load",
                remoteConfig.getLong("vcon_interval_to_retry_load")
        );
    }

    private void saveIntervalToInvalidate(Context context) {
        putLongPref(
                context,
                "vcon_interval_to_invalidate",
                remoteConfig.getLong("vcon_interval_to_invalidate")
        );
    }

    private void saveCanRefreshNativeAd(Context context) {
        putBooleanPref(
                context,
                "vcon_can_refresh_native_ad",
                remoteConfig.getBoolean("vcon_can_refresh_native_ad")
        );
    }

    /**
     * Narrowed to int but then stored with putLongPref, so the value is widened back to a long.
     * That is why getMaximumTryLoadingAd reads with getLong and casts. For example, 12 is stored
     * as 12L and returned as 12.
     */
    private void saveMaximumTryLoadingAd(Context context) {
        putLongPref(
                context,
                "vcon_maximum_try_loading_ad",
                (int) remoteConfig.getLong("vcon_maximum_try_loading_ad")
        );
    }

    private void saveBannerRefreshWaitTime(Context context) {
        putLongPref(
                context,
                "vcon_wait_time_to_refresh_banner_ad",
                remoteConfig.getLong("vcon_wait_time_to_refresh_banner_ad")
        );
    }

    private void saveNativeRefreshWaitTime(Context context) {
        putLongPref(
                context,
                "vcon_wait_time_to_refresh_native_ad",
                remoteConfig.getLong("vcon_wait_time_to_refresh_native_ad")
        );
    }

    private void saveCanShowInterstitialAdBeforeFileSelection(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_before_file_selection",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_before_file_selection")
        );
    }

    private void saveCanShowInterstitialAdAfterFileSelection(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_after_file_selection",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_after_file_selection")
        );
    }

    private void saveCanShowInterstitialAdBeforeProcessStarts(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_before_process_starts",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_before_process_starts")
        );
    }

    private void saveCanShowInterstitialAdAfterProcessStarts(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_after_process_starts",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_after_process_starts")
        );
    }

    private void saveCanShowInterstitialAdAfterProcessEnds(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_interstitial_ad_after_process_ends",
                remoteConfig.getBoolean("vcon_can_show_interstitial_ad_after_process_ends")
        );
    }

    /**
     * The save methods from here on are public. Like the private ones, they dereference
     * remoteConfig, so calling one before the init thread has assigned it throws
     * NullPointerException.
     */
    public void saveInitialSelectedProductOption(Context context) {
        putStringPref(
                context,
                "vcon_initial_selected_product_option",
                remoteConfig.getString("vcon_initial_selected_product_option")
        );
    }

    public void saveCanShowWeeklyTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_weekly_trial_product",
                remoteConfig.getBoolean("vcon_can_show_weekly_trial_product")
        );
    }

    public void saveCanShowWeeklyWithoutTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_weekly_without_trial_product",
                remoteConfig.getBoolean("vcon_can_show_weekly_without_trial_product")
        );
    }

    public void saveCanShowMonthlyTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_monthly_trial_product",
                remoteConfig.getBoolean("vcon_can_show_monthly_trial_product")
        );
    }

    public void saveCanShowMonthlyWithoutTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_monthly_without_trial_product",
                remoteConfig.getBoolean("vcon_can_show_monthly_without_trial_product")
        );
    }

    public void saveCanShowYearlyTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_yearly_trial_product",
                remoteConfig.getBoolean("vcon_can_show_yearly_trial_product")
        );
    }

    public void saveCanShowYearlyWithoutTrialProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_yearly_without_trial_product",
                remoteConfig.getBoolean("vcon_can_show_yearly_without_trial_product")
        );
    }

    public void saveCanShowYearlyIntroductoryProduct(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_yearly_introductory_product",
                remoteConfig.getBoolean("vcon_can_show_yearly_introductory_product")
        );
    }

    /**
     * Narrowed to int. getNewPurchaseScreenVariant returns 1 until it is written.
     */
    public void saveNewPurchaseScreenVariant(Context context) {
        putIntPref(
                context,
                "vcon_new_purchase_screen_variant",
                (int) remoteConfig.getLong("vcon_new_purchase_screen_variant")
        );
    }

    public void saveRetryCntToInfoExtraction(Context context) {
        putIntPref(
                context,
                "retry_cnt_to_info_extraction",
                (int) remoteConfig.getLong("retry_cnt_to_info_extraction")
        );
    }

    public void saveWaitTimeToRetryInfoExtraction(Context context) {
        putIntPref(
                context,
                "wait_time_to_retry_info_extraction",
                (int) remoteConfig.getLong("wait_time_to_retry_info_extraction")
        );
    }

    public void savePrePurchasePromptVariant(Context context) {
        putIntPref(
                context,
                "vcon_pre_purchase_prompt_variant",
                (int) remoteConfig.getLong("vcon_pre_purchase_prompt_variant")
        );
    }

    public void saveCanShowNotificationPermissionOnStartButton(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_notification_permission_on_start_button",
                remoteConfig.getBoolean("vcon_can_show_notification_permission_on_start_button")
        );
    }

    public void saveMediaPickerLayoutForAudio(Context context) {
        putStringPref(
                context,
                "vcon_media_picker_layout_for_audio",
                remoteConfig.getString("vcon_media_picker_layout_for_audio")
        );
    }

    public void saveMediaPickerLayoutForVideo(Context context) {
        putStringPref(
                context,
                "vcon_media_picker_layout_for_video",
                remoteConfig.getString("vcon_media_picker_layout_for_video")
        );
    }

    /**
     * Stored as the raw JSON text. No parsing happens on save or on read.
     */
    public void saveLanviTecJsonString(Context context) {
        putStringPref(
                context,
                "vcon_cross_promo_json_string",
                remoteConfig.getString("vcon_cross_promo_json_string")
        );
    }

    public void saveRemoveAdButtonVariant(Context context) {
        // save current remove ad button variant
        putIntPref(
                context,
                "vcon_remove_ad_button_variant",
                (int) remoteConfig.getLong("vcon_remove_ad_button_variant")
        );
    }

    public void saveCanShowRetryMessage(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_retry_message",
                remoteConfig.getBoolean("vcon_can_show_retry_message")
        );
    }

    public void saveProductItemOfPurchaseDialogKey(Context context) {
        putStringPref(
                context,
                "vcon_product_item_of_purchase_dialog_key",
                remoteConfig.getString("vcon_product_item_of_purchase_dialog_key")
        );
    }

    public void saveWatchAdTitleTextOfPrePurchaseDialog(Context context) {
        putStringPref(
                context,
                "vcon_watch_ad_title_text_of_pre_purchase_dialog",
                remoteConfig.getString("vcon_watch_ad_title_text_of_pre_purchase_dialog")
        );
    }

    public void saveInitiallySelectedMergingOption(Context context) {
        putStringPref(
                context,
                "vcon_initially_selected_merging_option",
                remoteConfig.getString("vcon_initially_selected_merging_option")
        );
    }

    public void saveCanShowMergingSpeedOptions(Context context) {
        putBooleanPref(
                context,
                "vcon_can_show_merging_speed_options",
                remoteConfig.getBoolean("vcon_can_show_merging_speed_options")
        );
    }

    public void saveYearEndPurchaseScreenTitle(Context context) {
        putStringPref(
                context,
                "vcon_year_end_purchase_screen_title",
                remoteConfig.getString("vcon_year_end_purchase_screen_title")
        );
    }

    public void savePurchaseScreenSubTitle(Context context) {
        putStringPref(
                context,
                "vcon_purchase_screen_sub_title",
                remoteConfig.getString("vcon_purchase_screen_sub_title")
        );
    }

    /**
     * Narrowed to int. The year, month and day saves below follow the same pattern and are read
     * with getInt.
     */
    public void saveYearEndSalePurchaseScreenVariant(Context context) {
        putIntPref(
                context,
                "vcon_year_end_sale_purchase_screen_variant",
                (int) remoteConfig.getLong("vcon_year_end_sale_purchase_screen_variant")
        );
    }

    public void saveYearOfPurchaseScreen(Context context) {
        putIntPref(
                context,
                "vcon_year_of_purchase_screen",
                (int) remoteConfig.getLong("vcon_year_of_purchase_screen")
        );
    }

    public void saveMonthOfPurchaseScreen(Context context) {
        putIntPref(
                context,
                "vcon_month_of_purchase_screen",
                (int) remoteConfig.getLong("vcon_month_of_purchase_screen")
        );
    }

    public void saveDayOfPurchaseScreen(Context context) {
        putIntPref(
                context,
                "vcon_day_of_purchase_screen",
                (int) remoteConfig.getLong("vcon_day_of_purchase_screen")
        );
    }

    /**
     * Thin wrapper over remoteConfig.getBoolean, used by saveConfiguredFlag and saveShowNativeAd.
     */
    private boolean getBooleanConfig(String key) {
        return remoteConfig.getBoolean(key);
    }

    /**
     * Thin wrapper over remoteConfig.getString. The result is never null, but it is an empty
     * string for an unknown key.
     */
    private String getStringConfig(String key) {
        return remoteConfig.getString(key);
    }

    /**
     * Each put helper looks up the default preferences for the context and commits one key
     * synchronously. commit blocks until the write finishes and returns a success flag that is
     * ignored here.
     */
    private void putBooleanPref(Context context, String name, boolean value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putBoolean(name, value).commit();
    }

    /**
     * Remote Config string getters return an empty string rather than null. A key missing from
     * both the server and the defaults is therefore stored as "" and not removed, and the matching
     * getter then returns "" instead of its fallback.
     */
    private void putStringPref(Context context, String name, String value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putString(name, value).commit();
    }

    /**
     * The stored type is int, so the matching getter must use getInt. SharedPreferences throws
     * ClassCastException when a key is read as a different type.
     */
    private void putIntPref(Context context, String name, int value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putInt(name, value).commit();
    }

    /**
     * The stored type is long, so readers must use getLong even when they want an int, as
     * getMaximumTryLoadingAd does.
     */
    private void putLongPref(Context context, String name, long value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putLong(name, value).commit();
    }

    /**
     * Used only by getAdUnitId. It returns defaultValue when the key has never been written.
     */
    private String getStringPref(Context context, String name, String defaultValue) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(name, defaultValue);
    }

    /**
     * The getters return their coded default only while the key has never been written. After a
     * parse, a key absent from both the server and the in-code defaults has been stored as false,
     * 0 or an empty string, and that stored value wins.
     */
    public boolean getCanShowAdForMediaApi(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("can_show_ad_for_media_api", RemoteConfig.canShowAdForMediaApi);
    }

    /**
     * Falls back to 5 until saveMinRatingForEnablePlay has run.
     */
    public long getMinRatingForEnablePlay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("min_rating_for_enable_play", 5L);
    }

    public long getRateFrequencyAfterFeedback(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("rate_frequency_after_feedback", 5L);
    }

    /**
     * Falls back to 2. The value comes from saveRateUsFrequency.
     */
    public long getRateUsFrequency(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("rate_us_frequency", 2L);
    }

    /**
     * Reads what saveDefaultLongConfig wrote. RemoteConfig.defaultBugReportVersion is used only
     * before the first parse.
     */
    public long getSavedLongConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(RemoteConfig.limitBugReportToVersionKey, RemoteConfig.defaultBugReportVersion);
    }

    /**
     * Looks the key up through RemoteConfig.getAdKey and, via getStringPref, falls back to
     * RemoteConfig.getAdId for the same index.
     */
    public String getAdUnitId(Context context, int adConfigIndex) {
        String adKey = RemoteConfig.getAdKey(adConfigIndex);
        return getStringPref(context, adKey, RemoteConfig.getAdId(adConfigIndex));
    }

    public long getMaxAllowedBatchProcess(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback 2 applies until a successful parse has stored max_allowed_batch_process.
        long savedValue = defaultSharedPreferences.getLong("max_allowed_batch_process", 2L);
        return savedValue;
    }

    public long getMaxAllowedFreeMerge(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback 5 applies until saveMaxAllowedFreeMerge has run.
        long savedValue = defaultSharedPreferences.getLong("max_allowed_free_merge", 5L);
        return savedValue;
    }

    /**
     * Reads the key written by saveCanShowRetryMessageDelay and returns 3000 until then.
     */
    public long getRewardedAdLoadingDelay(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("vcon_rewarded_ad_loading_delay", 3000L);
    }

    public long getJoinFbSessionFreq(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("join_fb_session_freq", 15L);
    }

    /**
     * Defaults to false, so the review stays off until the server turns it on.
     */
    public boolean getCanShowIapReview(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_show_iap_review", false);
    }

    /**
     * Defaults to true, unlike the IAP review flag above.
     */
    public boolean getCanShowNewRatingDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("can_show_new_rating_dialog", true);
    }

    public boolean getCanRewardedFeature(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_rewarded_feature", true);
    }

    public long getPurchaseScreenFrequency(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("purchase_screen_frequency", 5L);
    }

    public long getPurchaseScreenOnAppStartFreq(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong(
                "purchase_screen_on_app_start_freq",
                2L
        );
    }

    public boolean getKeepProcessingScreenOn(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("keep_processing_screen_on", true);
    }

    /**
     * Returns a fixed fallback address until saveSupportEmail has stored a value.
     */
    public String getSupportEmail(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(RemoteConfig.supportEmailKey, "support@mail.example");
    }

    public boolean getCanUseMediaApi(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_use_media_api", RemoteConfig.canUseMediaApi);
    }

    /**
     * "{}" is an empty JSON object, so a caller that parses the result gets no fields rather than
     * a parse error.
     */
    public String getGiftBoxProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString("gift_box_product", "{}");
    }

    /**
     * Reads can_show_in_app_gift_box, the key written by saveCanShowInAppGiftBox, and defaults to
     * false.
     */
    public boolean getCanGiftBoxFeature(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_show_in_app_gift_box", false);
    }

    /**
     * Reads vcon_can_show_introductory_product, written by saveCanShowIntroductoryProduct, and
     * defaults to false.
     */
    public boolean getCanIntroductoryFeature(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_introductory_product", false);
    }

    public boolean getForceMaintainRatio(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_force_maintain_ratio", false);
    }

    /**
     * Returns an empty string before the first parse. After a parse it can also be empty when
     * neither the server nor the defaults hold the key.
     */
    public String getSaleBannerConfig(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString("sale_banner_config", "");
    }

    /**
     * Has three outcomes: the saved JSON parsed into a list; the RemoteConfig.getPromoAppsJson
     * text parsed instead when Gson yields null, as it does for an empty saved string; or that
     * same fallback when parsing throws, for example on malformed JSON.
     */
    public List<PromoApp> getAppPromoList(Context context) {
        List<PromoApp> promoApps;
        try {
            String appPromoConfig = getAppPromoConfig(context);
            Type type = new TypeToken<List<PromoApp>>() {
            }.getType();
            // Gson.fromJson returns null for empty input instead of throwing, which is why the
            // null check below is needed.
            promoApps = new Gson().fromJson(appPromoConfig, type);
            if (promoApps == null) {
                promoApps = new Gson().fromJson(RemoteConfig.getPromoAppsJson(), type);
            }
        } catch (Exception e) {
            // The catch path declares ArrayList rather than List. Gson builds an ArrayList for a
            // List type as well, so callers receive the same concrete type on every path.
            Type type = new TypeToken<ArrayList<PromoApp>>() {
            }.getType();
            promoApps = new Gson().fromJson(RemoteConfig.getPromoAppsJson(), type);
        }

        return promoApps;
    }

    public String getAppPromoConfig(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Before the first parse the built-in promo JSON is returned, so getAppPromoList parses
        // the same text whether or not anything was saved.
        return defaultSharedPreferences.getString("vcon_app_promo_config", RemoteConfig.getPromoAppsJson());
    }

    public long getVideoRotationParsePriority(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1, the same priority used before any server value exists.
        return defaultSharedPreferences.getLong("video_rotation_parse_priority", 1L);
    }

    public boolean getCanUseYuvj420PixFmt(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_use_yuvj420_pix_fmt", true);
    }

    /**
     * Stored by saveForceShowCrossBannerFrequency with putInt, so getInt is the matching read. The
     * native and interstitial variants below follow the same rule.
     */
    public int getForceShowCrossBannerFrequency(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("force_show_cross_banner_frequency", 5);
    }

    public int getForceShowCrossNativeFrequency(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("force_show_cross_native_frequency", 5);
    }

    public int getForceShowCrossInterstitialFrequency(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("force_show_cross_interstitial_frequency", 5);
    }

    public boolean getCanShowInterstitialForLongProcess(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_for_long_process", false);
    }

    /**
     * Reads vcon_can_show_cross_promo_only_for_long_process and defaults to true.
     */
    public boolean getCanShowLanviTecOnlyForLongProcess(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_cross_promo_only_for_long_process", true);
    }

    /**
     * Defaults to 120000. With the ms in the key name, that is two minutes.
     */
    public long getMsThresholdForShowingInterstitialAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("vcon_ms_threshold_for_showing_interstitial_ad", 120000L);
    }

    /**
     * Stored with putInt by saveBatchLimitIncreaseFactor. Defaults to 5.
     */
    public int getBatchLimitIncreaseFactor(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("batch_limit_increase_factor", 5);
    }

    public int getMergeFileCntLimitIncreaseFactor(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("merge_file_cnt_limit_increase_factor", 5);
    }

    public boolean getCanRewardBatchProcess(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_reward_batch_process", true);
    }

    /**
     * Reads the _v2 key. The older video_merger_default_ratio_resolution_is_original key is also
     * saved but is not read here.
     */
    public boolean getVideoMergerDefaultRatioResolutionIsOriginalV2(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_video_merger_default_ratio_resolution_is_original_v2", true);
    }

    public boolean getCanShowPlayerInAudioConverter(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_show_player_in_audio_converter", false);
    }

    public boolean getCanShowPlayerInVideoToAudio(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_show_player_in_video_to_audio", false);
    }

    public boolean getCanRewardOnAppShare(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("can_reward_on_app_share", false);
    }

    public int getAppShareRewardPoint(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("app_share_reward_point", 3);
    }

    public int getFileInfoExtractionTimeout(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 30000 until saveFileInfoExtractionTimeout has stored a value.
        return defaultSharedPreferences.getInt("file_info_extraction_timeout", 30000);
    }

    public boolean getCanInitAds(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_init_ads", true);
    }

    /**
     * The interstitial_ad_frequancy value that the parse saved: the least time between two
     * interstitials.
     */
    public long getInterstitialInterval(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("interstitial_ad_frequancy", 2L);
    }

    /**
     * Defaults to true. Together with getCanInitAds, ads are enabled before the first parse.
     */
    public boolean getCanShowAds(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_ads", true);
    }

    public boolean getCanShowCrossBannerAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_cross_banner_ad", true);
    }

    public boolean getCanShowCrossNativeAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_cross_native_ad", true);
    }

    public boolean getCanShowCrossInterstitialAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_cross_interstitial_ad", true);
    }

    public boolean getCanShowCrossRewardedAdV2(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_cross_rewarded_ad_v2", true);
    }

    /**
     * Defaults to false, unlike the other cross-ad flags around it, which default to true.
     */
    public boolean getCanAlwaysShowCrossRewardedAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_always_show_cross_rewarded_ad_v2", false);
    }

    public boolean getCanShowBannerAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_banner_ad", true);
    }

    public boolean getCanLoadNativeAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_load_native_ad", true);
    }

    public boolean getCanShowNativeAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_native_ad", true);
    }

    public boolean getCanLoadInterstitialAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_load_interstitial_ad", true);
    }

    public boolean getCanShowInterstitialAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad", true);
    }

    public boolean getCanLoadRewardedAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_load_rewarded_ad", true);
    }

    public boolean getCanShowRewardedAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_rewarded_ad", true);
    }

    public boolean getCanSkipInterstitialAdForReward(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_skip_interstitial_ad_for_reward", false);
    }

    public long getIntervalToRetryLoad(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 5000 until saveIntervalToRetryLoad has run.
        return defaultSharedPreferences.getLong("vcon_interval_to_retry_load", 5000L);
    }

    public long getIntervalToInvalidate(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1800000 until saveIntervalToInvalidate has run.
        return defaultSharedPreferences.getLong("vcon_interval_to_invalidate", 1800000L);
    }

    public int getMaximumTryLoadingAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key holds a long (see saveMaximumTryLoadingAd), so it is read as a long and
        // narrowed. For example, the fallback 10L returns 10.
        return (int) defaultSharedPreferences.getLong("vcon_maximum_try_loading_ad", 10L);
    }

    public boolean getCanRefreshNativeAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_refresh_native_ad", true);
    }

    public long getWaitTimeToRefreshBannerAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 60000, the same as the native refresh wait below.
        return defaultSharedPreferences.getLong("vcon_wait_time_to_refresh_banner_ad", 60000L);
    }

    public long getWaitTimeToRefreshNativeAd(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("vcon_wait_time_to_refresh_native_ad", 60000L);
    }

    /**
     * The five placement flags default differently: before and after file selection and after
     * process start are false; before process start and after process end are true.
     */
    public boolean getCanShowInterstitialAdBeforeFileSelection(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_before_file_selection", false);
    }

    public boolean getCanShowInterstitialAdAfterFileSelection(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_after_file_selection", false);
    }

    public boolean getCanShowInterstitialAdBeforeProcessStarts(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_before_process_starts", true);
    }

    public boolean getCanShowInterstitialAdAfterProcessStarts(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_after_process_starts", false);
    }

    public boolean getCanShowInterstitialAdAfterProcessEnds(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("vcon_can_show_interstitial_ad_after_process_ends", true);
    }

    public String getInitialSelectedProductOption(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a fixed product identifier until saveInitialSelectedProductOption has run.
        return defaultSharedPreferences.getString(
                "vcon_initial_selected_product_option",
                "com.draranor.audio_video_manager_special_price_for_lifetime"
        );
    }

    /**
     * All seven product-option flags default to true, so every product is offered until the server
     * turns one off.
     */
    public boolean getCanShowWeeklyTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_weekly_trial_product",
                true
        );
    }

    public boolean getCanShowWeeklyWithoutTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_weekly_without_trial_product",
                true
        );
    }

    public boolean getCanShowMonthlyTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_monthly_trial_product",
                true
        );
    }

    public boolean getCanShowMonthlyWithoutTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_monthly_without_trial_product",
                true
        );
    }

    public boolean getCanShowYearlyTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_yearly_trial_product",
                true
        );
    }

    public boolean getCanShowYearlyWithoutTrialProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_yearly_without_trial_product",
                true
        );
    }

    public boolean getCanShowYearlyIntroductoryProduct(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_yearly_introductory_product",
                true
        );
    }

    /**
     * Defaults to variant 1 until the first parse.
     */
    public int getNewPurchaseScreenVariant(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_new_purchase_screen_variant",
                1
        );
    }

    /**
     * Defaults to 3 retries. The wait between retries comes from getWaitTimeToRetryInfoExtraction,
     * which defaults to 10000.
     */
    public int getRetryCntToInfoExtraction(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "retry_cnt_to_info_extraction",
                3
        );
    }

    public int getWaitTimeToRetryInfoExtraction(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "wait_time_to_retry_info_extraction",
                10000
        );
    }

    /**
     * Defaults to variant 2.
     */
    public int getPrePurchasePromptVariant(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_pre_purchase_prompt_variant",
                2
        );
    }

    public boolean getCanShowNotificationPermissionOnStartButton(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_notification_permission_on_start_button",
                true
        );
    }

    /**
     * Defaults to "list". The video picker getter below uses the same fallback.
     */
    public String getMediaPickerLayoutForAudio(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_media_picker_layout_for_audio",
                "list"
        );
    }

    public String getMediaPickerLayoutForVideo(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_media_picker_layout_for_video",
                "list"
        );
    }

    /**
     * Returns RemoteConfig.lanviTecJson until saveLanviTecJsonString has stored the fetched text.
     */
    public String getLanviTecJsonString(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_cross_promo_json_string",
                RemoteConfig.lanviTecJson
        );
    }

    /**
     * Defaults to variant 1 until saveRemoveAdButtonVariant has run.
     */
    public int getRemoveAdButtonVariant(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_remove_ad_button_variant",
                1
        );
    }

    public boolean getCanShowRetryMessage(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_retry_message",
                true
        );
    }

    /**
     * Falls back to a fixed product key string.
     */
    public String getProductItemOfPurchaseDialogKey(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_product_item_of_purchase_dialog_key",
                "video_converter_one_week_premium_sub"
        );
    }

    /**
     * Defaults to the fixed label "Unlock Free".
     */
    public String getWatchAdTitleTextOfPrePurchaseDialog(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_watch_ad_title_text_of_pre_purchase_dialog",
                "Unlock Free"
        );
    }

    /**
     * Defaults to "Default" until saveInitiallySelectedMergingOption has run.
     */
    public String getInitiallySelectedMergingOption(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_initially_selected_merging_option",
                "Default"
        );
    }

    public boolean getCanShowMergingSpeedOptions(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(
                "vcon_can_show_merging_speed_options",
                true
        );
    }

    /**
     * The title and subtitle fall back to fixed sale texts until the parse stores server values.
     */
    public String getYearEndPurchaseScreenTitle(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_year_end_purchase_screen_title",
                "New Year Sale!!"
        );
    }

    public String getPurchaseScreenSubTitle(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(
                "vcon_purchase_screen_sub_title",
                "Limited Time Offer!"
        );
    }

    /**
     * Defaults to variant 2.
     */
    public int getYearEndSalePurchaseScreenVariant(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_year_end_sale_purchase_screen_variant",
                2
        );
    }

    /**
     * Year, month and day are three separate int keys read independently. Each getter falls back
     * to its own fixed number, and the three are not combined or validated here.
     */
    public int getYearOfPurchaseScreen(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_year_of_purchase_screen",
                2024
        );
    }

    public int getMonthOfPurchaseScreen(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_month_of_purchase_screen",
                11
        );
    }

    public int getDayOfPurchaseScreen(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(
                "vcon_day_of_purchase_screen",
                31
        );
    }
}
