/*
 * Displays a list of format options in a RecyclerView, one inflated row per option showing its
 * name and the same crown icon, with both views disabled when the option is not enabled. The list
 * comes from setFormats and is read at bind time.
 */
package app.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.FormatViewHolder> {

    ArrayList<PremiumToolWithFormats.FormatOption> formats;

    @Override
    public void onBindViewHolder(FormatAdapter.FormatViewHolder holder, int position) {
        holder.bindFormat(formats.get(position));
    }

    @Override
    public FormatAdapter.FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters declared on the row's root in XML
        // are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_premium_formats, null, false);
        return new FormatAdapter.FormatViewHolder(view);
    }

    public void setFormats(ArrayList<PremiumToolWithFormats.FormatOption> formats) {
        // Keeps the given list itself, not a copy, and binding reads from that same list.
        this.formats = formats;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setFormats is called.
        return formats == null ? 0 : formats.size();
    }

    static class FormatViewHolder extends RecyclerView.ViewHolder {

        private TextView formatName;
        private ImageView formatIcon;

        public FormatViewHolder(View itemView) {
            super(itemView);
            formatName = (TextView) itemView.findViewById(R.id.format_name);
            formatIcon = (ImageView) itemView.findViewById(R.id.format_icon);
        }

        public void bindFormat(PremiumToolWithFormats.FormatOption format) {
            formatName.setText(format.name);
            formatIcon.setImageResource(R.drawable.sub_crown_icon);

            // The flag goes to both views, so the name and the icon always show the same enabled
            // state.
            formatName.setEnabled(format.enabled);
            formatIcon.setEnabled(format.enabled);
        }
    }
}
