/*
 * Shows a bottom sheet for picking a start or end time as hours, minutes, seconds and
 * milliseconds. The arguments carry both bounds, which bound is being edited, an upper time limit
 * and a playback state, and the pickers are seeded from the edited bound. Done rebuilds a
 * millisecond total and checks it against the limit and the other bound. It then either shows a
 * toast and stays open, or reports the total to the listener and dismisses. onDestroyView always
 * hands the saved playback state back to the same listener.
 */
package app.clip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.video_isfresh27.R;

import java.util.concurrent.TimeUnit;

public class TrimTimeDialog extends BottomSheetDialogFragment {
    /**
     * Set from the host context in onAttach, or later by setListener, which overrides it. Both the
     * Done path and onDestroyView call it without a null check, so one of the two must provide it.
     */
    private TimeSelectionListener listener;
    boolean playbackState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TimeSelectionListener raises a ClassCastException here,
        // which is swallowed and leaves the field unchanged.
        try {
            listener = (TimeSelectionListener) context;
        } catch (RuntimeException e) {
            // ignored
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_bottomfragment, container, false);

        // Arguments are required. startDur and endDur are the current bounds in milliseconds, time
        // true means the start bound is edited, and mediaFile is the upper limit the result may
        // not exceed. Playback state defaults to true when absent.
        long start = getArguments().getLong("startDur");
        long end = getArguments().getLong("endDur");
        boolean isStart = getArguments().getBoolean("time");
        long mediaFile = getArguments().getLong("mediaFile");
        playbackState = getArguments().getBoolean("videoPlaybackState", true);

        TextView tvTitle = view.findViewById(R.id.tvSelectClipDuration);

        long selectedTime = isStart ? start : end;
        tvTitle.setText(isStart ? R.string.select_start_time : R.string.select_end_time);

        NumberPicker nPHour = view.findViewById(R.id.npHour);
        NumberPicker nPMinute = view.findViewById(R.id.npMinute);
        NumberPicker nPSeconds = view.findViewById(R.id.npSeconds);
        NumberPicker nPMiliSeconds = view.findViewById(R.id.npMiliSeconds);

