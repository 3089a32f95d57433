package components;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.clip.TrimView;
import app.merger.ui.MergeScreenView;
import app.ralletia.RalleTiaLayout;
import merger.MergeTypeSelector;
import processing.ProcessingScreenView;

/**
 * Makes the video merger's views from the host's layout inflater: the editor, the processing
 * screen, and the merge type and audio dialogs' contents.
 */
public class MergeSession {
    private final LayoutInflater inflater;

    public MergeSession(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public MergeScreenView createMergeScreenView(AppCompatActivity activity, ViewGroup parent) {
        return new MergeScreenView(activity, inflater, parent, this);
    }

    public ProcessingScreenView createProcessingScreenView(AppCompatActivity activity, ViewGroup parent) {
        return new ProcessingScreenView(inflater, parent);
    }

    public MergeTypeSelector createMergeTypeSelector(ViewGroup parent) {
        return new MergeTypeSelector(inflater, parent);
    }

    public RalleTiaLayout createRalleTiaLayout(ViewGroup parent) {
        return new RalleTiaLayout(inflater, parent);
    }

    /** The clip trim editor's view. */
    public TrimView createView(ViewGroup parent) {
        return new TrimView(inflater, parent);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
