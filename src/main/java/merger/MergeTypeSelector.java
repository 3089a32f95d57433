/*
 * Inflates the merge-type chooser and turns clicks into MergeDialogCallback calls on every
 * registered listener. Each choice has both a row layout and a radio button bound to the same
 * Event, so tapping either one delivers the same callback. The close button maps to onClose.
 * updateSelection sets the radio state from code by clearing all three radios and checking the one
 * for the given type. Listener registration is inherited from ListenerContainer, which the
 * presenter uses from onStart and onStop.
 */
package merger;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.draranor.audio_video_manager.module.newVideoMergerModule.common.Event;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.video_isfresh27.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.base.ListenerContainer;

public class MergeTypeSelector extends ListenerContainer<MergeDialogCallback> {
    LinearLayout sideBySideLayout;
    LinearLayout topBottomLayout;
    LinearLayout sequentialLayout;
    RadioButton sideBySideRadio;
    RadioButton sequentialRadio;
    RadioButton topDownRadio;
    Button closeButton;

    public MergeTypeSelector(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Inflated without attaching to the parent, which only supplies layout parameters and may
        // be null.
        setRootView(inflater.inflate(R.layout.merge_type_selector, parent, false));

        sideBySideLayout = (LinearLayout) findViewById(R.id.sideBySide);
        topBottomLayout = (LinearLayout) findViewById(R.id.topBottom);
        sequentialLayout = (LinearLayout) findViewById(R.id.sequentially);
        sideBySideRadio = (RadioButton) findViewById(R.id.radioSideBySide);
        sequentialRadio = (RadioButton) findViewById(R.id.radioSequential);
        topDownRadio = (RadioButton) findViewById(R.id.radioTopDown);
        closeButton = (Button) findViewById(R.id.closeBtn);
        // These locals shadow the fields but refer to the same views, and the three Event values
        // are reused below for the matching rows.
        RadioButton sideBySideRadio = this.sideBySideRadio;
        Event event = Event.MERGE_SIDE__BY_SIDE;
        bindClick(sideBySideRadio, event);
        RadioButton topDownRadio = this.topDownRadio;
        Event event2 = Event.MERGE_TOP_BOTTOM;
        bindClick(topDownRadio, event2);
        RadioButton sequentialRadio = this.sequentialRadio;
        Event event3 = Event.MERGE_SEQUENTIALLY;
        bindClick(sequentialRadio, event3);
        bindClick(sideBySideLayout, event);
        bindClick(topBottomLayout, event2);
        bindClick(sequentialLayout, event3);
        bindClick(closeButton, Event.CLOSE_BTN);
    }

    /**
     * A static bridge that the anonymous click listener calls with its outer instance.
     */
    static void forwardEvent(MergeTypeSelector toolSelector, Event event) {
        toolSelector.notifyListeners(event);
    }

    private void notifyListeners(Event event) {
        // Each registered listener receives the callback; any Event outside these four cases does
        // nothing.
        for (MergeDialogCallback callback : getListeners()) {
            switch (event) {
                case MERGE_TOP_BOTTOM:
                    callback.onTopBottomSelected();
                    break;
                case MERGE_SEQUENTIALLY:
                    callback.onSequentialSelected();
                    break;
                case MERGE_SIDE__BY_SIDE:
                    callback.onSideBySideSelected();
                    break;
                case CLOSE_BTN:
                    callback.onClose();
                    break;
            }
        }
    }

    /**
     * The captured event parameter is effectively final, which the anonymous class requires.
     */
    private void bindClick(View view, Event event) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MergeTypeSelector.forwardEvent(MergeTypeSelector.this, event);
            }
        });
    }

    public void updateSelection(MergeType mergeType) {
        Log.d("UpdateSelection", "updateSelection: " + mergeType);
        // A null type is logged, and the current checks are left as they are.
        if (mergeType == null) return;
        // Clearing all three first leaves at most one radio checked after this call.
        sideBySideRadio.setChecked(false);
        topDownRadio.setChecked(false);
        sequentialRadio.setChecked(false);
        RadioButton radioToCheck = null;
        switch (mergeType) {
            case SEQUENTIAL:
                radioToCheck = sequentialRadio;
                break;
            case TOP_BOTTOM:
                radioToCheck = topDownRadio;
                break;
            case SIDE_BY_SIDE:
                radioToCheck = sideBySideRadio;
                break;
        }
        // A MergeType without a matching case leaves all three radios unchecked.
        if (radioToCheck == null) return;
        radioToCheck.setChecked(true);
    }
}
