package update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.video_isfresh27.R;

import app.util.AppUtils;

/**
 * Shown over the home screen when remote config no longer allows this version: the user can only
 * go to the store page to update, and back leaves the app.
 */
public class ForceUpdateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_force_update, container, false);
        root.findViewById(R.id.force_update_btn).setOnClickListener(v -> AppUtils.rateApp(requireContext()));
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                requireActivity().finish();
            }
        });
        return root;
    }
}
