/*
 * Stores and reads the app's persisted settings, counters and process flags as typed key/value
 * pairs, with every method going to the same default SharedPreferences, either directly through
 * PreferenceManager or through getPreferences. Setters and getters pair up by a shared literal
 * key, so a key string must match exactly on both sides, and a value written under one type must
 * be read back with the same type, since SharedPreferences getters throw ClassCastException on a
 * type mismatch. Writes use either commit, which blocks until the change is on disk, or apply,
 * which updates memory at once and writes in the background. Both are visible to later reads in
 * the process straight away.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;

public class AppPreferences {

  /**
   * Returns an empty string, not null, when no SAF directory has been saved, so callers test for
   * emptiness to know whether one was ever set.
   */
  public static String getSafAppDirUri(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getString("SAF_APP_DIR_URI_KEY", "");
  }

  /**
   * A missing key yields -1, which marks "no version stored yet" and is the same value
   * resetLongPreferences writes.
   */
  public static long getSaleBannerConfigVersion(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getLong("SALE_BANNER_CONFIG_VERSION", -1);
  }

  /**
   * Generic long getter with the fixed default -1, so a key cleared by resetLongPreferences reads
   * the same as one never written.
   */
  public static long getLongPreference(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getLong(key, -1);
  }

  /**
   * Defaults to 0 sessions; setSessionCount builds its auto-increment on this value.
   */
  public static int getSessionCount(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getInt("SESSION_COUNT", 0);
  }

  /**
   * The stored name must exactly match a StorageLocation constant, or valueOf throws
   * IllegalArgumentException; with no value saved it resolves to DEFAULT_LOCATION.
   */
  public static StorageLocation getStorageLocation(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return StorageLocation.valueOf(preferences.getString("STORAGE_LOCATION_OPTION", StorageLocation.DEFAULT_LOCATION.name()));
  }

  /**
   * Passes the caller's default straight through, so the result is null only if defValue is null
   * or null was stored.
   */
  public static String getStringPreference(Context context, String key, String defValue) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getString(key, defValue);
  }

  /**
   * Defaults to true, so the dialog counts as enabled until setFastModeDialog stores false.
   */
  public static boolean isFastModeDialog(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("FAST_MODE_DIALOG", true);
  }

  /**
   * Returns null until a choice is saved by setVideoMergerLastLocationChoice, which uses the same
   * key.
   */
  public static String getVideoMergerLastLocationChoice(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getString("video_merger_last_selected_location_choice", null);
  }

  /**
   * Defaults to false, paired with setHasAdShownOnProcessEnd on the same key.
   */
  public static boolean hasAdShownOnProcessEnd(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("HAS_AD_SHOWN_ON_PROCESS_END", false);
  }

  /**
   * Reads the current count, which is 0 when absent, and writes it back plus one in a separate
   * commit. For example, with nothing stored the first call writes 1, and a stored 4 becomes 5.
   */
  public static void incrementPurchaseScreenOpenCount(Context context) {
    long purchaseScreenOpenCount = getPurchaseScreenOpenCount(context);
    ++purchaseScreenOpenCount;
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putLong("PURCHASE_SCREEN_OPEN_COUNT", purchaseScreenOpenCount).commit();
  }

  public static boolean isAdvanceGroupVisible(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("IS_ADVANCE_GROUP_VISIBLE", false);
  }

  public static boolean isBatchProcessingActive(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("IS_BATCH_PROCESSING_ACTIVE", false);
  }

  public static boolean isProcessPendingToStart(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("IS_PROCESS_PENDING_TO_START", false);
  }

  public static boolean isSingleProcess(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("SINGLE_PROCESS", false);
  }

  public static boolean isVideoMergerProcessActive(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("video_merger_process_active", false);
  }

  /**
   * Writes -1 under each key in one editor and commits once, so all keys change together; -1
   * matches the default of getLongPreference, so reset keys read back as unset. An empty list
   * commits an edit with no changes.
   */
  public static void resetLongPreferences(Context context, ArrayList<String> keys) {
    SharedPreferences preferences = getPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    for (String key : keys) {
      editor.putLong(key, -1);
    }
    editor.commit();
  }

  /**
   * Saved with apply, so the write is asynchronous; getCustomOutputDir returns null until this has
   * stored a value.
   */
  public static void setCustomOutputDir(Context context, String customOutputDir) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putString("custom_output_dir", customOutputDir).apply();
  }

  /**
   * Read back by isFullScreenAdShownStatus, which defaults to false.
   */
  public static void setFullScreenAdShownStatus(Context context, boolean status) {
    SharedPreferences preferences = getPreferences(context);

    preferences.edit().putBoolean("FULL_SCREEN_AD_SHOWN_STATUS", status).commit();
  }

  public static void setHasAdShownOnProcessEnd(Context context, boolean hasAdShownOnProcessEnd) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("HAS_AD_SHOWN_ON_PROCESS_END", hasAdShownOnProcessEnd).commit();
  }

  /**
   * Takes a boxed Boolean that putBoolean unboxes, so a null argument throws NullPointerException.
   */
  public static void setMergePlaced(Context context, Boolean placed) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("merge_placed", placed).apply();
  }

  /**
   * The merge progress (percent) that the next merge step starts from.
   */
  public static void setLastProgress(Context context, int progress) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putInt("last_progress", progress).apply();
  }

  /**
   * Defaults to 0 when setLastProgress has not yet stored a value.
   */
  public static int getLastProgress(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getInt("last_progress", 0);
  }

  public static void setProcessFactor(Context context, int processFactor) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putInt("process_factor", processFactor).apply();
  }

  public static void setProcessPendingToStart(Context context, boolean isActive) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("IS_PROCESS_PENDING_TO_START", isActive).commit();
  }

  /**
   * The boxed argument is unboxed for putBoolean, so null throws NullPointerException; the value
   * is read back by getRetryWithDefaultInsteadOfFastMergingSpeed, which defaults to false.
   */
  public static void setRetryWithDefaultInsteadOfFastMergingSpeed(Context context, Boolean applyFastMergingSpeed) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("retry_with_default_instead_of_fast_merging_speed_option", applyFastMergingSpeed).apply();
  }

  public static void setSafAppDirUri(Context context, String uri) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putString("SAF_APP_DIR_URI_KEY", uri).apply();
  }

  /**
   * Committed synchronously, so the stored version is on disk before the call returns.
   */
  public static void setSaleBannerConfigVersion(Context context, long versionNo) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putLong("SALE_BANNER_CONFIG_VERSION", versionNo).commit();
  }

  /**
   * Pairs with getLongPreference and resetLongPreferences; writing -1 here makes the key look
   * unset to those readers.
   */
  public static void setLongPreference(Context context, String key, long value) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putLong(key, value).commit();
  }

  public static boolean isShowBatchBtnGuide(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("SHOW_BATCH_BTN_GUIDE", true);
  }

  public static void setVideoMergerLastLocationChoice(Context context, String choice) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putString("video_merger_last_selected_location_choice", choice).apply();
  }

  /**
   * The primitive result of getBoolean is autoboxed, so the returned Boolean is never null and
   * defaults to false.
   */
  public static Boolean isEditAudioGuide(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("edit_audio_guide", false);
  }

  public static void setAdvanceGroupVisible(Context context, boolean isVisible) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("IS_ADVANCE_GROUP_VISIBLE", isVisible).commit();
  }

  public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean(key, defaultValue);
  }

  public static void setBatchProcessingActive(Context context, boolean isBatchProcessingActive) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("IS_BATCH_PROCESSING_ACTIVE", isBatchProcessingActive).commit();
  }

  /**
   * The same "counter" key is written by both setCounter and setCounterAsync; 0 is returned when
   * neither has run.
   */
  public static int getCounter(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getInt("counter", 0);
  }

  /**
   * Synchronous commit; setCounterAsync writes the same key with apply instead.
   */
  public static void setCounter(Context context, int value) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putInt("counter", value).commit();
  }

  public static String getCustomOutputDir(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getString("custom_output_dir", null);
  }

  /**
   * Same key as setCounter, but applied in the background, so the caller does not block on disk
   * I/O.
   */
  public static void setCounterAsync(Context context, int value) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putInt("counter", value).apply();
  }

  /**
   * Every reader and writer in the class resolves to this single default preference file, whether
   * it calls this helper or PreferenceManager directly.
   */
  private static SharedPreferences getPreferences(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static void setBackgroundProcessingForBatch(Context context, boolean isEnabled){
    getPreferences(context).edit().putBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", isEnabled).commit();
  }

  /**
   * Defaults to true, so background batch processing counts as enabled until it is explicitly
   * turned off.
   */
  public static boolean isBackgroundProcessingForBatchEnabled(Context context){
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", true);
  }

  public static void setFeedbackKeyStatus(Context context, int feedbackKeyStatus) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putInt("feedback_key_status", feedbackKeyStatus).commit();
  }

  /**
   * Defaults to 1, not 0, when no status has been stored.
   */
  public static int getFeedbackKeyStatus(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getInt("feedback_key_status", 1);
  }

  public static void setFullScreenAdFreq(Context context, int fullScreenAdFreq) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putInt("full_screen_ad_freq", fullScreenAdFreq).commit();
  }

  /**
   * Returns 0 until setFullScreenAdFreq stores a value.
   */
  public static int getFullScreenAdFreq(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getInt("full_screen_ad_freq", 0);
  }

  public static void setJoinFbCounter(Context context, int joinFbCounter) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putInt("join_fb_counter", joinFbCounter).commit();
  }

  public static boolean isFullScreenAdShownStatus(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("FULL_SCREEN_AD_SHOWN_STATUS", false);
  }

  /**
   * The class only ever writes false to this key; isJoinFbKey reads it with a default of true, so
   * calling this is what switches it off.
   */
  public static void setJoinFbKeyDisabled(Context context) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("join_fb_key", false).commit();
  }

  /**
   * Reads an int and widens it to long on return; the key must have been stored as an int, or
   * getInt throws ClassCastException.
   */
  public static long getIntPreference(Context context, String key, int defaultValue) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getInt(key, defaultValue);
  }

  /**
   * Stored as a long millisecond timestamp; getLastAppShareRewardTime returns 0 when none has been
   * saved.
   */
  public static void setLastAppShareRewardTime(Context context, long currentTimeMillis) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putLong("LAST_APP_SHARE_REWARD_TIME", currentTimeMillis).commit();
  }

  public static int getJoinFbCounter(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getInt("join_fb_counter", 0);
  }

  public static void setLastSelectedFormat(Context context, String lastSelectedFormat) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putString("LAST_SELECTED_FORMAT", lastSelectedFormat).commit();
  }

  public static boolean isJoinFbKey(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getBoolean("join_fb_key", true);
  }

  public static void setMergeComplete(Context context, boolean mergeComplete) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("MERGE_COMPLETE", mergeComplete).commit();
  }

  public static long getLastAppShareRewardTime(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getLong("LAST_APP_SHARE_REWARD_TIME", 0);
  }

  public static void setPurchaseScreenFreq(Context context, int purchaseScreenFreq) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    preferences.edit().putInt("purchase_screen_freq", purchaseScreenFreq).commit();
  }

  /**
   * Falls back to the literal "original" when no format has been saved.
   */
  public static String getLastSelectedFormat(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getString("LAST_SELECTED_FORMAT", "original");
  }

  public static void setPurchaseScreenShowOnAppStartStatus(Context context, int status) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    preferences.edit().putInt("purchase_screen_show_on_app_start_status", status).commit();
  }

  public static int getProcessFactor(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getInt("process_factor", 0);
  }

  public static void setRateUsCounter(Context context, int rateUsCounter) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putInt("rate_us_counter", rateUsCounter).commit();
  }

  public static int getPurchaseScreenFreq(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getInt("purchase_screen_freq", 0);
  }

  public static void setRateUsStatusShown(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putBoolean("rate_us_status", true).commit();
  }

  public static long getPurchaseScreenOpenCount(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getLong("PURCHASE_SCREEN_OPEN_COUNT", 0);
  }

  /**
   * Stores the enum constant's name so getRecentProcessor can restore it with valueOf; a null
   * processorType throws NullPointerException from name().
   */
  public static void setRecentProcessor(Context context, ProcessorsFactory.ProcessorType processorType) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    defSharedPreferences.edit().putString("RECENT_PROCESSOR", processorType.name()).commit();
  }

  public static int getPurchaseScreenShowOnAppStartStatus(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getInt("purchase_screen_show_on_app_start_status", 0);
  }

  /**
   * The flag is stored as given; isResolutionIncreaseWarning reads it with a default of true.
   */
  public static void setResolutionIncreaseWarning(Context context, boolean isNotResolutionWarning) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("RESOLUTION_INCREASE_WARNING", isNotResolutionWarning).commit();
  }

  /**
   * Defaults to -1, so an unset counter can be told apart from a stored 0.
   */
  public static int getRateUsCounter(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getInt("rate_us_counter", -1);
  }

  public static void setRewardProcessCount(Context context, int processCount) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putInt("REWARD_PROCESS_CNT", processCount).commit();
  }

  /**
   * Defaults to false; setRateUsStatusShown is the only method here that writes this key, and it
   * always writes true.
   */
  public static boolean isRateUsStatus(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return defSharedPreferences.getBoolean("rate_us_status", false);
  }

  /**
   * Any count of -1 or below means "increment": it stores the current session count plus one,
   * otherwise the given value is stored as is. For example, with 4 stored, passing -1 stores 5,
   * while passing 7 stores 7.
   */
  public static void setSessionCount(Context context, int count) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    if (count <= -1) {
      count = getSessionCount(context) + 1;
    }
    defSharedPreferences.edit().putInt("SESSION_COUNT", count).commit();
  }

  /**
   * With nothing stored, this yields AUDIO_CUTTER; a stored name that is not a ProcessorType
   * constant makes valueOf throw IllegalArgumentException.
   */
  public static ProcessorsFactory.ProcessorType getRecentProcessor(Context context) {
    SharedPreferences defSharedPreferences = getPreferences(context);
    return ProcessorsFactory.ProcessorType.valueOf(defSharedPreferences.getString("RECENT_PROCESSOR", ProcessorsFactory.ProcessorType.AUDIO_CUTTER.name()));
  }

  public static void setShowBatchBtnGuide(Context context, boolean showBatchBtnGuide) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("SHOW_BATCH_BTN_GUIDE", showBatchBtnGuide).commit();
  }

  /**
   * Unlike getRecentProcessor, this returns null when nothing has been saved, so callers can
   * detect that no processor was ever recorded.
   */
  public static String getRecentProcessorName(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getString("RECENT_PROCESSOR", null);
  }

  public static void setSingleProcess(Context context, boolean isSingleProcess) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean("SINGLE_PROCESS", isSingleProcess).commit();
  }

  public static boolean isResolutionIncreaseWarning(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("RESOLUTION_INCREASE_WARNING", true);
  }

  /**
   * Accepts any string, but getStorageLocation only succeeds if it equals a StorageLocation
   * constant name.
   */
  public static void setStorageLocationOption(Context context, String storageLocationOption) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putString("STORAGE_LOCATION_OPTION", storageLocationOption).commit();
  }

  /**
   * The primitive from getBoolean is autoboxed, so the result is never null and is false by
   * default.
   */
  public static Boolean getRetryWithDefaultInsteadOfFastMergingSpeed(Context context) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return defSharedPreferences.getBoolean("retry_with_default_instead_of_fast_merging_speed_option", false);
  }

  public static void setFastModeDialog(Context context, boolean value) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("FAST_MODE_DIALOG", value).commit();
  }

  public static int getRewardProcessCount(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getInt("REWARD_PROCESS_CNT", 0);
  }

  /**
   * Applied asynchronously, unlike most flag setters here; isVideoMergerProcessActive reads the
   * same key with a default of false.
   */
  public static void setVideoMergerProcessActive(Context context, boolean value) {
    SharedPreferences defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    defSharedPreferences.edit().putBoolean("video_merger_process_active", value).apply();
  }

}
