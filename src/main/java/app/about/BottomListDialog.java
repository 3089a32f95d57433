/*
 * Shows a list of StreamInfo items in a bottom sheet and reports the user's choices to a
 * StreamOperations controller and optional listeners. onCreate copies the fragment arguments into
 * fields, and onCreateView binds the views and configures them from those fields. Selection events
 * from BottomListAdapter return through the MediaListListener methods: canInsert asks the
 * controller whether an item may be picked, and onDataSetChanged syncs the delete checkbox,
 * forwards the selection and may dismiss. An optional link opens a second AlertDialog for a custom
 * resolution (width and height with an aspect-ratio lock) or a custom FPS. Users who are neither
 * subscribed nor rewarded get a purchase prompt instead, whose watch-ad path queues a pending
 * action on RewardedAdManager. Focus listeners reassign the shared fields widthField,
 * heightEditField and widthFocused, so the single textWatcher always reads the focused side and
 * writes the other.
 */
package app.about;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.video_isfresh27.R;

import selection.MediaListListener;
import selection.RewardCallback;
import selection.StreamOperations;

import ads.interstitial.RemoteConfigManager;

import app.media.ui.BottomListAdapter;

import java.util.ArrayList;

import ads.tracking.PrePurchasePromptAnalytics;

import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Bottom-sheet dialog that displays a selectable list of {@link StreamInfo} items.
 * Supports single-selection, multi-selection, resolution/FPS custom entry,
 * and custom-event button modes.
 */
public class BottomListDialog extends BottomSheetDialogFragment implements MediaListListener {

    //list of content
    ArrayList<StreamInfo> items;
    //operation type
    String type;
    //recyclerview adapter
    BottomListAdapter adapter;


    /**
     * Read from the "ismultiple" argument, which defaults to true, so the false initializer only
     * holds when no arguments are passed. When true, the done button is hidden, every data-set
     * change dismisses the sheet, and a canInsert result of 1 narrows the selection to the clicked
     * row.
     */
    boolean multiple = false;
    /**
     * Read from the "multiple" argument, not from "ismultiple". It decides whether canInsert
     * counts per selection type or over the whole list, and whether applySelection sends one
     * operation type or the full list. It also swaps the delete checkbox drawable.
     */
    boolean multipleSelection = false;
    //true to show the delete controls
    boolean showDeleteButton = false;
    //true if list needs an end line
    boolean endLine = false;
    //true if items have radio btn
    boolean radioButton = false;
    //text of the delete hint
    private String deleteText;
    //default selected index
    int defaultIndex = -1;
    //dialog title
    String title;
    //current status of delete checkbox
    boolean deleteStatus = false;
    //true if showing divider
    boolean divider = true;
    //to show custom message if list is empty
    String emptyMessage = "No Option is available";
    /**
     * Also used as the fallback in readArguments, so the button keeps this text when no
     * "custom_event_title" is passed.
     */
    String customEventTitle = "Add";
    /**
     * Shown only when showWarningMessage is true.
     */
    String warningText = "";
    /**
     * Passed to the adapter's setUseResolutionText when the recycler is built.
     */
    private boolean originalName = true;
    /**
     * Passed to the adapter's setUseFormattedName.
     */
    private boolean showTitleAndLanguage = false;
    private boolean showWarningMessage = false;

    /**
     * Assigned only when the custom value dialog is shown, and it stays null until then. The text
     * watcher and the focus listeners check it for null for that reason.
     */
    private CheckBox aspectRatioCheckBox;

    /**
     * Gates the custom value link, its divider and every update of the PRO badge.
     */
    private boolean canAddCustomValue = false;

    /**
     * Picks the resolution variant of the custom link over FPS. In batch mode with the lock on, it
     * also lets addCustomItem mark a missing side as -1.
     */
    private boolean requestForResolution = false;

    /**
     * Optional in the prompt layout; showPurchasePrompt wires it only when findViewById found it.
     */
    private ImageButton closeButton;

    /**
     * Gives the prefill values and the ratio that calcValue scales by. Its width and height are
     * strings that are parsed to int on each use.
     */
    Resolution2 originalResolution;

    /**
     * When true, the custom fields are not prefilled and the watcher does not mirror values. With
     * the lock on, the side that lacks focus is cleared and hinted as automatic.
     */
    private boolean isBatchProcess = false;

    /**
     * Enables the extra action button below the list.
     */
    private boolean customEvent = false;
    /**
     * Drawable resource for the left side of the custom event button; 0 means no drawable.
     */
    private int customEventIcon;
    /**
     * Holds the dialog title, set in setupViews when a title argument exists.
     */
    TextView subtitleText;
    Button doneButton;
    TextView notItemText;
    private EditText widthField;
    /**
     * Bound to the delete hint label. It shows deleteText and, when tapped, toggles the delete
     * checkbox.
     */
    TextView heightField;
    /**
     * Group holding the delete checkbox and its label, made visible by setupDeleteControls.
     */
    Group bottomGroup;
    //checkbox to delete items
    CheckBox deleteCheckBox;

    /**
     * Built by setupRecycler, either from setupViews or the first time addCustomItem runs on an
     * empty list.
     */
    RecyclerView recyclerView;
    /**
     * Captured in onCreateView before bindViews, which needs it for the remote config lookup.
     */
    Context context;

    //operation callbacks
    StreamOperations controller;
    /**
     * Called with onCancel when the custom event button is tapped.
     */
    StreamOperations.ActionCallback customEventListener;
    StreamOperations.ItemSelectionListener itemClickListener;
    /**
     * Told through onConfirm after a rewarded ad unlocks the custom value option.
     */
    StreamOperations.DoneCallback resultListener;

    /**
     * Starts from the "is_rewarded_for_custom_option" argument and becomes true after a rewarded
     * ad. Together with a subscription it hides the PRO badges and skips the purchase prompt.
     */
    private boolean isRewarded = false;

    TextView warningMessage;
    TextView toastView;
    /**
     * Either the v2 or the v3 prompt container, chosen in bindViews from the remote config
     * variant.
     */
    private ConstraintLayout purchasePromptLayout;
    private ConstraintLayout purchaseButton;
    private ConstraintLayout watchAdButton;
    private TextView purchaseHint;
    private TextView purchasePromptSubtitle;
    private TextView purchasePromptTitle;

