/*
 * Builds a dialog listing file formats and reports the one the user taps. The formats either come
 * from the arguments or are generated from the supported merging extensions. onCreate obtains the
 * event bus and the tag resolver. onCreateDialog reads the preselected extension before binding
 * views, so createItems can mark that entry. A tap goes through onFormatClicked, which records the
 * choice, and notifySelection then dismisses the dialog and posts the event with the item's locked
 * state.
 */
package ui.format;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import events.AppEventBus;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaSource;
import com.draranor.video_isfresh27.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.FormatListAdapter;
import app.util.AppUtils;
import app.dialog.DialogTagResolver;
import base.BaseDialog;

/**
 * Lists formats and posts the chosen one on the AppEventBus as a FormatSelection tagged with this
 * dialog's sender id.
 */
public class FormatDialogFragment extends BaseDialog implements FormatListAdapter.FormatClickListener {
    private RecyclerView listView;
    private FormatListAdapter adapter;
    private TextView titleView;
    private TextView subtitleView;

    protected AppEventBus eventBus;
    protected DialogTagResolver navigator;

    private String selectedFormat;
    private List<MediaSource> items;
    private MediaSource selectedItem;

    /**
     * createItems looks up each extension lower-cased in this list; only matching entries count as
     * free.
     */
    ArrayList<String> freeExtensions = new ArrayList<>(
            Arrays.asList(FileFormat.getFreeMerginExtension()));

    private void bindViews(Dialog dialog) {
        listView = dialog.findViewById(R.id.lv_items);
        titleView = dialog.findViewById(R.id.tv_title);
        subtitleView = dialog.findViewById(R.id.tv_subtitle);

        adapter = new FormatListAdapter(requireContext(), this);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        listView.setAdapter(adapter);

        items = (List<MediaSource>) getArguments().getSerializable("ARG_ITEMS");
        if (items == null) {
            // A null items argument falls back to entries generated from the supported merging
            // extensions.
            items = createItems();
        }
        // The rewarded flag is passed to the adapter with the items, and it is false when the
        // argument is absent.
        adapter.setItems(
                items,
                getArguments().getBoolean("ARG_REWARDED_FOR_FORMAT")
        );
        // When title or subtitle arguments are null, the layout's own text is kept.
        if (getArguments().getString("ARG_TITLE") != null) {
            titleView.setText(getArguments().getString("ARG_TITLE"));
        }
        if (getArguments().getString("ARG_SUBTITLE") != null) {
            subtitleView.setText(getArguments().getString("ARG_SUBTITLE"));
        }
    }

    /**
     *
     * @param title Title of the dialog
     * @param subTitle Subtitle of the dialog
     * @param selectedFormat Pre selected format's extension if any
     * @param items List of formats
     * @param rewardedForFormat Passed to the adapter together with the items
     */

    public static FormatDialogFragment newInstance(
            String title,
            String subTitle,
            String selectedFormat,
            List<MediaSource> items,
            boolean rewardedForFormat
    ) {
        FormatDialogFragment fragment = new FormatDialogFragment();
        Bundle args = new Bundle(4);
        args.putString("ARG_SELECTED_ITEM", selectedFormat);
        args.putString("ARG_TITLE", title);
        args.putString("ARG_SUBTITLE", subTitle);
        args.putSerializable("ARG_ITEMS", (Serializable) items);
        args.putBoolean("ARG_REWARDED_FOR_FORMAT", rewardedForFormat);
        fragment.setArguments(args);
        return fragment;
    }

    private void notifySelection(boolean isLocked) {
        // dismiss is requested before posting, so subscribers receive the event while the dialog
        // is already closing.
        dismiss();
        eventBus.post(
                new FormatSelection(navigator.resolve(FormatDialogFragment.this), selectedFormat, selectedItem, isLocked));
    }

    /**
     * Create a list of supported merging formats, marking the pre selected one and locking every
     * extension not present in freeExtensions when ads can be shown
     *
     * @return List of supported formats
     */
    private List<MediaSource> createItems() {
        List<MediaSource> list = new ArrayList<>();
        for (String format : FileFormat.getSupportedMergingExtension()) {
            // The path holds the upper-cased extension, and onFormatClicked later copies it into
            // selectedFormat. For example, "mkv" becomes path "MKV".
            MediaSource mediaSource = new MediaSource(format.toUpperCase(), null);

            // The match ignores case, so a preselected "mkv" still marks "MKV". A null
            // selectedFormat matches nothing.
            if (format.equalsIgnoreCase(selectedFormat)) {
                mediaSource.setSelected(true);
            }

            // An item is locked only when both conditions hold: its extension is not free and ads
            // can be shown. When ads are unavailable, every format stays open.
            if (!freeExtensions.contains(format.toLowerCase())
                    && AppUtils.canShowAds(getActivity())) {
                mediaSource.setLocked(true);
            }
            list.add(mediaSource);
        }

        return list;
    }

    @Override
    public void onFormatClicked(MediaSource mediaSource) {
        // Replaces the preselected value with the clicked item's path, which the event carries as
        // its label.
        selectedFormat = mediaSource.getPath();
        selectedItem = mediaSource;
        // Locked items are still reported, and the locked flag travels in the event for the
        // receiver to act on.
        notifySelection(selectedItem.isLocked());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = AppEventBus.getInstance();
        navigator = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // bindViews reads the arguments without its own null check, so this guard covers it.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        // Read before bindViews, because createItems may compare against it.
        selectedFormat = getArguments().getString("ARG_SELECTED_ITEM");
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_dialog_format);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bindViews(dialog);
        return dialog;
    }
}
