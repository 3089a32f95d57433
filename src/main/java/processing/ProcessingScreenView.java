package processing;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.processing2.ProcessingScreen;

/** The processing screen as ProcessingScreenActivity holds it. */
public class ProcessingScreenView extends ProcessingScreen {
    public ProcessingScreenView(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);
    }
}
