/*
 * Lets the user pick one of eight aspect ratios, configured through newInstance with the currently
 * selected ratio and whether the original-ratio option may be offered. onCreate obtains the event
 * bus and the tag resolver, and onCreateDialog then reads the arguments, builds the dialog and
 * binds sixteen image buttons, an icon and a check for each option. It hides the original option
 * when it is not allowed and marks the selected option's pair as active. A tap on either button of
 * an option dismisses the dialog and posts a RatioSelectedEvent tagged for this dialog on
 * AppEventBus.
 */
package app.ratio;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseDialog;
import events.AppEventBus;
import app.dialog.DialogTagResolver;

import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.video_isfresh27.R;

public class AspectRatioDialog extends BaseDialog implements View.OnClickListener {
    private static final String ARG_SELECT_RATIO = "ARG_SELECT_RATIO";
    private static final String ARG_CAN_KEEP_ORIGINAL_RATIO = "ARG_CAN_KEEP_ORIGINAL_RATIO";
    /**
     * Assigned in onCreate and null before it, so events can only be posted after onCreate has
     * run.
     */
    protected AppEventBus eventBus;
    protected DialogTagResolver navigator;
    private ImageButton ratio16x9Button;
    private ImageButton ratio1x1Button;
    private ImageButton ratio9x16Button;
    private ImageButton ratio4x3Button;
    private ImageButton ratio4x5Button;
    private ImageButton ratio2x1Button;
    private ImageButton ratio1x2Button;
    private ImageButton originalButton;
    private ImageButton check16x9Button;
    private ImageButton check1x1Button;
    private ImageButton check9x16Button;
    private ImageButton check4x3Button;
    private ImageButton check4x5Button;
    private ImageButton check2x1Button;
    private ImageButton check1x2Button;
    private ImageButton checkOriginalButton;

    private TextView originalHint;

    /**
     * Boxed and assigned in onCreateDialog; bindViews unboxes it, so bindViews must run after that
     * assignment or it throws NullPointerException.
     */
    private Boolean canKeepOriginal;

    /**
     * Only switches the selected option's pair to active images and never touches the others,
     * which keep whatever images the layout gives them.
     */
    private void updateRatioIcons(AspectRatio ratio) {
        switch (ratio) {
            case RATIO_16_9:
                ratio16x9Button.setImageResource(R.drawable.ic_ratio_icon_16_9_active);
                check16x9Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_1_1:
                ratio1x1Button.setImageResource(R.drawable.ic_ratio_icon_1_1_active);
                check1x1Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_1_2:
                ratio1x2Button.setImageResource(R.drawable.ic_ratio_icon_1_2_active);
                check1x2Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_2_1:
                ratio2x1Button.setImageResource(R.drawable.ic_ratio_icon_2_1_active);
                check2x1Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_4_3:
                ratio4x3Button.setImageResource(R.drawable.ic_ratio_icon_4_3_active);
                check4x3Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_4_5:
                ratio4x5Button.setImageResource(R.drawable.ic_ratio_icon_4_5_active);
                check4x5Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_9_16:
                ratio9x16Button.setImageResource(R.drawable.ic_ratio_icon_9_16_active);
                check9x16Button.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
            case RATIO_ORIGINAL:
                originalButton.setImageResource(R.drawable.ic_ratio_icon_original_active);
                checkOriginalButton.setImageResource(R.drawable.ic_ratio_icon_check_active);
                break;
        }
    }

