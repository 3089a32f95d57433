/*
 * Serves a spinner's rows and dropdown entries from its own StreamInfo list instead of
 * ArrayAdapter's internal data, so getCount and getView ignore the superclass's items. One
 * constructor wraps plain names as StreamInfo objects, and the other uses a given StreamInfo list
 * as is. Each row shows the name, an "Original" label when it matches originalName regardless of
 * case, and pro and beta markers taken from the StreamInfo flags.
 */
package app.media.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

public class SpinnerItemAdapter extends ArrayAdapter<String> {

    /**
     * The only data source for count and rows; the superclass is built with no items.
     */
    private ArrayList<StreamInfo> items;
    private Context context;

    /**
     * Name that earns the "Original" label; null turns the label off for every row.
     */
    private String originalName;

    /**
     * Wraps each string as a StreamInfo with false as the second argument.
     */
    public SpinnerItemAdapter(Context context, int resource, ArrayList<String>items, String orig) {
        super(context, resource);

        this.populateItems(items);
        this.context = context;
        this.originalName = orig;
    }

    /**
     * The boolean is ignored; it exists because both constructors erase to the same parameter list
     * otherwise.
     */
    public SpinnerItemAdapter(Context context, int resource, ArrayList<StreamInfo>items, String orig, boolean unused) {
        super(context, resource);
        this.items = items;
        this.context = context;
        this.originalName = orig;
    }

    private void populateItems(ArrayList<String> stringItems) {
        this.items = new ArrayList<>();
        for (int i=0;i<stringItems.size();i++) {
            this.items.add(new StreamInfo(stringItems.get(i), false));
        }
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * The dropdown reuses the closed-spinner row, so both show the same labels.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Inflates a row only when none is recycled and keeps the found views in the row's tag, so a
     * reused row skips the findViewById calls.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder itemHolder = new SpinnerItemHolder();
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_single_item, parent,
                    false);
            itemHolder.textField = (TextView) row
                    .findViewById(R.id.text_field);
            itemHolder.proLabel = (TextView) row
                    .findViewById(R.id.pro_text);
            itemHolder.proIconLabel = (TextView) row
                    .findViewById(R.id.pro_icon_text);
            itemHolder.betaIconLabel = row.findViewById(R.id.beta_icon_text);

            row.setTag(itemHolder);
        } else {
            itemHolder = (SpinnerItemHolder) row.getTag();
        }
        itemHolder.textField.setText(this.items.get(position).getName());

        // Matching ignores case, so "Ogg" matches an originalName of "ogg".
        if (originalName != null &&
                items.get(position).getName().equalsIgnoreCase(originalName)) {
            itemHolder.proLabel.setText("Original");
            itemHolder.proLabel.setVisibility(View.VISIBLE);
        } else {
            itemHolder.proLabel.setVisibility(View.GONE);
        }

        if(items.get(position).isPro()){
            itemHolder.proIconLabel.setVisibility(View.VISIBLE);
        }else {
            itemHolder.proIconLabel.setVisibility(View.GONE);
        }

        if(items.get(position).isBeta()){
            itemHolder.betaIconLabel.setVisibility(View.VISIBLE);
        }else {
            itemHolder.betaIconLabel.setVisibility(View.GONE);
        }

        return row;
    }

    private static class SpinnerItemHolder {
        TextView textField, proLabel, proIconLabel, betaIconLabel;
    }

}
