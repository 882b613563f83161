package com.taldavel.android.events.lib.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Asynchronous Task to check that the cache should be updated.
 *
 * This AsyncTask mainly perform 2 operations :
 *
 * 1) Load assets files into app-specific local storage (for first app install)
 * 2) check if there is a new version of data available
 *
 */
public class CheckIfNewDataTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = CheckIfNewDataTask.class.getSimpleName();

    private Context context;
    private String url;
    private OnCheckCompleteListener onCompleteListener;
    private boolean newData= false;
    private String filename;


    /**
     * Constructor
     * @param context The application context.
     * @param url The url of the service to check
     * @param onCompleteListener listener to call on task complete
     * @param filename name of the local file to compare with the server, or null
     */
    public CheckIfNewDataTask(Context context, String url, OnCheckCompleteListener onCompleteListener, String filename) {
        this.context= context;
        this.url= url;
        this.onCompleteListener = onCompleteListener;
        this.filename= filename;
    }


    @Override
    protected Void doInBackground(Void... params) {

        // The preferences file is named after the package, so other tasks that open it by package
        // name read the same keys.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Getting the actual device Language
        String storageLocation = String.valueOf(Locale.getDefault().getLanguage());

        // A missing flag reads as true, so the asset copy runs on first launch. It runs again on
        // any later launch where an exception stopped the task before the flag was cleared below.
        if (prefs.getBoolean("isFirstInstall", true)) {
            // first time
            Log.d("CheckIfNewDataTask", "IS_FIRST_INSTALL");

            // Load catalogue data from the asset files
            if(App.getConfig().isCatalogue()) {
                Storage.writeToFile(true, "configuration_catalog.json", Storage.loadFileFromAsset(context, "", "configuration_catalog.json"), context);
                Storage.writeToFile(true, "conferences.json", Storage.loadFileFromAsset(context, "", "conferences.json"), context);
            }else
            {
                // getting the list of files
                String[] list = Storage.getCacheListNames(context, storageLocation);

                // fall back to English when nothing exists for the device language
                if (list.length == 0) {
                    // For example, a device set to "de" with no "de" cache files loads the "en"
                    // list instead. If "en" is also empty, nothing is copied.
                    storageLocation = "en";
                    list = Storage.getCacheListNames(context, storageLocation);
                }

                // registered it in the preferences, once the bundle has a folder for it
                prefs.edit().putString("defualt_language", storageLocation).commit();

                for (String fileName : list) {
                    Storage.updateFileFromCache(App.getConfig().isCatalogue(), context, fileName);
                }
            }
        }


        // With no network, newData stays false, so the listener always hears "no new data" while
        // offline.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // With a null filename no dates are compared, and any available network counts as new
            // data.
            if (filename != null) {
                String fName = Storage.getAbsoluteFilePath(App.getConfig().isCatalogue(), context) + filename;

                long lastModLocal = Storage.getLocalFileLastModified(context, fName);
                long lastModServer = NetworkUtil.getLastModified(url, context);

                Log.d(TAG, filename + ": lastModLocal = " + new Date(lastModLocal));
                Log.d(TAG, filename + ": lastModServer = " + new Date(lastModServer));

                // Server copy is newer, or the server date is unknown
                if (lastModLocal < lastModServer || lastModServer == 0) {
                    // New data available
                    newData = true;
                }
            }
            else {
                newData = true;
            }
        }

        // The flag is cleared whether or not the network check ran, so the asset copy happens once
        // per successful run.
        prefs.edit().putBoolean("isFirstInstall", false).commit();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // newData is delivered only when a listener was supplied.
        if(onCompleteListener!= null) {
            Log.d(TAG, filename + ": is newData = " + newData);
            onCompleteListener.onComplete(newData);
        }
    }

    public interface OnCheckCompleteListener{
        void onComplete(boolean isNewData);
    }
}