    TextView customValueText;
    TextView proText;
    TextView customEventButton;
    TextView customEventPro;
    /**
     * Remote config prompt variant, kept so that each prompt impression is logged with it.
     */
    private int promptVersion;
    //separator between custom value & custom event
    View customButtonDivider;

    /**
     * Created on the first showToast call and reused, so removeCallbacks can cancel the hide that
     * is still pending.
     */
    private Handler toastHandler;
    private Runnable hideToastRunnable;
    /**
     * Short lock that blocks a second custom dialog: set when one opens, then cleared one second
     * later by enableCustomAfterDelay.
     */
    private Boolean rewardGranted = false;

    /**
     * Created and attached in onCreate, detached in onDestroy.
     */
    private RewardedAdManager adManager;

    /**
     * Paired with the widthField field: this one is the side being typed, and it gets the "Too
     * Long" error.
     */
    private EditText heightEditField;

    /**
     * Passed to calcValue as its isHeightField flag. True means the typed value is a width and the
     * computed value is a height.
     */
    private boolean widthFocused = false;

    /**
     * Text watcher that scales the pending input whenever the aspect-ratio checkbox is on.
     *
     * <p>Listens on whichever field currently has focus and mirrors the scaled
     * value into the paired field using {@link #calcValue}.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No action needed before text changes.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No action needed during intermediate changes.
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Five or more characters flag the typed field and skip mirroring, because valid sides
            // are at most four digits.
            if (s.length() >= 5) {
                heightEditField.setError("Too Long");
            }
            else if (!isBatchProcess) {
                // The checkbox is null until the custom dialog has opened, and mirroring only
                // happens while the ratio is locked.
                if (aspectRatioCheckBox != null && aspectRatioCheckBox.isChecked()) {
                    // With an original of 1920x1080, typing 1280 in the width gives 1280*1080/1920
                    // = 720 for the height.
                    String calculatedVal = calcValue(String.valueOf(s), widthFocused);
                    // The watcher sits only on the focused field, so writing the paired field here
                    // does not trigger it again.
                    widthField.setText(calculatedVal);
                }

            }
        }
    };

    /**
     * Updated on each toggle of the aspect-ratio checkbox and passed into every new Resolution2
     * built by ConfirmClickListener.
     */
    private boolean resolutionMode = true;

    /**
     * Subscribes to user-type changes and updates the PRO badge on the custom-value link accordingly.
     */
    private void observeUserStatus() {
        // Runs updatePurchaseVisibility on each user-type change, and that method reads the
        // current status again through isSubscribed.
        User.Companion.observeUserType(this, type -> updatePurchaseVisibility(type));
    }

    /**
     * Binds the views inside the purchase-prompt container.
     *
     * @param parent the purchase-prompt container.
     */
    void bindPurchasePrompt(View parent) {

        // Any id missing from the chosen container leaves its field null, and showPurchasePrompt
        // checks for those nulls before wiring.
        purchaseButton = parent.findViewById(R.id.btn_purchase);
        watchAdButton = parent.findViewById(R.id.btn_watch_ad);
        purchasePromptTitle = parent.findViewById(R.id.tv_purchase_prompt_title);
        closeButton = parent.findViewById(R.id.ib_close_btn);
        purchasePromptSubtitle = parent.findViewById(R.id.tv_purchase_prompt_subtitle);
        purchaseHint = parent.findViewById(R.id.tv_purchase_hint);

    }

