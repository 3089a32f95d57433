/*
 * Shows an about screen with three link-enabled texts, a version line and a home button, and logs
 * a visit to ScreenNavigationStats from both onCreate and onResume. Taps on the version line are
 * counted in tapCount, and every fifteenth consecutive tap connects PurchaseManager. The home
 * button clears that count and leaves the screen through the activity's back handling.
 */
package app.about;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.video_isfresh27.R;

import app.util.ScreenNavigationStats;
import billing.PurchaseManager;

public class AboutFragment extends Fragment implements View.OnClickListener{

    private TextView ffmpegInfoText;
    private TextView customerSupportText;
    private TextView storeLinksText;
    private ImageButton homeButton;
    private TextView versionNameText;
    private View rootView;
    /**
     * Version-line taps since the last reset; it is an instance field, so it starts again at zero
     * whenever the fragment is recreated.
     */
    private int tapCount = 0;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(getContext(), "AboutFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first display, as well as each time the
        // screen comes back to the foreground.
        ScreenNavigationStats.logScreenNavigation(getContext(), "AboutFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        this.ffmpegInfoText = rootView.findViewById(R.id.ffmpeg_info);
        customerSupportText = rootView.findViewById(R.id.customer_supports);
        storeLinksText = rootView.findViewById(R.id.store_links);
        homeButton = rootView.findViewById(R.id.home_btn);
        homeButton.setOnClickListener(this);
        versionNameText = rootView.findViewById(R.id.version_name);
        // The version line is also a click target, which is what feeds onVersionTapped.
        versionNameText.setText("App Version: " + "10.1.0 | 2000253");
        versionNameText.setOnClickListener(this);


        // LinkMovementMethod makes link spans in these texts respond to taps; without it they
        // would render as links but do nothing.
        ffmpegInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        customerSupportText.setMovementMethod(LinkMovementMethod.getInstance());
        storeLinksText.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_btn -> {
                // Clearing first means a partial streak on the version line does not count toward
                // a later one.
                resetTapCount();
                goBack();
            }
            case R.id.version_name -> onVersionTapped();
        }
    }

    private void goBack() {
        var activity = getActivity();
        // getActivity returns null once the fragment is detached, so a late click does nothing
        // instead of throwing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onVersionTapped() {
        tapCount++;
        // The count resets each time it reaches 15, so for example 30 taps call connect twice and
        // 14 taps call it never.
        if (tapCount >= 15) {
            resetTapCount();
            PurchaseManager.getInstance().connect(requireContext(), true);
        }
    }

    private void resetTapCount() {
        tapCount = 0;
    }
}