        // Looks up each picker's inner text field by the platform id numberpicker_input, so Done
        // can read digits typed but not yet committed to the picker value.
        EditText hourEditText = (EditText) nPHour.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        EditText minuteEditText = (EditText) nPMinute.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        EditText secondsEditText = (EditText) nPSeconds.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        EditText milliSecondsEditText = (EditText) nPMiliSeconds.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));

        tintPickerText(nPHour);
        tintPickerText(nPMinute);
        tintPickerText(nPSeconds);
        tintPickerText(nPMiliSeconds);

        // Single-element arrays let the anonymous listeners below write to them, since captured
        // locals must be effectively final.
        final String[] etHoursText = {""};
        final String[] etMinutesText = {""};
        final String[] etSecondsText = {""};
        final String[] etMilliSecondsText = {""};

        nPHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                etHoursText[0] = "" + newVal;
            }
        });

        nPMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                etMinutesText[0] = "" + newVal;
            }
        });

        nPSeconds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                etSecondsText[0] = "" + newVal;
            }
        });

        nPMiliSeconds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                etMilliSecondsText[0] = "" + newVal;
            }
        });


        LinearLayout llDone = view.findViewById(R.id.llDone);
        LinearLayout llCancel = view.findViewById(R.id.llCancel);

        llDone.setSelected(true);

        // The selected time is split into components that sum back to it. For 3,725,450 ms: 1
        // hour; 62 minutes minus 60 gives 2; 3,725 seconds minus 3,720 gives 5; and 3,725,450
        // minus 3,725,000 leaves 450 ms.
        final long initialHours = TimeUnit.HOURS.convert(selectedTime, TimeUnit.MILLISECONDS);
        final long initialMinutes = TimeUnit.MILLISECONDS.toMinutes(selectedTime) - TimeUnit.HOURS.toMinutes(initialHours);
        final long initialSeconds = TimeUnit.MILLISECONDS.toSeconds(selectedTime) - (TimeUnit.HOURS.toSeconds(initialHours) + TimeUnit.MINUTES.toSeconds(initialMinutes));
        final long initialMilliSeconds = TimeUnit.MILLISECONDS.toMillis(selectedTime) - (TimeUnit.HOURS.toMillis(initialHours) + TimeUnit.MINUTES.toMillis(initialMinutes) + TimeUnit.SECONDS.toMillis(initialSeconds));

        nPHour.setMaxValue(23);
        nPHour.setMinValue(0);
        nPHour.setValue((int) initialHours);

        nPMinute.setMaxValue(59);
        nPMinute.setMinValue(0);
        nPMinute.setValue((int) initialMinutes);

        nPSeconds.setMaxValue(59);
        nPSeconds.setMinValue(0);
        nPSeconds.setValue((int) initialSeconds);

        nPMiliSeconds.setMaxValue(999);
        nPMiliSeconds.setMinValue(0);
        nPMiliSeconds.setValue((int) initialMilliSeconds);

        tintPickerText(nPMinute);

        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The typed text overrides whatever the value listeners recorded. If a field
                    // lookup failed, the exception is swallowed and the earlier strings remain.
                    etHoursText[0] = String.valueOf(hourEditText.getText());
                    etMinutesText[0] = String.valueOf(minuteEditText.getText());
                    etSecondsText[0] = String.valueOf(secondsEditText.getText());
                    etMilliSecondsText[0] = String.valueOf(milliSecondsEditText.getText());
                } catch (Exception exception){
                    //ignored
                }

                // Null text becomes empty, which parseValue treats as keeping the seeded
                // component.
                if (etHoursText[0] == null || etHoursText[0] == ""){
                    etHoursText[0] = "";
                }
                if (etMinutesText[0] == null || etMinutesText[0] == ""){
                    etMinutesText[0] = "";
                }
                if (etSecondsText[0] == null || etSecondsText[0] == ""){
                    etSecondsText[0] = "";
                }
                if (etMilliSecondsText[0] == null || etMilliSecondsText[0] == ""){
                    etMilliSecondsText[0] = "";
                }

                // parsing all
                long hours = parseValue(etHoursText[0], initialHours);
                long minutes = parseValue(etMinutesText[0], initialMinutes);
                long seconds = parseValue(etSecondsText[0], initialSeconds);
                long milliseconds = parseValue(etMilliSecondsText[0], initialMilliSeconds);

                hours = TimeUnit.HOURS.toMillis(hours);
                minutes = TimeUnit.MINUTES.toMillis(minutes);
                seconds = TimeUnit.SECONDS.toMillis(seconds);

                // For example, 0 h, 1 min, 30 s and 250 ms give 0 + 60,000 + 30,000 + 250 = 90,250
                // ms.
                long totalDurationMillis = hours + minutes + seconds + milliseconds;

                // Checks run in order and only the first failure shows a toast, leaving the dialog
                // open. The limit is checked first, then a start above end, then an end below
                // start; values equal to a bound pass.
                if (totalDurationMillis> mediaFile) {
                    Toast.makeText(getContext(), getStringResource(getContext(), R.string.updated_time_greated_then_file_duration), Toast.LENGTH_SHORT).show();
                } else if (isStart && totalDurationMillis > end) {
                    Toast.makeText(getContext(), getStringResource(getActivity(), R.string.start_larger_then_end), Toast.LENGTH_SHORT).show();
                }else if (!isStart && totalDurationMillis < start) {
                    Toast.makeText(getContext(), getStringResource(getActivity(), R.string.end_smaller_then_start), Toast.LENGTH_SHORT).show();
                } else {
                    // Only a value passing every check is reported, and the dialog then closes.
                    listener.onTimeSelected(totalDurationMillis);
                    dismiss();
                }

            }
        });

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * An empty string returns fallBackValue; any other string must parse as a long.
     */
    private long parseValue(String value, long fallBackValue){
        long res = 0;
        res = value.length() > 0 ? Long.parseLong(value) : fallBackValue;
        return res;
    }

    @Override
    public void onDestroyView() {
        // Runs however the sheet closes (Done, Cancel or swipe), so the host always gets back the
        // playback state passed in the arguments.
        listener.onPlaybackStateChanged(playbackState);
        super.onDestroyView();
    }

    String getStringResource(Context context,int id){
        return context.getResources().getString(id);
    }
    public void setListener(TimeSelectionListener listener) {
        this.listener = listener;
    }
    public interface TimeSelectionListener {
        void onTimeSelected(long totalTimeMillis);
        void onPlaybackStateChanged(boolean state);
    }

    /**
     * Walks the picker's direct children and gives each EditText a fixed text color, invalidating
     * the picker so it redraws.
     */
    public void tintPickerText(NumberPicker picker) {
        int color = Color.parseColor("#e37514");
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
                picker.invalidate();
            }
        }
    }

}