    /**
     * Binds the views from the inflated layout.
     *
     * @param view root view of the dialog.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.bottomListRecycler);
        subtitleText = (TextView) view.findViewById(R.id.bottom_list_hint);
        doneButton = (Button) view.findViewById(R.id.btnDone);
        notItemText = (TextView) view.findViewById(R.id.notItemtext);
        heightField = (TextView) view.findViewById(R.id.bottom_delete_hint);
        bottomGroup = (Group) view.findViewById(R.id.bottom_group);
        deleteCheckBox = (CheckBox) view.findViewById(R.id.bottom_delete_checkbox);
        warningMessage = view.findViewById(R.id.warning_msg);
        toastView = view.findViewById(R.id.toastMessage);
        customValueText = view.findViewById(R.id.custom_value);
        proText = view.findViewById(R.id.pro_text);
        customEventButton = view.findViewById(R.id.custom_event_button);
        customEventPro = view.findViewById(R.id.custom_event_pro);
        customButtonDivider = view.findViewById(R.id.customButtonDividerView);

        // The icon comes from readArguments, which runs in onCreate before the view is inflated.
        customEventButton.setCompoundDrawablesWithIntrinsicBounds(customEventIcon, 0, 0, 0);
        // Requires context, which onCreateView assigns just before calling bindViews.
        int variant = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(context);
        this.promptVersion = variant;

        // Variant 3 selects the v3 container, and any other value (for example 1 or 2) selects v2.
        int layoutId = (variant == 3)
                ? R.id.purchase_prompt_container_v3
                : R.id.purchase_prompt_container_v2;
        purchasePromptLayout = view.findViewById(layoutId);

        bindPurchasePrompt(purchasePromptLayout);
    }


    /**
     * Case-insensitive match of the value against each item's name in the argument list. Any
     * exception, such as one from a null list, is swallowed and the result is false.
     */
    private boolean isAlreadyAdded(String value) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (value.equalsIgnoreCase(items.get(i).getName())) {
                    return true;
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Both sides must match, case-insensitively, as strings. An exception from any item, for
     * example one with no resolution, ends the whole scan with false.
     */
    private boolean isResolutionAdded(String newWidth, String newHeight) {
        try {
            for (int i = 0; i < items.size(); i++) {
                Resolution2 resolution = items.get(i).getResolution();
                if (resolution.getHeight().equalsIgnoreCase(newHeight) &&
                        resolution.getWidth().equalsIgnoreCase(newWidth)) {
                    return true;
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Checks if the current user has subscribed i.e. has a user-type of {@link User.Type#SUBSCRIBED}.
     *
     * @return {@code true} if the user is subscribed, {@code false} otherwise.
     */
    private boolean isSubscribed() {
        return User.Companion.getUserType() == User.Type.SUBSCRIBED;
    }

    /**
     * Used for FPS entries: one to three digits, optionally followed by a dot and one to three
     * digits. "60" and "29.97" pass, while "1000", "60." and any name already in the list fail.
     */
    private boolean isValidCustomValue(String enteredValue) {
        return !isAlreadyAdded(enteredValue)
                && (enteredValue.matches("^\\d{1,3}$") || enteredValue.matches("^\\d{1,3}\\.\\d{1,3}$"));
    }

    /**
     * ConfirmClickListener uses this for each resolution side. Empty passes, so one side may be
     * left blank. Otherwise the value needs one to four digits, must be even and must be at most
     * 8000: "1080" passes, "1081" and "8002" fail.
     */
    private boolean isValidFps(String enteredValue) {
        if (TextUtils.isEmpty(enteredValue))
            return true;
        if (enteredValue.matches("^\\d{1,4}$")) {
            int fps = Integer.parseInt(enteredValue);
            if (fps % 2 == 0 && fps <= 8000)
                return true;
        }
        return false;
    }

    /**
     * Re-evaluates the PRO badge visibility of the custom value link from the current {@link User.Type}.
     *
     * <p>Subscribed or reward-unlocked users do not see the badge.
     *
     * @param type current user type.
     */
    private void updatePurchaseVisibility(User.Type type) {
        // The observer is registered in onCreate, before onCreateView binds proText, so it can
        // fire while the badge is still null.
        if (!canAddCustomValue || proText == null) return;

        boolean isSubscribedOrRewarded = isSubscribed() || isRewarded;
        proText.setVisibility(isSubscribedOrRewarded ? View.GONE : View.VISIBLE);
    }

    private void onPurchaseClicked(String purchaseIdentifier, boolean isAutoCheckEnabled, String actionString, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "purchase_button_clicked");
        purchasePromptLayout.setVisibility(View.GONE);
        // 1 when the auto-check (trial) mode is on and 2 otherwise; showPurchasePrompt makes the
        // same choice for the button label.
        int purchaseType = isAutoCheckEnabled ? 1 : 2;
        // Casts the host context, so the fragment must be attached to an AppCompatActivity.
        AppUtils.showPurchase((AppCompatActivity) getContext(), purchaseIdentifier, purchaseType);
        AppUtils.logPurchaseDialogEvent(getContext(), actionString, true);
    }


    private void onWatchAdClicked(RewardCallback action, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "watch_ad_clicked");
        // The prompt is hidden before the callback runs, so the ad flow starts with the prompt
        // already gone.
        purchasePromptLayout.setVisibility(View.GONE);
        if (action != null) {
            action.onWatchAd();
        }
    }


    /**
     * Wired to the prompt's close button.
     */
    private void onCancelClicked(RewardCallback action, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptLayout.setVisibility(View.GONE);
        if (action != null) {
            action.onCancel();
        }
    }


    /**
     * Wired to a tap on the prompt container itself. It logs the same event and calls the same
     * callback as the close button.
     */
    private void onPromptCloseClicked(RewardCallback action, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptLayout.setVisibility(View.GONE);
        if (action != null) {
            action.onCancel();
        }
    }

    /**
     * The custom value dialog. It is reset to null on dismiss, so onDetach only ever dismisses a
     * dialog that is still alive.
     */
    private AlertDialog dialog;


    /**
     * Enables or disables multi-selection delete mode and updates the UI accordingly.
     *
     * @param shouldEnable true to enter delete mode, false to exit it.
     */
    private void setDeleteMode(boolean shouldEnable) {
        if (controller != null) {
            // Lets the controller track delete mode through its loading flag.
            controller.setLoading(shouldEnable);
        }
        deleteStatus = shouldEnable;
        // While delete mode is on, the checkbox and its label are disabled. The mode is left when
        // syncDeleteCheck unchecks the box once an item is selected.
        deleteCheckBox.setEnabled(!shouldEnable);
        heightField.setEnabled(!shouldEnable);
    }


    /**
     * Reopens the custom link one second after a dialog was launched, so a fast double tap cannot
     * stack two dialogs.
     */
    private void enableCustomAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardGranted = false;
            }
        }, 1000);
    }


    /**
     * Scrolls to the first checked row; if no row is checked, the list does not move.
     */
    private void scrollToSelected() {
        if (items == null || recyclerView == null) return;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Sets up the click listener for the "Add Custom Resolution / FPS" link for this dialog.
     *
     * @param isResolution true when setting up the resolution variant; false for FPS.
     */
    private void setupCustomValueLink(boolean isResolution) {
        customValueText.setText(getContext().getText(isResolution
                ? R.string.add_custom_resolution_underlined
                : R.string.add_custom_fps_underlined));

        // The listener remembers which variant was configured, so the same flag reaches both the
        // dialog and the purchase identifier.
        customValueText.setOnClickListener(new CustomValueClickListener(isResolution));
    }

    private void showCustomDialog(boolean isResolution) {
        // This can be reached from a rewarded-ad callback after the fragment has gone, and
        // building a dialog then would fail.
        if (!isAdded() || isRemoving() || isDetached()) return;
        View view = getLayoutInflater().inflate(R.layout.custom_resolution_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        builder.setView(view);
        builder.setCancelable(false);
        // The OK button gets no listener here. onShow replaces its click handler so that invalid
        // input keeps the dialog open instead of dismissing it by default.
        builder.setPositiveButton(getResources().getString(R.string.ok), null);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action required on cancel.
            }
        });

