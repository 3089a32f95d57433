/*
 * Holds the local fallback settings for a remote configuration: string key names, a lazily built
 * table of ad ids indexed by integer ad type, and a lazily built map of default values. getAdKey
 * turns an ad type into a config key through buildAdKey, and getDefaultConfig uses those keys to
 * store the same ids that getAdIdMap holds, so the two tables line up type by type. Both tables
 * live in static fields, are built on their first call and are then returned as the same instance.
 * The default map also embeds the JSON from getPromoAppsJson and the value of lanviTecJson, which
 * is set when the class loads.
 */
package ads.interstitial;

import java.util.HashMap;

/**
 * Every member is static, so the two caches are shared by all callers. The key names are public
 * mutable statics; getDefaultConfig reads forceUpdateKey, supportEmailKey,
 * limitBugReportToVersionKey and the three upload keys while it builds the map, so reassigning one
 * after the map is cached does not rename its entry.
 */
public class RemoteConfig {
	// config keys
	public static String forceUpdateKey = "vCon_force_update";
	public static String emergencyUpdateKey = "vCon_emergency_update";
	public static String supportEmailKey = "support_email_address";
	public static String needEmergencyUpdateKey = "need_emergency_update";
	public static String appStoreLinkKey = "app_store_link";
	public static String targetVersionKey = "target_version";
	public static String updateMsgKey = "update_msg";
	public static String limitBugReportToVersionKey = "vCon_limit_bug_report_to_v";
	public static String maxUploadLimitInByteKey = "max_upload_limit_in_byte";
	public static String maxUploadFileKey = "max_upload_file";
	public static String uploadErroredFileKey = "upload_errored_file";

	// media api defaults
	public static boolean canUseMediaApi = true;
	/**
	 * Both media-api flags are copied into the default map when it is built, so changing them
	 * after that has no effect on the cached map.
	 */
	public static boolean canShowAdForMediaApi = false;

	/**
	 * Stored under forceUpdateKey as the String "0", not a number, so code reading that entry must
	 * expect a String.
	 */
	public static String defaultUpdateValue = "0";

	/**
	 * Stored under limitBugReportToVersionKey as an Integer.
	 */
	public static int defaultBugReportVersion = 0;

	/**
	 * Maps ad type to id; stays null until getAdIdMap first runs.
	 */
	private static HashMap<Integer, String> adIdCache;
	/**
	 * Filled by getDefaultConfig and rebuilt whenever it is null or empty.
	 */
	private static HashMap<String, Object> defaultConfig;

	/**
	 * Set once during class initialization by calling loadLanviTecKey, so it already has its value
	 * before any static method here can read it; getDefaultConfig stores it under
	 * vcon_cross_promo_json_string.
	 */
	public static final String lanviTecJson = loadLanviTecKey();

