/*
 * Backs a list of storage locations, each row showing a name, a path, a radio button and an
 * optional reset icon. One row is selected at a time: the selection starts from the row whose name
 * matches selectedPath and then follows radio clicks, which redraw every row and report the chosen
 * name to the listener. Reset clicks go to the listener without changing the selection.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.audio_video_manager.model.StorageLocation2;
import com.draranor.video_isfresh27.R;

import java.util.List;

public class StorageAdapter extends BaseAdapter {
    private List<StorageLocation2> items;
    /**
     * -1 means nothing is selected yet; getView fills it lazily from selectedPath.
     */
    private int selectedPosition = -1;
    private final Context context;
    private String selectedPath;
    private final int itemLayoutRes;
    private StorageAdapterListener listener;

    public StorageAdapter(Context context, int itemLayoutRes, String selectedPath, List<StorageLocation2> items, StorageAdapterListener listener) {
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.selectedPath = selectedPath;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        }
        TextView txtName = convertView.findViewById(R.id.storage_name);
        TextView txtPath = convertView.findViewById(R.id.storage_path);
        RadioButton radioButton = convertView.findViewById(R.id.radio_button);
        ImageView imgReset = convertView.findViewById(R.id.reset_location);
        String name = items.get(position).getName();
        String path = items.get(position).getPath();
        boolean isResetLocationEnabled = items.get(position).isResetLocationEnabled();

        // Only the first matching row drawn wins, and only while nothing is selected; names must
        // not be null since equals is called on them.
        if (selectedPosition == -1 && name.equals( selectedPath) ) {
            selectedPosition = position;
        }

        // Row 1 with no path shows a prompt to pick a location instead of an empty line.
        if (position == 1 && (path == null || path.isEmpty())) {
            path = context.getString(R.string.select_storage_location);
        }

        txtName.setText(name);
        txtPath.setText(path);
        // Rows are recycled, so checked state, visibility and enabled state are set on every bind
        // rather than only when they change.
        radioButton.setChecked(position == selectedPosition);

        if (isResetLocationEnabled) {
            imgReset.setVisibility(View.VISIBLE);
            imgReset.setEnabled(true);
        } else {
            // INVISIBLE, unlike GONE, still reserves the icon's space in the row.
            imgReset.setVisibility(View.INVISIBLE);
            imgReset.setEnabled(false);
        }

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is rebound on every bind, capturing this row's position;
                // notifyDataSetChanged redraws the other rows so their radio buttons clear.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStorageSelected(items.get(selectedPosition).getName());
                }
            }
        });

        imgReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResetClicked();
                }
            }
        });

        return convertView;
    }

    public interface StorageAdapterListener {
        void onStorageSelected(String path);

        void onResetClicked();
    }
}