        dialog = builder.create();
        try {
            // getWindow can return null here; the exception is caught, and the dialog still shows
            // without the keyboard request.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Views inside the dialog exist only once it is shown, so binding happens in the show
        // listener.
        dialog.setOnShowListener(new CustomInputDialogListener(isResolution));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BottomListDialog.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Shows the purchase prompt and wires its purchase, watch-ad and close actions.
     */
    private void showPurchasePrompt(boolean isWatchAdVisible, boolean isPurchaseButtonVisible, boolean shouldShowAppShareReward, String titleText, String actionString, String purchaseIdentifier, RewardCallback rewardCallback) {
        // Each impression is logged with the prompt variant chosen in bindViews.
        PrePurchasePromptAnalytics.getInstance().logImpression(getContext(), purchaseIdentifier, promptVersion);
        RemoteConfigManager.getInstance().getAppShareRewardPoint(getContext());
        System.currentTimeMillis();
        String promptText = AppConfig.PROMPT_TEXT;
        if (shouldShowAppShareReward && RemoteConfigManager.getInstance().getCanRewardOnAppShare(getContext())) {
            promptText = AppConfig.PROMPT_TEXT;
        }
        // Read once and captured by the purchase click lambda, so the label and the purchase type
        // always agree.
        final boolean isTrialButton = AppUtils.isAutoCheckEnabled(getContext());
        // If any required prompt view is missing, nothing is shown or wired and no dialog event is
        // logged.
        if (purchasePromptLayout != null && purchaseHint != null && watchAdButton != null && purchaseButton != null) {

            // The title and subtitle are always hidden here, whatever text is passed in.
            if (null != purchasePromptTitle) {
                purchasePromptTitle.setVisibility(View.GONE);
            }
            purchaseHint.setText(isTrialButton ? getString(R.string.free_trial) : getString(R.string.purchase));
            if (null != purchasePromptSubtitle) {
                purchasePromptSubtitle.setVisibility(View.GONE);
            }

            // The watch-ad option appears only when the caller passes true, which the custom link
            // takes from remote config.
            if (isWatchAdVisible) {
                watchAdButton.setVisibility(View.VISIBLE);
            } else {
                watchAdButton.setVisibility(View.GONE);
            }

            purchaseButton.setOnClickListener(view -> onPurchaseClicked(purchaseIdentifier, isTrialButton, actionString, view));
            watchAdButton.setOnClickListener(view -> onWatchAdClicked(rewardCallback, view));

            if (null != closeButton) {
                closeButton.setOnClickListener(view -> onCancelClicked(rewardCallback, view));
            }

            // Tapping outside the buttons, on the container, counts as a cancel.
            purchasePromptLayout.setOnClickListener(view -> onPromptCloseClicked(rewardCallback, view));

            Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_slow);

            // The prompt is made visible before the slide-up animation starts, so the animation
            // plays on a visible view.
            purchasePromptLayout.setVisibility(View.VISIBLE);
            purchasePromptLayout.startAnimation(slideUpAnimation);

            AppUtils.logPurchaseDialogEvent(getContext(), actionString, false);
        }

    }

    /**
     * Sets up and binds views in the custom value dialog and displays the appropriate group.
     */
    private final class CustomInputDialogListener implements DialogInterface.OnShowListener {

        private boolean isResolution;

        public CustomInputDialogListener(boolean isResolution) {
            this.isResolution = isResolution;
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;

            // This is the button created with a null listener in showCustomDialog.
            View btnOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Group groupResolution = alertDialog.findViewById(R.id.customResolutionGroup);
            Group groupFPS = alertDialog.findViewById(R.id.customFPSGroup);
            // Only one input group is visible: width, height and the lock for resolution, or a
            // single field for FPS.
            if (isResolution) {
                //show resolution group
                groupResolution.setVisibility(View.VISIBLE);
                groupFPS.setVisibility(View.GONE);
            } else {
                //show fps group
                groupFPS.setVisibility(View.VISIBLE);
                groupResolution.setVisibility(View.GONE);
            }

            // This variable holds the width field in resolution mode and the FPS field otherwise,
            // so later code reads the FPS value as the "width".
            final EditText widthField = (EditText) alertDialog.findViewById(isResolution ? R.id.customWidthField : R.id.editText);
            final EditText heightField = (EditText) alertDialog.findViewById(R.id.customHeightField);
            TextView hintText = (TextView) alertDialog.findViewById(com.bumptech.glide.R.id.title);
            TextView customValueWarning = (TextView) alertDialog.findViewById(R.id.customValueWraning);
            ConstraintLayout aspectRatioGroup = (ConstraintLayout) alertDialog.findViewById(R.id.aspect_ratio_layout);
            // Stored in the outer field so that the watcher, the focus listeners,
            // ConfirmClickListener and addCustomItem can all read the lock state.
            aspectRatioCheckBox = (CheckBox) alertDialog.findViewById(R.id.aspect_ratio_checkbox);

            // Checked before its change listener is attached, so opening the dialog does not run
            // AspectRatioCheckListener.
            aspectRatioCheckBox.setChecked(true);
            aspectRatioGroup.setOnClickListener(new ToggleCheckClickListener());
            aspectRatioCheckBox.setOnCheckedChangeListener(new AspectRatioCheckListener(widthField, heightField));

            /*
             * Prefill with the original resolution unless batch processing.
             * */
            heightField.setText(!isBatchProcess && isResolution ? originalResolution.getHeight() : "");
            widthField.setText(!isBatchProcess && isResolution ? originalResolution.getWidth() : "");

            // Each focus listener moves the shared watcher onto its own field and points the write
            // target at the other field.
            heightField.setOnFocusChangeListener(new HeightFocusListener(widthField, heightField));

            widthField.setOnFocusChangeListener(new WidthFocusListener(this, heightField, widthField));

            hintText.setText(isResolution ?
                    getContext().getText(R.string.add_custom_resolution) :
                    getContext().getText(R.string.add_custom_fps));

            try {
                // Focusing the width field runs WidthFocusListener, which attaches the watcher in
                // resolution mode.
                widthField.requestFocus();
            } catch (SecurityException ignored) {

            }

            // Replacing the button's click handler means the dialog closes only when
            // ConfirmClickListener dismisses it after a valid entry.
            btnOk.setOnClickListener(new ConfirmClickListener(this, widthField, heightField, dialog));


        }
    }