    /**
     * Use this instead of the constructor, since onCreateDialog throws when no arguments are set.
     * The ratio is stored by its enum name, so valueOf must later find a constant with exactly
     * that name.
     */
    public static AspectRatioDialog newInstance(AspectRatio aspectRatio, boolean canKeepOriginal) {
        AspectRatioDialog dialog = new AspectRatioDialog();
        // The 4 is only an initial capacity; two entries are stored.
        Bundle bundle = new Bundle(4);
        bundle.putString(ARG_SELECT_RATIO, aspectRatio.name());
        bundle.putBoolean(ARG_CAN_KEEP_ORIGINAL_RATIO, canKeepOriginal);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The event carries the tag from navigator, so a receiver can tell this dialog's result apart
     * from other events, along with the chosen ratio.
     */
    private void applyRatio(AspectRatio ratio) {
        dismiss();
        eventBus.post(new RatioSelectedEvent(navigator.resolveTag(this), ratio));
    }

    /**
     * Both buttons of each option share this as their listener, which lets either one select the
     * option; all lookups assume the layout contains every id.
     */
    private void bindViews(Dialog dialog) {
        ratio16x9Button = dialog.findViewById(R.id.ib_16_9);
        ratio1x1Button = dialog.findViewById(R.id.ib_1_1);
        ratio9x16Button = dialog.findViewById(R.id.ib_9_16);
        ratio4x3Button = dialog.findViewById(R.id.ib_4_3);
        ratio4x5Button = dialog.findViewById(R.id.ib_4_5);
        ratio2x1Button = dialog.findViewById(R.id.ib_2_1);
        ratio1x2Button = dialog.findViewById(R.id.ib_1_2);
        originalButton = dialog.findViewById(R.id.ib_original);

        check16x9Button = dialog.findViewById(R.id.ib_check_16_9);
        check1x1Button = dialog.findViewById(R.id.ib_check_1_1);
        check9x16Button = dialog.findViewById(R.id.ib_check_9_16);
        check4x3Button = dialog.findViewById(R.id.ib_check_4_3);
        check4x5Button = dialog.findViewById(R.id.ib_check_4_5);
        check2x1Button = dialog.findViewById(R.id.ib_check_2_1);
        check1x2Button = dialog.findViewById(R.id.ib_check_1_2);
        checkOriginalButton = dialog.findViewById(R.id.ib_check_original);

        ratio16x9Button.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio4x5Button.setOnClickListener(this);
        ratio2x1Button.setOnClickListener(this);
        ratio1x2Button.setOnClickListener(this);
        originalButton.setOnClickListener(this);

        check16x9Button.setOnClickListener(this);
        check1x1Button.setOnClickListener(this);
        check9x16Button.setOnClickListener(this);
        check4x3Button.setOnClickListener(this);
        check4x5Button.setOnClickListener(this);
        check2x1Button.setOnClickListener(this);
        check1x2Button.setOnClickListener(this);
        checkOriginalButton.setOnClickListener(this);

        originalHint = dialog.findViewById(R.id.tv_hint_original);
        // GONE removes the original icon, its check and its hint from the layout entirely, so they
        // take no space.
        if (!canKeepOriginal) {
            originalButton.setVisibility(View.GONE);
            checkOriginalButton.setVisibility(View.GONE);
            originalHint.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        AspectRatio ratio;
        // Each option has two ids mapped to the same ratio, e.g. ib_check_4_3 and ib_4_3 both give
        // RATIO_4_3.
        switch (id) {
            case R.id.ib_16_9, R.id.ib_check_16_9 -> ratio = AspectRatio.RATIO_16_9;
            case R.id.ib_1_1, R.id.ib_check_1_1 -> ratio = AspectRatio.RATIO_1_1;
            case R.id.ib_9_16, R.id.ib_check_9_16 -> ratio = AspectRatio.RATIO_9_16;
            case R.id.ib_4_3, R.id.ib_check_4_3 -> ratio = AspectRatio.RATIO_4_3;
            case R.id.ib_4_5, R.id.ib_check_4_5 -> ratio = AspectRatio.RATIO_4_5;
            case R.id.ib_2_1, R.id.ib_check_2_1 -> ratio = AspectRatio.RATIO_2_1;
            case R.id.ib_1_2, R.id.ib_check_1_2 -> ratio = AspectRatio.RATIO_1_2;
            case R.id.ib_original, R.id.ib_check_original -> ratio = AspectRatio.RATIO_ORIGINAL;

            // Clicks from any other view leave the dialog open and post nothing.
            default -> {
                return;
            }
        }
        this.applyRatio(ratio);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = AppEventBus.getInstance();
        // requireActivity throws if the dialog is not attached; the resolver works on the
        // activity's support fragment manager.
        this.navigator = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }

        // getBoolean returns false when the key is absent, which hides the original option.
        canKeepOriginal = getArguments().getBoolean(ARG_CAN_KEEP_ORIGINAL_RATIO);

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_dialog_aspect_ratio);
        // getWindow can return null, in which case the default background and size are kept.
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the layout's own background show; width
            // fills the screen and height wraps the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.

        }
        // Views must be bound before the icons can be updated.
        bindViews(dialog);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the key is missing.
        updateRatioIcons(AspectRatio.valueOf(getArguments().getString(ARG_SELECT_RATIO)));
        return dialog;
    }

}
