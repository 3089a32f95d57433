/*
 * Lazily builds and caches, per provider, a Play Core AppUpdateManager for the context given at
 * construction, an InAppUpdater built over that same manager, and a ProcessScreenPresenter. Each
 * getter creates its object on the first call and returns the cached one afterwards.
 */
package app.provider;

import android.content.Context;

import com.draranor.audio_video_manager.single_processing.ProcessScreenPresenter;

import app.ui.InAppUpdater;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class ComponentProvider {

    private Context context;
    private AppUpdateManager database;
    private InAppUpdater preferences;

    private ProcessScreenPresenter mergeProcessor;

    public ComponentProvider(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }


    public AppUpdateManager getDatabase() {
        if(database == null){
            database = AppUpdateManagerFactory.create(getContext());
        }
        return database;
    }

    public InAppUpdater getPreferences() {
        if(preferences == null){
            // Going through getDatabase means the updater and any direct caller of getDatabase
            // share one AppUpdateManager instance.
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
