/*
 * Shows the settings screen with a language entry, a storage-location entry and a home button.
 * Language requests go to the hosting activity through SettingsHost, while storage changes are
 * picked in a dialog from AppUtils and written to AppPreferences by updateStorageLocation, which
 * also refreshes the label. Lifecycle order matters: views are looked up in onViewCreated, and
 * onResume then reconciles the saved storage choice with the current folder permission, so the
 * label is refilled each time the screen returns.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.video_isfresh27.R;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

public class SettingsFragment extends Fragment {

    private LinearLayout languageSettings;
    private LinearLayout storageSettings;
    private ImageButton homeButton;

    /**
     * Set in onAttach; the hosting context must implement SettingsHost or attaching fails with a
     * ClassCastException.
     */
    private SettingsHost host;
    private StorageLocation storageLocation;
    private TextView storageLabel;
    private View rootView;

    public SettingsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (SettingsHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(getContext(), "SettingsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "SettingsFragment");

        // A saved custom location is kept only while tree access is still granted; otherwise the
        // default is shown and, through updateStorageLocation, saved back as the preference.
        storageLocation = AppPreferences.getStorageLocation(rootView.getContext());
        if (storageLocation == StorageLocation.CUSTOM_LOCATION && FileUtils.hasTreeAccess(rootView.getContext())) {
            updateStorageLocation(StorageLocation.CUSTOM_LOCATION);
        } else {
            updateStorageLocation(StorageLocation.DEFAULT_LOCATION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found on rootView, the same view passed in here, which onCreateView has
        // already set.
        languageSettings = rootView.findViewById(R.id.language_settings);
        languageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLanguageSettings();
            }
        });

        storageSettings = rootView.findViewById(R.id.storage_location_settings);
        storageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStorageDialog();
            }
        });

        homeButton = (ImageButton) rootView.findViewById(R.id.home_btn);
        homeButton.setOnClickListener(createBackListener());

        storageLabel = rootView.findViewById(R.id.storage_location);
    }

    /**
     * Delegates to the activity's back handling, and does nothing if the fragment is detached and
     * getActivity returns null.
     */
    private View.OnClickListener createBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = SettingsFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        };
    }

    private void requestLanguageSettings(){
        if(host != null) host.onLanguageSettingsRequested();
    }

    /**
     * The dialog result flows into updateStorageLocation, which both saves and displays the
     * choice.
     */
    private void showStorageDialog(){
        AppUtils.showStorageLocationDialog(getActivity(), new StorageLocationListener() {
            @Override
            public void onStorageLocationSelected(StorageLocation storageLocation) {
                updateStorageLocation(storageLocation);
            }
        });
    }

    /**
     * Requires rootView, so it must not run before onCreateView. A null location is stored in the
     * field but neither saved nor shown, and the label is left alone if it has not been found yet.
     */
    public void updateStorageLocation(final StorageLocation storageLocation) {
        this.storageLocation = storageLocation;
        if (storageLocation != null){
            AppPreferences.setStorageLocationOption(rootView.getContext(), this.storageLocation.name());
        }

        if (storageLabel != null) {
            // Only the two known locations change the text; any other value keeps the previous
            // label.
            if(storageLocation == StorageLocation.DEFAULT_LOCATION){
                storageLabel.setText(getString(R.string.default_location));
            } else if (storageLocation == StorageLocation.CUSTOM_LOCATION){
                storageLabel.setText(getString(R.string.custom_location));
            }
        }
    }

    public interface StorageLocationListener {
        void onStorageLocationSelected(StorageLocation storageLocation);
    }

    public interface SettingsHost {
        void onLanguageSettingsRequested();
    }
}