	/**
	 * Returns a JSON array of twelve app entries, each with package_name, title, icon, priority,
	 * download, rating and version; priority and version are JSON numbers while download and
	 * rating are strings. Entries appear in non-decreasing priority order, from 1 up to 7. Every
	 * piece is a literal, so the concatenation is a compile-time constant string.
	 */
	public static String getPromoAppsJson() {
		// Each object ends with a comma except the last, which keeps the text a valid array; an
		// edit must keep that pattern or parsers will reject it.
		return "[\n" +
				"    {\n" +
				"        \"package_name\": \"com.sampleapps.vidart_video_editor\",\n" +
				"        \"title\": \"Video Editor & Maker - VidArt\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/Deo_CYOKT4hlGRUak2FH6x6jSOhOk41_fk_yF2S7H74E4sZBwyg_3iXja42Nx4TP6g=w480-h960-rw\",\n" +
				"        \"priority\": 1,\n" +
				"        \"download\": \"100+\",\n" +
				"        \"rating\": \"5.0\",\n" +
				"        \"version\": 1\n" +
				"    },\n" +


				"    {\n" +
				"        \"package_name\": \"com.sampleapps.photoeditor\",\n" +
				"        \"title\": \"Photo Editor\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/DtlSRroS04F0C5s7POl1ItqKx06hbUdcvKf-BtpfnyDZ4ObDl_UZb1sUw8Fekp1rrgE=s180-rw\",\n" +
				"        \"priority\": 1,\n" +
				"        \"download\": \"150k\",\n" +
				"        \"rating\": \"4.9\",\n" +
				"        \"version\": 3\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"com.sampleapps.noice_reducer\",\n" +
				"        \"title\": \"Noise Reducer\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/gqkqboofdu63ZOg1HChL0mAq2sspWhECZQQRzqIdHsvj0I-UguI0cQ_2azjvXQCA1TM=s180-rw\",\n" +
				"        \"priority\": 2,\n" +
				"        \"download\": \"3M\",\n" +
				"        \"rating\": \"4.7\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"com.video_converter.video_compressor\",\n" +
				"        \"title\": \"Video Compressor\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/x9WGrLbamKYykfAS6ay-70H-DlhJlUSTssQj8ywIwtsf4tXuY6jFcZx8GjD_fKM-SMM=s180-rw\",\n" +
				"        \"priority\": 2,\n" +
				"        \"download\": \"1M\",\n" +
				"        \"rating\": \"4.8\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +

				"    {\n" +
				"        \"package_name\": \"com.sampleapps.audio_video_noise_reducer\",\n" +
				"        \"title\": \"Noise Reducer V2\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/ZuJb09aZ332NEmkeiG2aP6H1K5nhqLZiNteX6SwY6aPS8xyCXFpqPv9FYgiFj08g_3k=w240-h480-rw\",\n" +
				"        \"priority\": 3,\n" +
				"        \"download\": \"10K\",\n" +
				"        \"rating\": \"4.6\",\n" +
				"        \"version\": 1\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"com.sampleapps.noise_reducer_v3\",\n" +
				"        \"title\": \"Noise Reducer V3\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/DI9QaJWrd1bjr5NSWOWOKhz4eW2_luaXWvz4hebfr0GNLard0KlPvOO5K62xIuewXDc=w480-h960-rw\",\n" +
				"        \"priority\": 3,\n" +
				"        \"download\": \"1K+\",\n" +
				"        \"rating\": \"4.3\",\n" +
				"        \"version\": 1\n" +
				"    },\n" +

				"    {\n" +
				"        \"package_name\": \"com.sampleapps.video_editor\",\n" +
				"        \"title\": \"Video Editor\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/ryuATdH-gEwLY309twuEywZFQ0Fk0hYWoTZqOEmLrP2nfUaIfB-pU_4mlS6JghX4614=s180-rw\",\n" +
				"        \"priority\": 4,\n" +
				"        \"download\": \"100k\",\n" +
				"        \"rating\": \"4.9\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +

				"    {\n" +
				"        \"package_name\": \"com.examplestudio.image_compressor\",\n" +
				"        \"title\": \"Image Compressor\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/VYShlMJXvhj1vl8ajqt4dmm5zL8oOlFPEflmvHIu1i95OWKzpR5_Wb6I79zAVuPipbax=s180-rw\",\n" +
				"        \"priority\": 4,\n" +
				"        \"download\": \"10k\",\n" +
				"        \"rating\": \"4.9\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"sampleapps.downloader.videodownloader\",\n" +
				"        \"title\": \"Video, Image & Music Downloader\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/DOMKwKC9x0RfE5KixjXu6YDGAYDOlxD1lo5cRioS4BjgUBwsxOU0z3sG_7SID22c_w=s180-rw\",\n" +
				"        \"priority\": 4,\n" +
				"        \"download\": \"10k\",\n" +
				"        \"rating\": \"4.9\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"com.samplevendor.sub_for_sub\",\n" +
				"        \"title\": \"Sub4Sub Booster Sub View Like\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/SyFAGMuQz1kkueBNPg8shk9decw-hqoOcT7O0H_1Rs_y18Nz8tquVec9Vq7CU3LkWdA=s180-rw\",\n" +
				"        \"priority\": 4,\n" +
				"        \"download\": \"45k\",\n" +
				"        \"rating\": \"4.6\",\n" +
				"        \"version\": 3\n" +
				"    },\n" +

				"    {\n" +
				"        \"package_name\": \"com.sampleapps.text_on_photo\",\n" +
				"        \"title\": \"Text On Photo\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/uaMtDnm4biTzz6MYYcHbmALcTP9KxANxBf3IQhGovrOemEwd3mTATAtXe726X4CcbPkC=s180-rw\",\n" +
				"        \"priority\": 6,\n" +
				"        \"download\": \"15k\",\n" +
				"        \"rating\": \"4.9\",\n" +
				"        \"version\": 2\n" +
				"    },\n" +
				"    {\n" +
				"        \"package_name\": \"com.video_joiner.video_merger\",\n" +
				"        \"title\": \"Video Merger\",\n" +
				"        \"icon\": \"https://play-lh.googleusercontent.com/fiRkY0kSPVkW1yNLRz79Miw4n7beHgIhu2ZUbFLEkwqgJ-Wilrc-r3_XpQal6vT301c=s180-rw\",\n" +
				"        \"priority\": 7,\n" +
				"        \"download\": \"500k\",\n" +
				"        \"rating\": \"4.6\",\n" +
				"        \"version\": 2\n" +
				"    }\n" +

				"]";
	}

