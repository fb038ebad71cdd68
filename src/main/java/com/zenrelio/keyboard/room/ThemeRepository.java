/*
 * Keeps one shared access point to the stored custom slot records. The constructor opens the
 * database, takes its DAO and caches the DAO's LiveData list, which getThemes hands out unchanged.
 * Each insert and delete is passed to a new AsyncTask, so it runs off the calling thread and the
 * call returns before the write is done.
 */
package com.zenrelio.keyboard.room;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class ThemeRepository {

    private CustomSlotDao dao;
    /**
     * This is only a placeholder, because the constructor replaces it with the DAO's list before
     * getInstance returns.
     */
    private LiveData<List<CustomSlotModel>> themes = new MutableLiveData<>();;
    private static ThemeRepository instance = null;
    private ThemeRepository(Application application) {
        ZenrelioDatabase db = ZenrelioDatabase.getInstance(application.getApplicationContext());
        dao = db.customSlotDao();
        themes = dao.getAllCustomSlots();
    }

    /**
     * Double-checked locking builds the instance once, and the Application passed on any later
     * call is ignored.
     */
    public static ThemeRepository getInstance(Application application){
        if (instance == null) {
            synchronized (ThemeRepository.class) {
                if (instance == null) {
                    instance = new ThemeRepository(application);
                }
            }
        }
        return instance;
    }
    public LiveData<List<CustomSlotModel>> getThemes() {
        return themes;
    }


    public void insert (CustomSlotModel model) {
        new InsertTask(dao).execute(model);
    }

    public void delete (CustomSlotModel model) {
        new  DeleteTask(dao).execute(model);
    }


    private static class InsertTask extends AsyncTask<CustomSlotModel, Void, Void> {

        private CustomSlotDao dao;

        InsertTask(CustomSlotDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final CustomSlotModel... params) {
            // Only the first model is written, and any further arguments given to execute are
            // dropped.
            dao.insert(params[0]);
            return null;
        }

    }

    private static class DeleteTask extends AsyncTask<CustomSlotModel, Void, Void> {

        private CustomSlotDao dao;

        DeleteTask(CustomSlotDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final CustomSlotModel... params) {
            // As with inserts, only params[0] is deleted.
            dao.delete(params[0]);
            return null;
        }

    }

}