    /**
     * Sets up and populates the RecyclerView adapter with the current item list.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter takes the operation type and radio-button mode at construction, so these are
        // fixed for the life of the recycler.
        adapter = new BottomListAdapter(requireContext(), type, radioButton);

        adapter.setUseResolutionText(originalName);
        adapter.setUseFormattedName(showTitleAndLanguage);
        adapter.setDividerVisible(divider);
        // Routes the adapter's selection events back to this fragment's MediaListListener methods.
        adapter.setSelectionCallback(this);
        adapter.setSelectedIndex(defaultIndex);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no argument list, the adapter starts empty and the delete controls stay hidden.
        if (items != null) {
            adapter.addItems(items);
            if (showDeleteButton) {
                setupDeleteControls();
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Scales one side by the original aspect ratio. When isHeightField is true, the entered value
     * is treated as a width and a height is returned; when false, the reverse. Any parse failure,
     * including empty text, or a zero original side returns an empty string.
     */
    private String calcValue(String enteredValue, boolean isHeightField) {
        try {
            int value = Integer.parseInt(enteredValue);
            int otherOriginalValue = isHeightField ?
                    Integer.parseInt(originalResolution.getHeight()) :
                    Integer.parseInt(originalResolution.getWidth());
            int originalValue = isHeightField ?
                    Integer.parseInt(originalResolution.getWidth()) :
                    Integer.parseInt(originalResolution.getHeight());
            // Integer division truncates first. With an original of 1920x1080, a height of 721
            // gives 721*1920/1080 = 1281.
            int calculatedValue = value * otherOriginalValue / originalValue;

            // round down to an even value
            calculatedValue = calculatedValue & ~1;
            return String.valueOf(calculatedValue);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the delete controls and wires click listeners on the checkbox and its label.
     */
    private void setupDeleteControls() {
        // Runs only when setupRecycler had a non-null item list and delete controls were
        // requested.
        bottomGroup.setVisibility(View.VISIBLE);

        // CompoundButton runs its click listener after the toggle, so deleteStatus already holds
        // the new state here.
        deleteCheckBox.setOnClickListener(v -> {
            if (deleteStatus) {
                adapter.deselectAll(true);
            }

        });

        // Restored before the change listener is attached, so this does not call setDeleteMode
        // during setup.
        if (deleteStatus) {
            deleteCheckBox.setChecked(true);
        }

        // Every later change of the checkbox switches delete mode and updates the controller.
        deleteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> setDeleteMode(isChecked));

        // Tapping the label flips the checkbox. When that enters delete mode, the current
        // selection is cleared.
        heightField.setOnClickListener(v -> {
            deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
            setDeleteMode(deleteCheckBox.isChecked());
            if (deleteStatus) {
                adapter.deselectAll(true);
            }
        });
    }

    /**
     * Later checks override earlier ones. For resolution, "8001" yields the too-high message
     * before the odd check, "1081" yields the even-value message, and "12345" keeps the generic
     * invalid message. For FPS, only the invalid or already-added message can result.
     */
    private String getErrorMessage(boolean isResolution, String enteredValue) {
        String errorMsg = getResources().getString(isResolution ? R.string.invalid_resolution : R.string.invalid_fps);
        if (isAlreadyAdded(enteredValue)) {
            errorMsg = getResources().getString(R.string.already_added);
        }
        if (enteredValue.matches("^\\d{1,4}$")) {
            int value = Integer.parseInt(enteredValue);
            if (isResolution && value > 8000) {
                errorMsg = getResources().getString(R.string.too_high_res);

            } else if (isResolution && value % 2 != 0) {
                errorMsg = getResources().getString(R.string.enter_even_value);
            }
        }
        return errorMsg;
    }

    /**
     * Opens the custom value dialog for subscribed or rewarded users; otherwise shows the purchase prompt.
     */
    private class CustomValueClickListener implements View.OnClickListener {
        boolean isResolution;

        public CustomValueClickListener(boolean isResolution) {
            this.isResolution = isResolution;
        }

        @Override
        public void onClick(View view) {
            // Subscribed or rewarded users go straight to the dialog, limited by the one-second
            // rewardGranted lock.
            if (isSubscribed() || isRewarded) {
                if (!rewardGranted) {
                    rewardGranted = true;
                    enableCustomAfterDelay();
                    showCustomDialog(isResolution);
                }
            } else {
                // The watch-ad option depends on remote config, a share reward may apply, and
                // "custom_resolution" or "custom_fps" identifies what is being bought.
                showPurchasePrompt(RemoteConfigManager.getInstance().getCanRewardedFeature(getContext()), false, true, getResources().getString(R.string.premium_adding_custom_value_msg), "", isResolution ? "custom_resolution" : "custom_fps", new RewardCallback() {
                    @Override
                    public void onWatchAd() {
                        // The unlock is queued on the ad manager before the ad is requested.
                        adManager.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                // Set first, so later taps skip the purchase prompt even if the
                                // lock below blocks this dialog.
                                isRewarded = true;
                                if (!rewardGranted) {
                                    rewardGranted = true;
                                    if (proText != null) {
                                        proText.setVisibility(View.GONE);
                                    }
                                    enableCustomAfterDelay();
                                    showCustomDialog(isResolution);
                                    // Tells the host that the custom option is now unlocked.
                                    if (resultListener != null) {
                                        resultListener.onConfirm();
                                    }
                                }
                            }
                        });
                        // requireContext throws when the fragment is not attached, so the ad is
                        // only requested while the fragment is attached and its state is not
                        // saved.
                        if (isAdded() && !isStateSaved() && !isRemoving() && !isDetached()) {
                            adManager.loadRewardedAd(requireContext());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

        }
    }

    /**
     * Reads and validates the custom width/height fields when the user taps OK, then either
     * adds the result to the list as a custom resolution/FPS item or shows field-level errors.
     * Dismisses the custom value dialog on success.
     */
    private final class ConfirmClickListener implements View.OnClickListener {

        private final CustomInputDialogListener inputListener;
        private final EditText widthField;
        private final EditText heightField;
        private final DialogInterface dialog;

        ConfirmClickListener(CustomInputDialogListener inputListener, EditText widthField, EditText heightField, DialogInterface dialog) {
            this.inputListener = inputListener;
            this.widthField = widthField;
            this.heightField = heightField;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Values are trimmed, so a field holding only spaces counts as empty.
            String enteredWidthValue = widthField.getText().toString().trim();
            String enteredHeightValue = heightField.getText().toString().trim();
            // The first failing check sets an error on its field and moves focus there; only a
            // fully valid entry is added and dismisses the dialog.
            try {
                // With the lock on, one side may be blank because it is derived or marked
                // automatic. With the lock off, both sides are required.
                if (inputListener.isResolution && TextUtils.isEmpty(enteredWidthValue) && TextUtils.isEmpty(enteredHeightValue)) {
                    widthField.setError(getResources().getString(R.string.custom_value_empty));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution && !aspectRatioCheckBox.isChecked() && TextUtils.isEmpty(enteredWidthValue)) {
                    widthField.setError(getResources().getString(R.string.custom_value_empty));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution && !aspectRatioCheckBox.isChecked() && TextUtils.isEmpty(enteredHeightValue)) {
                    heightField.setError(getResources().getString(R.string.custom_value_empty));
                    this.heightField.requestFocus();
                } else if (!inputListener.isResolution && TextUtils.isEmpty(enteredWidthValue)) {
                    widthField.setError(getResources().getString(R.string.custom_value_empty));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution && isResolutionAdded(enteredWidthValue, enteredHeightValue)) {
                    widthField.setError(getContext().getResources().getString(R.string.resolution_exist));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution && !isValidFps(enteredWidthValue)) {
                    widthField.setError(getErrorMessage(inputListener.isResolution, enteredWidthValue));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution && !isValidFps(enteredHeightValue)) {
                    heightField.setError(getErrorMessage(inputListener.isResolution, enteredHeightValue));
                    this.heightField.requestFocus();
                } else if (!inputListener.isResolution && !isValidCustomValue(enteredWidthValue)) {
                    widthField.setError(getErrorMessage(inputListener.isResolution, enteredWidthValue));
                    this.widthField.requestFocus();
                } else if (inputListener.isResolution) {
                    // The third value is the smaller side, or empty when either side does not
                    // parse. The lock state goes in as resolutionMode.
                    addCustomItem(new StreamInfo(new Resolution2(enteredWidthValue, enteredHeightValue, minValueOf(enteredWidthValue, enteredHeightValue), resolutionMode), "", false));
                    dialog.dismiss();
                } else {
                    // An FPS entry is built from the single field's text alone.
                    addCustomItem(new StreamInfo(enteredWidthValue, "", false));
                    dialog.dismiss();
                }
            } catch (SecurityException ignored) {

            }


        }

    }

    /**
     * When the height field gains focus, it becomes the typed side, the width field becomes the
     * mirror target, and widthFocused is false.
     */
    private final class HeightFocusListener implements View.OnFocusChangeListener {
        private final EditText widthField;
        private final EditText heightField;

        HeightFocusListener(EditText widthField, EditText heightField) {
            this.widthField = widthField;
            this.heightField = heightField;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                BottomListDialog.this.widthField = this.widthField;
                heightEditField = this.heightField;
                widthFocused = false;
                // The watcher is moved off the width field first, so only the height field mirrors
                // its text.
                this.widthField.removeTextChangedListener(textWatcher);
                this.heightField.addTextChangedListener(textWatcher);
                heightField.setHint(getContext().getResources().getString(R.string.height));
                // In batch mode with the lock on, the other side is left empty and hinted as
                // automatic, since it is filled as -1 on confirm.
                if (isBatchProcess && aspectRatioCheckBox != null && aspectRatioCheckBox.isChecked()) {
                    widthField.setText("");
                    widthField.setHint(getContext().getResources().getString(R.string.auto));
                }


            }


        }
    }

    /**
     * The mirror image of HeightFocusListener: the width field becomes the typed side and the
     * height field the target.
     */
    private final class WidthFocusListener implements View.OnFocusChangeListener {

        private final EditText heightField;
        private final EditText widthField;
        private final CustomInputDialogListener inputListener;

        WidthFocusListener(CustomInputDialogListener inputListener, EditText heightField, EditText widthField) {
            this.inputListener = inputListener;
            this.heightField = heightField;
            this.widthField = widthField;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                // FPS mode has no paired field, so the single field never gets the watcher.
                if (inputListener.isResolution) {
                    BottomListDialog.this.widthField = heightField;
                    heightEditField = widthField;
                    widthFocused = true;
                    this.heightField.removeTextChangedListener(textWatcher);
                    this.widthField.addTextChangedListener(textWatcher);
                    widthField.setHint(getContext().getResources().getString(R.string.width));
                    if (isBatchProcess && aspectRatioCheckBox != null && aspectRatioCheckBox.isChecked()) {
                        heightField.setText("");
                        heightField.setHint(getContext().getResources().getString(R.string.auto));
                    }
                }


            }

        }
    }

    /**
     * Lets a tap anywhere on the aspect-ratio row toggle the checkbox.
     */
    private final class ToggleCheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            aspectRatioCheckBox.setChecked(!aspectRatioCheckBox.isChecked());
        }
    }

    private final class AspectRatioCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final EditText widthField;
        private final EditText heightField;

        AspectRatioCheckListener(EditText widthField, EditText heightField) {
            this.widthField = widthField;
            this.heightField = heightField;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Keeps resolutionMode equal to the lock state for the next Resolution2 that is built.
            resolutionMode = isChecked;
            String enteredWidthValue = this.widthField.getText().toString().trim();
            String enteredHeightValue = this.heightField.getText().toString().trim();
            // In batch mode with the lock on, the field without focus shows the automatic hint and
            // the focused one its normal label.
            if (isChecked && isBatchProcess) {
                heightField.setHint(this.heightField.isFocused() ? getContext().getResources().getString(R.string.height) : getContext().getResources().getString(R.string.auto));
                widthField.setHint(this.widthField.isFocused() ? getContext().getResources().getString(R.string.width) : getContext().getResources().getString(R.string.auto));

            } else {
                heightField.setHint(getContext().getResources().getString(R.string.height));
                widthField.setHint(getContext().getResources().getString(R.string.width));
            }
            // Locking with at least one side filled derives the other side from the original
            // ratio.
            if (isChecked && (!TextUtils.isEmpty(enteredWidthValue) || !TextUtils.isEmpty(enteredHeightValue))) {
                // Only a height is present, so the width is computed from it; with an original of
                // 1920x1080, height 720 gives width 1280.
                if (TextUtils.isEmpty(enteredWidthValue) && !TextUtils.isEmpty(enteredHeightValue)) {
                    this.widthField.removeTextChangedListener(textWatcher);
                    this.widthField.clearFocus();
                    this.widthField.setText(calcValue(enteredHeightValue, false));
                } else {
                    // Otherwise the width wins and the height is recomputed, so width "1280" with
                    // height "500" becomes 1280x720.
                    this.heightField.removeTextChangedListener(textWatcher);
                    // The watcher is removed and focus cleared before writing, so the computed
                    // value is not mirrored back.
                    this.heightField.clearFocus();
                    this.heightField.setText(calcValue(enteredWidthValue, true));
                }
            }
        }


    }

    /**
     * Adds a user-defined custom item as the first entry in the list and toggles it.
     *
     * @param item the newly created stream info item to prepend.
     */
    private void addCustomItem(StreamInfo item) {

        // if the user wants to keep aspect ratio in batch mode, the missing side is marked as -1
        if (requestForResolution && isBatchProcess && aspectRatioCheckBox.isChecked()) {
            // Only the first empty side is marked -1, and width is checked first.
            if (TextUtils.isEmpty(item.getResolution().getWidth())) {
                item.getResolution().setWidth("-1");
            } else if (TextUtils.isEmpty(item.getResolution().getHeight())) {
                item.getResolution().setHeight("-1");
            }
        }

        // The item is inserted into the adapter's list at index 0 and toggled there. An empty list
        // has no adapter yet, so the recycler is set up first.
        if (adapter == null) {
            notItemText.setVisibility(View.GONE);
            setupRecycler();
        }
        // The item is inserted at index 0 of the adapter's own list, so it appears first and is
        // toggled there.
        adapter.getItems().add(0, item);
        adapter.notifyDataSetChanged();
        adapter.toggleItem(0);
    }


    /**
     * Returns the smaller side as text, for example "720" for 1280 and 720, or an empty string
     * when either side does not parse.
     */
    private String minValueOf(String enteredWidthValue, String enteredHeightValue) {

        try {
            int width = Integer.parseInt(enteredWidthValue);
            int height = Integer.parseInt(enteredHeightValue);
            int min = Math.min(width, height);
            return String.valueOf(min);
        } catch (Exception e) {

            return "";
        }
    }

    /**
     * Reads dialog arguments into instance fields: selection mode, deletion settings, title, list options, etc.
     *
     * @param args the bundle passed as arguments to this fragment.
     */
    private void readArguments(Bundle args) {
        // "ismultiple" controls dismiss-on-select and defaults to true; "multiple" below controls
        // the selection mode and defaults to false.
        multiple = args.getBoolean("ismultiple", true);
        showDeleteButton = args.getBoolean("deletebutton", false);
        deleteStatus = args.getBoolean("deletestatus", false);
        endLine = args.getBoolean("endline", false);
        originalName = args.getBoolean("originalname", true);
        showTitleAndLanguage = args.getBoolean("showTitleAndLanguage", false);
        divider = args.getBoolean("divider", true);
        radioButton = args.getBoolean("radiobutton", false);
        type = args.getString("type", "");
        deleteText = args.getString("deletetext");
        title = args.getString("title");
        defaultIndex = args.getInt("default", -1);
        multipleSelection = args.getBoolean("multiple", false);
        // Missing data gives null, and setupViews then shows the empty message.
        items = (ArrayList<StreamInfo>) args.getSerializable("data");
        showWarningMessage = args.getBoolean("showWarningMessage", false);
        warningText = args.getString("warningMessage", "");
        canAddCustomValue = args.getBoolean("canAddCustomValue", false);
        requestForResolution = args.getBoolean("requestForResolution", false);

        // A missing message keeps the default text instead of replacing it with null.
        if (args.getString("emptymessage") != null)
            emptyMessage = args.getString("emptymessage");
        customEvent = args.getBoolean("custom_event", false);
        customEventTitle = args.getString("custom_event_title", customEventTitle);
        customEventIcon = args.getInt("custom_event_icon", 0);

        // May be null when the argument is absent; calcValue then returns empty text.
        originalResolution = (Resolution2) args.getSerializable("original_resolution");
        // Defaults to false when the argument is absent.
        isBatchProcess = args.getBoolean("is_batch_process");
        isRewarded = args.getBoolean("is_rewarded_for_custom_option", false);
    }

    /**
     * Registers a callback to receive item-click events.
     *
     * @param listener callback to invoke on item interaction.
     */
    public void setItemClickListener(StreamOperations.ItemSelectionListener listener) {
        itemClickListener = listener;
    }

    /**
     * Passes an item to the adapter to refresh it.
     *
     * @param item the stream info item to refresh.
     */
    public void insertItem(StreamInfo item) {
        // Ignored until the recycler has been built.
        if (adapter != null) {
            adapter.refreshItem(item);
        }
    }

    /**
     * Registers a callback to handle custom action-button clicks.
     *
     * @param listener callback to invoke when the custom event button is clicked.
     */
    public void setCustomEventListener(StreamOperations.ActionCallback listener) {
        customEventListener = listener;
    }

    /**
     * Registers a callback invoked after a rewarded ad unlocks the custom value option.
     *
     * @param callback the listener to notify.
     */
    public void setResultListener(StreamOperations.DoneCallback callback) {
        resultListener = callback;
    }

    /**
     * Connects the dialog to a controller that handles item-selection logic and state transitions.
     *
     * @param controller the controller to connect to this dialog.
     */
    public void setController(StreamOperations controller) {
        this.controller = controller;
    }


    /**
     * Asks the controller whether the item at {@code index} may be selected;
     * a result of 1 (in multiple mode) or -1 selects only that item.
     */
    @Override
    public boolean canInsert(ArrayList<StreamInfo> items, int index) {
        // Without a controller, the result stays 0 and the request is refused.
        int result = 0;
        if (controller != null) {
            // In single-selection mode the controller counts over the whole list; otherwise it
            // counts for the clicked item's selection type.
            if (!multipleSelection) {
                result = controller.countStreams(adapter.getItems());
            } else {
                result = controller.getStreamCount(adapter.getItems().get(index).getSelectionType());

            }
        }
        // For example, -1 always narrows the selection to this row, while 1 narrows it only in
        // dismiss-on-select mode. Any nonzero result allows the insert.
        if ((result == 1 && multiple) || result == -1) {
            adapter.selectOnly(index);
        }

        return result != 0;
    }


    /**
     * Shows a message in the toast view and hides it again after ten seconds.
     *
     * @param message the message to show.
     */
    public void showToast(String message) {
        // A repeat call replaces the text and restarts the ten-second timer.
        toastView.setText(message);
        if (toastView.getVisibility() != View.VISIBLE) {
            toastView.setVisibility(View.VISIBLE);
        }
        if (toastHandler == null) {
            toastHandler = new Handler();
        }
        if (hideToastRunnable == null) {
            hideToastRunnable = new Runnable() {
                @Override
                public void run() {
                    toastView.setVisibility(View.GONE);
                }
            };
        }
        // Cancels the pending hide, so the message stays visible for a full ten seconds after the
        // latest call.
        toastHandler.removeCallbacks(hideToastRunnable);
        toastHandler.postDelayed(hideToastRunnable, 10 * 1000);
    }

    @Override
    public void onDataSetChanged() {
        // The selection is sent to the controller before the possible dismiss, so the choice is
        // delivered even when the sheet closes.
        syncDeleteCheck();
        applySelection();
        dismissIfMultiple();
        adapter.notifyDataSetChanged();
    }

    /**
     * Syncs the delete checkbox with the current selection when delete controls are shown:
     * checks it and clears the selection when nothing is selected, otherwise unchecks it.
     */
    private void syncDeleteCheck() {
        if (!showDeleteButton) {
            return;
        }
        if (adapter.getSelectedCount() == 0) {
            deleteCheckBox.setChecked(true);
            adapter.selectOnly(-1);
        } else {
            deleteCheckBox.setChecked(false);
        }
    }

    /**
     * Dismisses the dialog when running in multiple mode.
     */
    private void dismissIfMultiple() {
        if (multiple) {
            dismiss();
        }
    }

    /**
     * Forwards the selection to the operation controller.
     * In multi-select mode the first checked item is handed off, otherwise all items are passed.
     */
    private void applySelection() {
        if (controller == null || adapter == null) {
            return;
        }
        if (multipleSelection) {
            for (StreamInfo info : adapter.getItems()) {
                if (info.isChecked()) {
                    // Only the selection type of the first checked row is sent; if no row is
                    // checked, the controller is not called.
                    controller.setOperationType(info.getSelectionType());
                    break;
                }
            }
        } else {
            controller.setStreams(adapter.getItems());
        }
    }

    @Override
    public void onItemClicked(StreamInfo item) {
        if (itemClickListener != null) {
            // Fires on every row tap, separately from the selection checks in canInsert.
            itemClickListener.onItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_list_layout, container, false);
        // Must come before bindViews, which reads remote config with this context.
        context = getContext();
        bindViews(view);
        // setupViews uses the views bound just above and the fields set by readArguments.
        setupViews();
        if (endLine) {
            // The bottom line appears only when the "endline" argument is set.
            view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private View.OnClickListener dismissClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done only closes the sheet; the selection was already forwarded as it changed.
                dismiss();
            }
        };
    }

    /**
     * Wires up every view after inflation: button listeners, checkbox listeners, recycler setup,
     * and applies all visibility flags based on dialog arguments.
     */
    private void setupViews() {
        //set click listener on done button
        doneButton.setOnClickListener(dismissClickListener());

        //if there is a title, then set it
        if (title != null) {
            subtitleText.setText(title);
        }

        if (showWarningMessage) {
            warningMessage.setText(warningText);
            warningMessage.setVisibility(View.VISIBLE);
        }
        //if items are present, then set up recycler otherwise show the empty message
        if (items == null || items.size() == 0) {
            notItemText.setText(emptyMessage);
            notItemText.setVisibility(View.VISIBLE);
        } else {
            notItemText.setVisibility(View.GONE);
            setupRecycler();
        }

        //in multiple mode, remove done button
        if (multiple) {
            // This mode dismisses on selection, so a done button is not needed.
            doneButton.setVisibility(View.GONE);
        }

        //if delete button is enabled, then set other views
        if (showDeleteButton) {
            if (deleteStatus) {
                deleteCheckBox.setChecked(true);
            }
            if (deleteText != null) {
                heightField.setText(deleteText);
            }
            if (multipleSelection) {
                // In multi-selection mode the delete checkbox uses a tick-mark drawable.
                deleteCheckBox.setButtonDrawable(R.drawable.checkboxtickmarselector);
            }
        }

        if (canAddCustomValue) {
            customValueText.setVisibility(View.VISIBLE);
            customButtonDivider.setVisibility(View.VISIBLE);
            // The badge is hidden for subscribed or rewarded users; updatePurchaseVisibility and
            // onResume keep it current later.
            proText.setVisibility(isSubscribed() || isRewarded ? View.GONE : View.VISIBLE);
            // requestForResolution picks the resolution link; otherwise the link adds an FPS
            // value.
            setupCustomValueLink(requestForResolution);
        }

        if (customEvent) {
            customEventButton.setVisibility(View.VISIBLE);
            customEventPro.setVisibility(isSubscribed() || isRewarded ? View.GONE : View.VISIBLE);
            customEventButton.setText(customEventTitle);
            customEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customEventListener != null) {
                        // The custom event button reports its tap through the listener's onCancel.
                        customEventListener.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Called when the fragment is first being created. Retrieves the dialog
     * arguments and sets up the {@link RewardedAdManager}.
     *
     * @param savedInstanceState if the fragment is being re-created from a previous saved state,
     *                           this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Arguments are read before any view exists, so the fields are ready for onCreateView.
            readArguments(arguments);
        }

        adManager = new RewardedAdManager();
        // The ad manager gets the context and this fragment passed twice.
        adManager.attach(requireContext(), this, this);
        // Started here so the badge can follow user-type changes for the fragment's whole life.
        observeUserStatus();
    }

    /**
     * Detaches this fragment from the rewarded ad manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the attach made in onCreate.
        adManager.detach(this);
    }

    /**
     * Dismisses the custom value dialog if it is still showing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canAddCustomValue) {
            // Re-checked on every resume, so a subscription or reward gained while the sheet was
            // paused hides the badge.
            proText.setVisibility(!isSubscribed() && !isRewarded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scrolls the list to the checked item once the dialog is shown, when in multiple mode.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sheet's dialog already exists when the view is created, so its show listener can be
        // set here.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Guards against a show callback that arrives after the dialog has been released.
                if (getDialog() == null) return;
                if (multiple) scrollToSelected();
            }
        });
    }

}