	/**
	 * Private and called only to initialize lanviTecJson; it returns a fixed literal.
	 */
	private static String loadLanviTecKey() {
		return "YljzC0f";
	}


	/**
	 * Looks the type up in getAdIdMap, which builds the map on first use; a type outside 111 to
	 * 116 and 222 to 226 returns null, because HashMap.get returns null for an absent key.
	 */
	public static String getAdId(int adType) {
		String returnable = getAdIdMap().get(adType);
		return returnable;
	}

	/**
	 * Lazy initializer: the first call fills adIdCache and every later call returns that same
	 * instance, so changes a caller makes to the returned map are seen by all later callers. The
	 * type codes here match the cases in getAdKey, so each id has a matching config key.
	 */
	public static HashMap<Integer, String> getAdIdMap() {

		// A non-null cache counts as built; unlike getDefaultConfig, an empty map would still be
		// returned as is.
		if (adIdCache != null) return adIdCache;

		adIdCache = new HashMap<Integer, String>();
		// facebook id
		adIdCache.put(111, "YOUR_FAN_APP_ID");

		adIdCache.put(112, "YOUR_FAN_BANNER_PLACEMENT_ID");

		adIdCache.put(113, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");

		adIdCache.put(114, "YOUR_FAN_NATIVE_PLACEMENT_ID");

		// In getAdKey, type 115 maps to the rewarded_video_id key.
		adIdCache.put(115, "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID");

		adIdCache.put(116, "YOUR_FAN_NATIVE_BANNER_PLACEMENT_ID");


		// adMob id
		adIdCache.put(222, "G6jD7oM");

		// Types 222 through 226 all hold one identical value.
		adIdCache.put(223, "G6jD7oM");

		adIdCache.put(224, "G6jD7oM");

		adIdCache.put(225, "G6jD7oM");

		adIdCache.put(226, "G6jD7oM");

		return adIdCache;
	}

	/**
	 * Maps an ad type to its remote-config key: types 111 to 116 use network code 22 and types 222
	 * to 226 use code 11, each with a fixed item suffix. Any other type leaves returnable at its
	 * initial empty string. Example: 113 gives buildAdKey(22, "interstitial_id"), which yields
	 * "vCon_fan_interstitial_id".
	 */
	public static String getAdKey(int adType) {

		String returnable = "";

		switch (adType) {
			case 111:
				returnable = buildAdKey(22, "app_id");
				break;
			case 112:
				returnable = buildAdKey(22, "banner_id");
				break;
			case 113:
				returnable = buildAdKey(22, "interstitial_id");
				break;
			case 114:
				returnable = buildAdKey(22, "native_id");
				break;
			case 115:
				returnable = buildAdKey(22, "rewarded_video_id");
				break;
			case 116:
				returnable = buildAdKey(22, "native_banner_id");
				break;
			case 222:
				returnable = buildAdKey(11, "app_id");
				break;
			case 223:
				returnable = buildAdKey(11, "banner_id");
				break;
			case 224:
				returnable = buildAdKey(11, "interstitial_id");
				break;
			// The two ranges order their suffixes differently: in the 22 range, 114 is native and
			// 115 rewarded, but here 225 is rewarded and 226 native.
			case 225:
				returnable = buildAdKey(11, "rewarded_video_id");
				break;
			case 226:
				returnable = buildAdKey(11, "native_id");
				break;
		}
		return returnable;
	}

	/**
	 * Only code 11 selects the "vCon_admob_" prefix; any other code, 22 included, selects
	 * "vCon_fan_". Example: buildAdKey(11, "banner_id") returns "vCon_admob_banner_id".
	 */
	public static String buildAdKey(int adNetworkType, String itemType) {
		return (adNetworkType == 11 ? "vCon_admob_" : "vCon_fan_") + itemType;
	}

	/**
	 * Builds the map on its first call, then returns the cached map of defaults keyed by
	 * remote-config name. Each value keeps the boxed type of its literal: 5L is a Long, 5 an
	 * Integer, true a Boolean and "{}" a String. Code reading an entry must therefore cast to the
	 * exact type stored, for example Long for purchase_screen_frequency but Integer for
	 * batch_limit_increase_factor.
	 */
	public static HashMap<String, Object> getDefaultConfig() {

		// An empty map counts as not built, so clearing the returned map makes the next call
		// rebuild all defaults.
		if (defaultConfig != null && defaultConfig.size() > 0) {
			return defaultConfig;
		}

		// Flags and ids read from other statics are captured at this point, and later changes to
		// those fields are not reflected until the map is rebuilt.
		defaultConfig = new HashMap<String, Object>();

		// "{}" is the default for JSON-object settings, here and for gift_box_product and
		// game_zop_ids.
		defaultConfig.put("minimum_allowed_version_code", "{}");
		defaultConfig.put("show_native_ad", false);
		// The upload byte limit is a Long of 15,000,000, while the file count on the next line is
		// an Integer.
		defaultConfig.put(maxUploadLimitInByteKey, 15000000L);
		defaultConfig.put(maxUploadFileKey, 1);
		defaultConfig.put(uploadErroredFileKey, false);
		// The frequency and count defaults from here down to max_allowed_free_merge are all Longs.
		defaultConfig.put("purchase_screen_frequency", 5L);
		defaultConfig.put("purchase_screen_on_app_start_freq", 2L);
		defaultConfig.put("interstitial_ad_frequancy", 2L);
		defaultConfig.put("rate_us_frequency", 2L);
		defaultConfig.put("rate_frequency_after_feedback", 5L);
		defaultConfig.put("min_rating_for_enable_play", 5L);
		defaultConfig.put("join_fb_session_freq", 15L);
		defaultConfig.put("max_allowed_batch_process", 2L);
		defaultConfig.put("max_allowed_free_merge", 5L);

		defaultConfig.put("keep_processing_screen_on", true);
		defaultConfig.put("can_show_iap_review", false);
		defaultConfig.put("can_show_new_rating_dialog", true);
		defaultConfig.put("can_rewarded_feature", true);
		defaultConfig.put("unity_rewarded_ad_id", "YOUR_UNITY_GAME_ID");
		// These take the current values of canUseMediaApi and canShowAdForMediaApi, which are true
		// and false unless reassigned before this map is built.
		defaultConfig.put("can_use_media_api", canUseMediaApi);
		defaultConfig.put("can_show_ad_for_media_api", canShowAdForMediaApi);
		defaultConfig.put("gift_box_product", "{}");
		defaultConfig.put("can_show_in_app_gift_box", false);
		defaultConfig.put("vcon_can_show_introductory_product", false);
		defaultConfig.put("video_merger_default_ratio_resolution_is_original", false);

		defaultConfig.put("can_show_game_zop", false);
		defaultConfig.put("game_zop_ids", "{}");
		// A Long of 40, unlike the Integer factors a few lines below.
		defaultConfig.put("game_zop_freq_percentage", 40L);
		defaultConfig.put("vcon_force_maintain_ratio", false);
		defaultConfig.put("video_rotation_parse_priority", 1L);
		defaultConfig.put("can_use_yuvj420_pix_fmt", true);
		// Integers, while max_allowed_batch_process and max_allowed_free_merge above are Longs.
		defaultConfig.put("batch_limit_increase_factor", 5);
		defaultConfig.put("merge_file_cnt_limit_increase_factor", 5);
		defaultConfig.put("can_reward_batch_process", true);
		defaultConfig.put("sale_banner_config", "");
		// Embeds the whole promo array from getPromoAppsJson as a single String value.
		defaultConfig.put("vcon_app_promo_config", getPromoAppsJson());

		defaultConfig.put("can_show_player_in_audio_converter", false);
		defaultConfig.put("can_show_player_in_video_to_audio", false);

		defaultConfig.put("can_reward_on_app_share", false);
		defaultConfig.put("app_share_reward_point", 3);


		// An Integer of 30000, unlike the Long timing values in the ads block.
		defaultConfig.put("file_info_extraction_timeout", 30000);

		//==============================Ads===============================
		defaultConfig.put("vcon_can_init_ads", true);
		defaultConfig.put("vcon_can_show_ads", true);
		defaultConfig.put("vcon_can_show_cross_banner_ad", true);
		defaultConfig.put("vcon_can_show_cross_native_ad", true);
		defaultConfig.put("vcon_can_show_cross_interstitial_ad", true);
		defaultConfig.put("vcon_can_show_cross_rewarded_ad_v2", true);
		defaultConfig.put("vcon_can_always_show_cross_rewarded_ad_v2", false);
		defaultConfig.put("vcon_can_show_banner_ad", true);
		defaultConfig.put("vcon_can_load_native_ad", true);
		defaultConfig.put("vcon_can_show_native_ad", true);
		defaultConfig.put("vcon_can_load_interstitial_ad", true);
		defaultConfig.put("vcon_can_show_interstitial_ad", true);
		defaultConfig.put("vcon_can_load_rewarded_ad", true);
		defaultConfig.put("vcon_can_show_rewarded_ad", true);
		defaultConfig.put("vcon_can_skip_interstitial_ad_for_reward", false);
		defaultConfig.put("vcon_wait_time_to_refresh_banner_ad", 60000L);
		defaultConfig.put("vcon_wait_time_to_refresh_native_ad", 60000L);
		defaultConfig.put("vcon_rewarded_ad_loading_delay", 3000L);
		defaultConfig.put("vcon_interval_to_retry_load", 5000L); // in millisecond
		// 30 * 60 * 1000L is 1,800,000 ms, which is thirty minutes; the L suffix makes the product
		// a Long.
		defaultConfig.put("vcon_interval_to_invalidate", 30 * 60 * 1000L); // in millisecond
		// An Integer, not a Long like the timing values around it.
		defaultConfig.put("vcon_maximum_try_loading_ad", 10);
		defaultConfig.put("vcon_can_refresh_native_ad", true);
		// Stores lanviTecJson, which already holds its value from class initialization.
		defaultConfig.put("vcon_cross_promo_json_string", lanviTecJson);


		// With these defaults an interstitial is allowed only before a process starts and after it
		// ends.
		defaultConfig.put("vcon_can_show_interstitial_ad_before_file_selection", false);
		defaultConfig.put("vcon_can_show_interstitial_ad_after_file_selection", false);
		defaultConfig.put("vcon_can_show_interstitial_ad_before_process_starts", true);
		defaultConfig.put("vcon_can_show_interstitial_ad_after_process_starts", false);
		defaultConfig.put("vcon_can_show_interstitial_ad_after_process_ends", true);

		// Keyed through supportEmailKey so that readers can look it up with the same constant.
		defaultConfig.put(supportEmailKey, "support@app.example");

		// Stores the String "0" taken from defaultUpdateValue.
		defaultConfig.put(forceUpdateKey, defaultUpdateValue);

		defaultConfig.put(limitBugReportToVersionKey, defaultBugReportVersion);

		// Default ad ids.......
		defaultConfig.put(getAdKey(111), "YOUR_FAN_APP_ID");

		// These defaults repeat the ids from getAdIdMap under keys from getAdKey; for example, 112
		// becomes buildAdKey(22, "banner_id"), which is "vCon_fan_banner_id". A HashMap keeps no
		// insertion order, so putting 116 before 115 has no effect.
		defaultConfig.put(getAdKey(112), "YOUR_FAN_BANNER_PLACEMENT_ID");

		defaultConfig.put(getAdKey(113), "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");

		defaultConfig.put(getAdKey(114), "YOUR_FAN_NATIVE_PLACEMENT_ID");

		defaultConfig.put(getAdKey(116), "YOUR_FAN_NATIVE_BANNER_PLACEMENT_ID");

		defaultConfig.put(getAdKey(115), "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID");


		// The five entries for types 222 to 226 share one value, the same one getAdIdMap holds.
		defaultConfig.put(getAdKey(222), "G6jD7oM");

		defaultConfig.put(getAdKey(223), "G6jD7oM");

		defaultConfig.put(getAdKey(224), "G6jD7oM");

		defaultConfig.put(getAdKey(225), "G6jD7oM");

		defaultConfig.put(getAdKey(226), "G6jD7oM");

		//Cross Promo ad controls
		defaultConfig.put("force_show_cross_banner_frequency", 5);
		// All three cross-promo formats get an Integer frequency of 5.
		defaultConfig.put("force_show_cross_native_frequency", 5);
		defaultConfig.put("force_show_cross_interstitial_frequency", 5);
		defaultConfig.put("vcon_can_show_interstitial_ad_for_long_process", false);
		defaultConfig.put("vcon_can_show_cross_promo_only_for_long_process", true);
		defaultConfig.put("vcon_ms_threshold_for_showing_interstitial_ad", 120000L);

		// Premium product
		defaultConfig.put("vcon_initial_selected_product_option", "com.sampleapps.audio_video_manager_special_price_for_lifetime");
		// Every product visibility flag in this group defaults to true.
		defaultConfig.put("vcon_can_show_weekly_trial_product", true);
		defaultConfig.put("vcon_can_show_weekly_without_trial_product", true);
		defaultConfig.put("vcon_can_show_monthly_trial_product", true);
		defaultConfig.put("vcon_can_show_monthly_without_trial_product", true);
		defaultConfig.put("vcon_can_show_yearly_trial_product", true);
		defaultConfig.put("vcon_can_show_yearly_without_trial_product", true);
		defaultConfig.put("vcon_can_show_yearly_introductory_product", true);

		// The variant selectors are Integers.
		defaultConfig.put("vcon_new_purchase_screen_variant", 1);
		defaultConfig.put("vcon_pre_purchase_prompt_variant", 2);
		defaultConfig.put("retry_cnt_to_info_extraction", 3);
		// Paired with the retry count above: 3 tries with a wait of 10000, both stored as
		// Integers.
		defaultConfig.put("wait_time_to_retry_info_extraction", 10000);
		defaultConfig.put("vcon_can_show_notification_permission_on_start_button", true);
		defaultConfig.put("vcon_media_picker_layout_for_audio", "list");
		defaultConfig.put("vcon_media_picker_layout_for_video", "list");
		defaultConfig.put("vcon_remove_ad_button_variant", 1);
		defaultConfig.put("vcon_can_show_retry_message", true);
		defaultConfig.put("vcon_product_item_of_purchase_dialog_key", "video_converter_one_week_premium_sub");
		defaultConfig.put("vcon_watch_ad_title_text_of_pre_purchase_dialog", "Unlock Free");
		defaultConfig.put("vcon_can_show_merging_speed_options", true);
		defaultConfig.put("vcon_initially_selected_merging_option", "Default");
		defaultConfig.put("vcon_video_merger_default_ratio_resolution_is_original_v2", true);

		// Seasonal purchase screen
		defaultConfig.put("vcon_year_end_purchase_screen_title", "New Year Sale!!");
		defaultConfig.put("vcon_purchase_screen_sub_title", "Limited Time Offer!");
		defaultConfig.put("vcon_year_end_sale_purchase_screen_variant", 2);
		// Year, month and day are kept as three separate Integers rather than as one combined
		// value.
		defaultConfig.put("vcon_year_of_purchase_screen", 2024);
		defaultConfig.put("vcon_month_of_purchase_screen", 11);
		defaultConfig.put("vcon_day_of_purchase_screen", 31);
		// Returns the cached instance itself, so the next call hands back this same map.
		return defaultConfig;
	}
}
