package com.draranor.audio_video_manager.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;
import app.dialog.OutputOptionsSheet;
import files.MediaModel;
import app.format.FfmpegCommandBuilder2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import app.mediapicker.ContentUriSource;
import app.profile.ui.ProfileSelectorSheet;
import app.about.ProfileEditFragment;
import result.Result;
import usecase.MediaUriLoader;
import app.util.AppUtils;

public class VideoConverterActivity extends BaseConversionActivity
		implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ProfileEditListener {

	private SwitchCompat advancedSwitch;
	private CheckBox optionCheckBox;
	private RelativeLayout encodingTypeLayout;
	private String resolutionValue;
	private RadioButton defaultCodecButton;
	private String codecName2;
	private RadioButton h265Button;
	private boolean adsHidden;
	private String qualityName;
	private String codecName;
	private Uri audioUri2;
	private SeekBar qualitySeekBar;
	TextView codecLabelView;
	private SeekBar bitrateSeekBar;
	TextView audioSelector;
	private SeekBar crfSeekBar;
	TextView formatSelector;
	private TextView qualityValueText;
	TextView highQualityText;
	TextView conversionProfilePro;
	TextView highQualityPro;
	private TextView estimatedSizeText;
	TextView audioPro;
	TextView audioOptionView;
	TextView bitrateInfo;
	TextView flipPro;
	private Codec videoCodec;
	Group optionsGroup;
	RelativeLayout advancedContainer;
	private String audioBitrate;
	LinearLayout bitrateContainer;
	private boolean subscribed;
	LinearLayout audioLayout;
	private Resolution2 originalResolution;
	LinearLayout bottomLayout;
	private Resolution2 selectedResolution;
	ArrayList<EncodingProfile> conversionProfiles;
	ArrayList<StreamInfo> audioStreams;
	ArrayList<StreamInfo> subtitleTracks;
	ArrayList<StreamInfo> filterList;
	private int selectedIndex = 0;
	private EncodingProfile selectedProfile = null;
	private int audioChannels = 0;
	private boolean audioDisabled = false;
	private boolean rotationRewarded = false;
	private boolean denoise = false;
	private boolean flipRewarded = false;
	private boolean subtitleRewarded = false;
	private boolean audioRewarded = false;
	private boolean customSize = false;

	private View.OnClickListener createProfileClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending flag is set before any work, so repeated taps while a dialog is in
				// progress do nothing.
				if (!AppUtils.isDialogPending()) {
					AppUtils.markDialogPending();
					Bundle bnd = new Bundle();
					bnd.putString("USER_STATE", isSubscribed() ? "Subscribed" : "Not Subscribed");
					FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
							.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
					if (!isSubscribed()) {
						VideoConverterActivity.startConversionWithCallbacks(
								VideoConverterActivity.this,
								getString(R.string.conversion_profile_pro_msg),
								"conversion_profile",
								false,
								false,
								null,
								null
						);
					} else {
						ProfileSelectorSheet profileSelectorSheet =
								ProfileSelectorSheet.newInstance(conversionProfiles,
										VideoConverterActivity.getProfile(VideoConverterActivity.this));
						profileSelectorSheet.setListener(new ProfileSelectorSheet.ProfileSelectorListener() {
							@Override
							public void onProfileSelected(EncodingProfile profile) {
								// Tapping the already-selected profile toggles it off and applies
								// no profile. Tapping any other profile applies it.
								if (profile.isSelected()) {
									profile.setSelected(false);
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
								} else {
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, profile);
								}
							}

							@Override
							public void onNoneSelected() {
								if (VideoConverterActivity.getProfile(VideoConverterActivity.this) != null) {
									VideoConverterActivity.getProfile(VideoConverterActivity.this).setSelected(false);
								}
								VideoConverterActivity.setSelectedAudioItem(VideoConverterActivity.this, null);
								VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
							}

							@Override
							public void onProfileEdited(EncodingProfile profile) {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "EDIT");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.openProfileFragment(VideoConverterActivity.this, profile, false);
							}

							@Override
							public void onProfileDeleted(EncodingProfile profile) {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "DELETED");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.this.conversionProfiles.remove(profile);
								VideoConverterActivity.refreshFormatDisplay(VideoConverterActivity.this);
								// Profiles are matched by unique id, not by reference. The active
								// selection is cleared only when the deleted profile is the one
								// currently applied.
								if (profile != null
										&& VideoConverterActivity.getProfile(VideoConverterActivity.this) != null
										&& VideoConverterActivity.getProfile(VideoConverterActivity.this).getUniqueId().equals(profile.getUniqueId())) {
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
								}

							}

							@Override
							public void onCreateProfileRequested() {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "CREATE");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.openProfileFragment(VideoConverterActivity.this, new EncodingProfile(), true);
							}
						});
						// After the listener is attached, the sheet is shown only when AppUtils
						// allows a dialog and F0().L0() is false.
						if (AppUtils.canShowDialog(VideoConverterActivity.getContext2(VideoConverterActivity.this), null)
								&& !F0().L0()) {
							profileSelectorSheet.show(F0(), "conversion_profile");
						}
					}
				}
			}
		};
	}

	private void resetConversionSettings() {
		bitrateSeekBar.setEnabled(true);
		qualitySeekBar.setProgress(100);
		bitrateSeekBar.setProgress(100);
		codecName2 = "Original";
		optionCheckBox.setChecked(false);
		encodingType = EncodingType.CONVERT;
		audioLayout.setVisibility(View.GONE);
		bitrateContainer.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		// The codec label is refreshed only when nothing else changes the stream: audio kept, no
		// denoise, no custom size, and the RECOMMENDED codec.
		if (!audioDisabled && !denoise && !customSize && videoCodec == Codec.RECOMMENDED) {
			updateCodecLabel(true);
		}
		updateTabColors(true);
	}

	private void setAdvancedVisible(boolean visible) {
		if (visible) {
			advancedContainer.setVisibility(View.VISIBLE);
			highQualityText.setVisibility(View.VISIBLE);
			// When audio is editable, the method returns early and leaves highQualityPro with
			// whatever visibility it already had.
			if (canEditAudio()) return;
		} else {
			advancedContainer.setVisibility(View.GONE);
		}
		highQualityPro.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	static String getSelectedResolution(VideoConverterActivity activity) {
		return activity.resolutionValue;
	}

	static void applyDefaultCodec(VideoConverterActivity activity) {
		activity.applyCodecDefaults();
	}

	private SeekBar.OnSeekBarChangeListener createCrfChangeListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// x265 uses a CRF range starting at 20, other codecs start at 18
				if (VideoConverterActivity.getVideoCodec(VideoConverterActivity.this) == Codec.libx265) {
					// Worked range: x265 gets a max of 20, so progress 0..20 maps to CRF 20..40.
					// Other codecs get a max of 14, so progress 0..14 maps to 18..32. The new max
					// is set only after the value for this progress has been sent.
					VideoConverterActivity.applyFps(VideoConverterActivity.this, String.valueOf(progress + 20));
					VideoConverterActivity.getCrfSeekBar(VideoConverterActivity.this).setMax(20);
				} else {
					VideoConverterActivity.applyFps(VideoConverterActivity.this, String.valueOf(progress + 18));
					VideoConverterActivity.getCrfSeekBar(VideoConverterActivity.this).setMax(14);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
	}

	private void updateTrackSelection(ArrayList<StreamInfo> list, String defaultFormat) {
		setFormat(defaultFormat);
		setFormatOptions(filterFiles(list));
		updateSizeEstimate();
		if (isCheckBoxChecked()) {
			applyCodecDefaults();
		}
		// Audio and subtitle limits are checked against the count of currently selected streams
		// for the new format. A format that cannot hold that many resets the codec or shows the
		// video options.
		if (!FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, countSelected(audioStreams)))
			resetCodecSelection();
		if (!FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat, countSelected(subtitleTracks)))
			setVideoOptionsVisible(true);
		removeUnsupportedSubtitles();
	}

	private void updateEstimatedSize(double sizeInMb) {
		// A size estimate is shown only for the h264 variants, or for RECOMMENDED when it resolves
		// to h264baseline. For any other codec the text says "unavailable", but only when
		// defaultFormat is set. Otherwise the old text stays.
		Codec codec = videoCodec;
		if (codec != Codec.h264baseline && codec != Codec.h264high && codec != Codec.h264main && codec != Codec.h264high_l4
				&& (codec != Codec.RECOMMENDED || getRecommendedCodec() != Codec.h264baseline)) {
			if (defaultFormat != null) {
				estimatedSizeText.setTextSize(16.0f);
				estimatedSizeText.setText(getString(R.string.unavailable));
			}
		} else {
			estimatedSizeText.setTextSize(24.0f);
			// Locale.US keeps the dot as decimal separator: 12.3 becomes "12.30 MB".
			estimatedSizeText.setText(String.format(Locale.US, "%.2f MB", sizeInMb));
		}
	}

	static Codec getVideoCodec(VideoConverterActivity activity) {
		return activity.videoCodec;
	}

	static void onSubtitleUriPicked(VideoConverterActivity activity, Uri uri) {
		activity.loadSubtitleFromUri(uri);
	}

	private void initializeResolutionOptions() {
		// This only runs for more than one selected file. With a single file, every field keeps
		// its current value.
		if (getSelectedFiles().size() > 1) {
			hideCutterUi();
			showRecyclerView();
			O0().v(getString(R.string.video_converter));
			qualityName = "Original";
			resolutionValue = "Original";
			codecName = "Original";
			originalResolution = new Resolution2("", "", "Original");
			selectedResolution = originalResolution;
			// Worked value: with audioChannels at 0 this stores the string "0".
			audioBitrate = ""+audioChannels;
			setResolution(originalResolution);
			// The list is created on first use and cleared on later calls, so repeated calls do
			// not stack duplicate entries.
			if (filterList == null) {
				filterList = new ArrayList<>();
			}
			filterList.clear();
			ArrayList<String> resolutions = buildResolutionOptions(1900);
			for (int i = 0; i < resolutions.size(); i++) {
				// The entry at selectedIndex is replaced by the "Original" resolution and is the
				// only one marked checked.
				if (i == selectedIndex) {
					filterList.add(new StreamInfo(originalResolution, "", true));
				} else {
					filterList.add(new StreamInfo(new Resolution2("", "", resolutions.get(i)), "", false));
				}
			}
			updateCodecRecommendation();
			setFps(resolutionValue);
			setRotation(audioBitrate);
		}
	}

	private void applyCodecDefaults() {
		encodingType = EncodingType.HIGH_QUALITY_COMPRESS;
		updateLayoutVisibility(false);
		highQualityPro.setVisibility(View.GONE);
		updateTabColors(false);
		if (defaultFormat != null
				&& defaultFormat.equals(FileFormat.WEBM.name().toLowerCase(Locale.US))) {
			if (encodingTypeLayout != null) encodingTypeLayout.setVisibility(View.GONE);
		} else {
			if (encodingTypeLayout != null) encodingTypeLayout.setVisibility(View.VISIBLE);
		}
		String[] supportedCodecs = getSupportedCodecs(defaultFormat);
		// x265 is kept only when the output format supports it, otherwise fall back to x264
		if (videoCodec != Codec.libx265 || supportedCodecs == null || !Arrays.asList(supportedCodecs).contains("x265 (hevc)")) {
			// These defaults match the CRF listener: x264 progress 7 plus 18 gives the label "25",
			// and x265 progress 10 plus 20 gives "30". Keep the label and the progress in step if
			// either offset changes.
			videoCodec = Codec.libx264;
			setQualityLabel("25");
			if (crfSeekBar != null)
				crfSeekBar.setProgress(7);
			if (defaultCodecButton != null)
				defaultCodecButton.setChecked(true);
		} else {
			if (videoCodec == Codec.libx265) {
				setQualityLabel("30");
				if (crfSeekBar != null)
					crfSeekBar.setProgress(10);
				if (h265Button != null)
					h265Button.setChecked(true);
			}
		}
		audioLayout.setVisibility(View.VISIBLE);
	}

	private void updateViewVisibility() {
		if (!isSubscribed() || conversionProfilePro == null) {
			if (conversionProfilePro != null) conversionProfilePro.setVisibility(View.VISIBLE);
		} else {
			conversionProfilePro.setVisibility(View.GONE);
		}
		// Each pro badge is hidden for subscribers, when its own reward was earned, or when
		// canAddMoreFiles is true.
		if (isSubscribed() || audioRewarded || canAddMoreFiles()) {
			if (audioPro != null) audioPro.setVisibility(View.GONE);
		} else {
			if (audioPro != null) audioPro.setVisibility(View.VISIBLE);
		}
		if (isSubscribed() || subtitleRewarded || canAddMoreFiles()) {
			if (audioOptionView != null) audioOptionView.setVisibility(View.GONE);
		} else {
			if (audioOptionView != null) audioOptionView.setVisibility(View.VISIBLE);
		}
		if (isSubscribed())
			adsHidden = true;
		if (isSubscribed() || canAddMoreFiles()) {
			if (highQualityPro != null) highQualityPro.setVisibility(View.GONE);
			clearSelectedStreams();
		} else if (advancedSwitch != null && advancedSwitch.isChecked() && !canEditAudio() && highQualityPro != null) {
			highQualityPro.setVisibility(View.VISIBLE);
		}
		// The bitrate and flip badges appear only while the options group is visible, for users
		// who are neither subscribed nor allowed more files.
		if (optionsGroup != null && optionsGroup.getVisibility() == View.VISIBLE && !isSubscribed() && !canAddMoreFiles()) {
			if (bitrateInfo != null) bitrateInfo.setVisibility(rotationRewarded ? View.GONE : View.VISIBLE);
			if (flipPro != null) flipPro.setVisibility(flipRewarded ? View.GONE : View.VISIBLE);
		} else {
			if (bitrateInfo != null) bitrateInfo.setVisibility(View.GONE);
			if (flipPro != null) flipPro.setVisibility(View.GONE);
		}
	}

	static String getAudioBitrate(VideoConverterActivity activity) {
		return activity.audioBitrate;
	}

	static void openProfileFragment(VideoConverterActivity activity, EncodingProfile profile, boolean isNew) {
		activity.showProfileFragment(profile, isNew);
	}

	/**
	 * Returns the first profile flagged as default. Returns null when the list is null or no
	 * profile has the flag.
	 */
	private EncodingProfile findActiveProfile() {
		if (conversionProfiles == null) return null;
		for (EncodingProfile profile : conversionProfiles) {
			if (profile.isDefaultProfile()) return profile;
		}
		return null;
	}

	private void loadSubtitleFromUri(Uri uri) {
		// The stored uri is cleared even when the new uri is null.
		audioUri2 = null;
		if (uri == null) return;
		showProgressDialog(getString(R.string.please_wait), getString(R.string.extracting_info));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// Some providers refuse persistable grants. The SecurityException is ignored
					// so the file still loads for this session.
					getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} catch (SecurityException ignored) {
				}
				try {
					Result<MediaModel> result = new MediaUriLoader(
							new ContentUriSource(VideoConverterActivity.getContext2(VideoConverterActivity.this))
					).loadMedia(uri);
					// Any result that is not Success is cast to Failure and its error is thrown.
					// The catch below reports it to Crashlytics and shows a generic failure.
					if (!(result instanceof Result.Success)) {
						throw ((Result.Failure) result).getError();
					}
					MediaModel model = (MediaModel) ((Result.Success) result).getData();
					MediaModel file = new MediaModel(model.getTitle(), uri.toString(), model.getSize(), model.getPath(), false);
					if (!file.getTitle().contains(".")) {
						getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								showFailure(getString(R.string.unsupported_file_selected));
							}
						});
						return;
					}
					// The split uses the last dot, so "movie.en.SRT" gives the name "movie.en" and
					// the extension "srt". The dot check above guarantees that lastIndexOf never
					// returns -1 here.
					final String name = file.getTitle().substring(0, file.getTitle().lastIndexOf('.'));
					final String ext = file.getTitle().substring(file.getTitle().lastIndexOf('.') + 1).toLowerCase(Locale.US);
					// Charset detection reads the file, so it runs on this worker thread. Only the
					// view updates below are posted to the main handler.
					final String charset = FfmpegCommandBuilder2.getInstance().detectSubtitleCharset(
							VideoConverterActivity.getContext2(VideoConverterActivity.this), uri);

					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							if (FfmpegCommandBuilder2.getInstance().isCodecInList(defaultFormat, ext)) {
								StreamInfo info = new StreamInfo(name);
								info.setExternal(true);
								info.setExternalInputPath(file.getUri());
								info.setSubCharEnc(charset);
								info.setType("Subtitle");
								info.setAppendText(String.format("%s%s%s", "(", name, ")"));
								info.setCodec(ext);
								info.setTitle(name);
								info.setCanEdit(true);
								// The new subtitle starts checked only if the output format still
								// accepts one more selected subtitle track.
								if (FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat,
										VideoConverterActivity.countSelectedStreams(VideoConverterActivity.this, subtitleTracks) + 1)) {
									info.setChecked(true);
								}
								// A file is added only if it is not already in the list. The
								// selector is opened either way.
								if (!subtitleTracks.contains(info)) {
									// Without a purchase and outside batch mode, every existing
									// track is unchecked first, so the added file becomes the only
									// selected subtitle.
									if (!AppUtils.isPurchased(VideoConverterActivity.getContext2(VideoConverterActivity.this))
											&& !VideoConverterActivity.isBatchMode(VideoConverterActivity.this)) {
										for (StreamInfo item : subtitleTracks) {
											item.setChecked(false);
										}
									}
									subtitleTracks.add(info);
									VideoConverterActivity.applyStreamList(VideoConverterActivity.this, subtitleTracks);
								}
								subtitleSelectorClicked(codecLabelView);
							} else {
								showFailure(getString(R.string.unsupported_file_selected));
							}
						}
					});
				} catch (final Throwable e) {
					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							FirebaseCrashlytics.getInstance().recordException(e);
							showFailure(getString(R.string.something_went_wrong_try_again_later));
						}
					});
				}
			}
		});
		thread.setName("VCSubttlModel");
		thread.start();
	}

	private void updateProfileSelection() {
		if (conversionProfiles != null) {
			for (EncodingProfile p : conversionProfiles) {
				// Selection is by reference. At most one profile ends up selected, and none when
				// selectedProfile is null.
				p.setSelected(p == selectedProfile);
			}
		}
	}

	static TextView getQualityValueText(VideoConverterActivity activity) {
		return activity.qualityValueText;
	}

	static void onToggleStateChanged(VideoConverterActivity activity, boolean enabled) {
		activity.applyToggleState(enabled);
	}

	private void showProfileFragment(EncodingProfile profile, boolean isNew) {
		if (AppUtils.canShowDialog(getContext(), null) && !F0().L0()) {
			ProfileEditFragment fragment = ProfileEditFragment.newInstance(profile, isNew);
			F0().m().t(R.anim.slide_up_slow,
					R.anim.slide_down_slow,
					R.anim.slide_up_slow,
					R.anim.slide_down_slow)
					.q(R.id.fragment_container, fragment).f("FRAGMENT_CONVERSION_PROFILE").h();
		}
	}

	private ArrayList<StreamInfo> filterTracksByLanguage(ArrayList<StreamInfo> tracks, String language) {
		if (tracks == null) return null;
		// A null language returns the list untouched. Otherwise the list is changed in place: each
		// track is checked exactly when its name equals the language.
		if (language == null) {
			return tracks;
		}
		for (int i = 0; i < tracks.size(); i++) {
			String name = tracks.get(i) != null ? tracks.get(i).getName() : "";
			tracks.get(i).setChecked(equalsNullable(name, language));
		}
		return tracks;
	}

	static SeekBar getQualitySeekBar(VideoConverterActivity activity) {
		return activity.qualitySeekBar;
	}

}
