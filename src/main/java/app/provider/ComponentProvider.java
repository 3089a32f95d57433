package app.provider;

import android.content.Context;

import com.draranor.audio_video_manager.single_processing.ProcessScreenPresenter;

import app.ui.InAppUpdater;

import database.AppDatabase;
import database.DatabaseFactory;

/**
 * Creates each component on first request and returns that same instance on every later call for
 * the life of this provider.
 */
public class ComponentProvider {

    private Context context;
    private AppDatabase database;
    private InAppUpdater preferences;

    private ProcessScreenPresenter mergeProcessor;

    public ComponentProvider(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }


    public AppDatabase getDatabase() {
        if(database == null){
            database = DatabaseFactory.create(getContext());
        }
        return database;
    }

    /**
     * Built from getDatabase, so asking for preferences first also creates the database.
     */
    public InAppUpdater getPreferences() {
        if(preferences == null){
            preferences = new InAppUpdater(getDatabase());
        }
        return preferences;
    }

    public ProcessScreenPresenter getMergeProcessor(){
        if(mergeProcessor == null){
            mergeProcessor = new ProcessScreenPresenter();
        }
        return mergeProcessor;
    }

}
