/*
 * Shows a list of FAQ questions in a RecyclerView, each row holding a question and a collapsible
 * answer built from steps of HTML text and optional asset images. Tapping a row flips that item's
 * expanded flag in the adapter's list and asks the adapter to rebind that one position. As a
 * result, bind is the only place that turns the flag into answer visibility and arrow rotation.
 * Each bind discards and rebuilds the row's step views, so a recycled holder never keeps another
 * item's steps.
 */
package app.faq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
    /**
     * Held by reference from setItems, so expanded flags written here also change the caller's
     * list.
     */
    private List<FaqItem> items;
    private Context context;

    public FaqAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.faq_item, parent, false);
        return new FaqViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Replaces the list and redraws every row; until this is called, the constructor's empty list
     * keeps getItemCount at 0.
     */
    public void setItems(ArrayList<FaqItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FaqViewHolder extends RecyclerView.ViewHolder {
        public TextView questionView;
        public ImageView expandButton;
        private LinearLayout answerContainer;
        public View rootView;
        private FaqItem item;

        public FaqViewHolder(@NonNull View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.question_view);
            expandButton = itemView.findViewById(R.id.btn_expand);
            answerContainer = itemView.findViewById(R.id.ans_container);
            rootView = itemView;
            setupClickListener();
        }

        /**
         * Inflated without a parent, so the step layout's root layout params are ignored and the
         * answer container's defaults apply when it is added. When the step has no image, the
         * image view keeps whatever the layout gives it.
         */
        private View createAnswerStepView(FaqStep faqStep) {
            View ansStepView = LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.faq_ans_step_layout, null);
            TextView ansText = ansStepView.findViewById(R.id.step_text);
            ImageView ansImage = ansStepView.findViewById(R.id.step_image);
            ansText.setText(Html.fromHtml(faqStep.step));
            if (faqStep.image != null) {
                Drawable stepDrawable = FaqLoader.loadAssetDrawable(rootView.getContext(), faqStep.image);
                ansImage.setImageDrawable(stepDrawable);
            }
            return ansStepView;
        }

        private void setupClickListener() {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or not
                    // yet laid out, so the toggle is skipped rather than indexing the list with
                    // -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    items.get(position)
                            .expanded = !items.get(position).expanded;
                    // Rebinding only this position re-runs bind, which redraws the answer and
                    // arrow for the new flag.
                    FaqAdapter.this.notifyItemChanged(position);
                }
            });
        }

        private void rotateExpandButton(boolean expanded) {
            // The target angle is absolute: 180 for an open answer and 0 for a closed one,
            // animated over 200 ms, so rebinding with an unchanged flag ends at the same angle.
            float angle = expanded ? 180f : 0f;
            if (expanded) {
                expandButton.animate().setDuration(200).rotation(angle);
            } else {
                expandButton.animate().setDuration(200).rotation(angle);
            }
        }

        public void bind(FaqItem item, int position) {
            this.item = item;
            // Numbers questions from one: position 0 with question "Foo" becomes "1.", a tab and
            // "Foo", parsed as HTML.
            questionView.setText(Html.fromHtml((position+1)+".\t"+item.question));
            // Clears steps left from an earlier binding of this recycled holder before adding this
            // item's steps in list order.
            answerContainer.removeAllViews();
            for (FaqStep step : item.answer) {
                View ansStepView = createAnswerStepView(step);
                answerContainer.addView(ansStepView);
            }
            // GONE rather than INVISIBLE, so a collapsed row takes no space for its answer.
            if (item.expanded) {
                answerContainer.setVisibility(View.VISIBLE);
            } else {
                answerContainer.setVisibility(View.GONE);
            }
            rotateExpandButton(this.item.expanded);
        }
    }
}
