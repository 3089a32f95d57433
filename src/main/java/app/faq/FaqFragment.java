/*
 * Shows the FAQ as a dialog. It applies its theme in onCreate, then inflates its layout in
 * onCreateView and wires the close button to dismiss. Finally it fills a RecyclerView with items
 * read from a JSON asset whose file name comes from a string resource.
 */
package app.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

public class FaqFragment extends DialogFragment implements View.OnClickListener {
    private View contentView;
    private RecyclerView faqList;
    private FaqAdapter adapter;

    private void initViews(View root) {
        contentView = root.findViewById(android.R.id.content);
        faqList = (RecyclerView) root.findViewById(R.id.recyclerView);
        faqList.setLayoutManager(new LinearLayoutManager(getActivity()));
        faqList.setHasFixedSize(true);
        // A missing or unreadable asset yields an empty list from FaqLoader, so the dialog then
        // opens with no rows.
        String faqJsonFileName = getActivity().getResources().getString(R.string.faq_data);
        ArrayList<FaqItem> faqItems = FaqLoader.loadFaqItems(getActivity(), faqJsonFileName);
        adapter = new FaqAdapter(getActivity());
        adapter.setItems(faqItems);
        faqList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, but the id check keeps other
        // views from dismissing the dialog.
        if (view.getId() == R.id.faq_dialog_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which onCreate guarantees.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FAQDialogTheme);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.faq_fragment_layout, container, false);
        ImageButton closeButton = root.findViewById(R.id.faq_dialog_close);
        closeButton.setOnClickListener(this);
        initViews(root);
        return root;
    }
}
