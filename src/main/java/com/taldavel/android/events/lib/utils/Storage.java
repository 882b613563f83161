/*
 * Keeps event data on the device. getJSONString reads a JSON file from app-private storage and,
 * when none exists yet, loads the bundled asset and copies it in through writeToFile, which names
 * the file with the getDirName prefix. Internal files have flat names such as
 * "conferences_1_fr_speakers.json", while assets sit in matching folders such as
 * "conferences/1/fr/speakers.json", the prefix's underscores becoming slashes. Images come from
 * the external cache dir, and favorites live as serialized lists in the SharedPreferences file
 * named after the package. Names built here carry the conference id from AppCache, so changing
 * that id switches the data set.
 */
package com.taldavel.android.events.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.taldavel.android.events.lib.cache.AppCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Storage {
    /**
     * Each favorites key is stored with the conference id and "_" in front; for conference 1 this
     * gives "1_session_favorites", so each conference keeps its own lists.
     */
    private static final String KEY_SESSION_FAVORITES = "session_favorites";
    private static final String KEY_SPEAKER_FAVORITES = "speaker_favorites";
    private static final String KEY_PRODUCT_FAVORITES = "product_favorites";
    private static final String KEY_ORGANIZATION_FAVORITES = "organization_favorites";
    public static final String FILE_SEPARATOR = "/";
    /**
     * The language code that adds no language segment, both in getDirName and in
     * getCacheListNames.
     */
    public static final String DEFAULT_FILE_lOCATION = "en";

    private static final String TAG = Storage.class.getSimpleName();

    public static void writeToFile(Boolean isMedia, String filename, String data, Context context) {
        // The stored name is the getDirName prefix followed directly by filename; "speakers.json"
        // for conference 1 in the default language becomes "conferences_1_speakers.json".
        // openFileOutput rejects names containing a path separator, which is why the prefix uses
        // underscores instead of slashes.
        dataToFile(getAbsoluteFilePath(isMedia, context) + filename, data, context);
    }

    private static void dataToFile(String filename, String data, Context context) {
        // A null data writes nothing and leaves any existing file and its timestamp untouched.
        if (data != null) {
            try {
                // MODE_PRIVATE truncates and overwrites any earlier content of the file.
                FileOutputStream fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");

                osw.write(data);

                osw.flush();
                osw.close();
                fOut.close();
                // Runs only after a complete write. On IOException the stack trace is printed and
                // the timestamp is not updated, though the file may already be partly written.
                setLocalFileLastModified(context, filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDirName(Boolean isMedia, Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The preference key is read exactly as spelled here; storing the language under any other
        // spelling leaves the default "en" in effect.
        String storageLocation = prefs.getString("defualt_language", Storage.DEFAULT_FILE_lOCATION);
        // The default language adds no segment, while any other adds its code plus "_". For
        // conference 1, "fr" and non-media data this gives "conferences_1_fr_", and "en" gives
        // "conferences_1_".
        if (storageLocation.equals(DEFAULT_FILE_lOCATION)) {
            storageLocation = "";
        } else {
            storageLocation += "_";
        }
        String type = (isMedia ? "medias" : "conferences") + "_";
        return type + AppCache.getInstance().getConfId() + "_" + storageLocation;
    }

    /**
     * Same prefix as getDirName but without any language part; for media and conference 1 it
     * always returns "medias_1_".
     */
    public static String getRessourcesDirName(Boolean isMedia, Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String type = (isMedia ? "medias" : "conferences") + "_";
        return type + AppCache.getInstance().getConfId() + "_";
    }

    public static boolean isImageInExternalCacheDir(String filename, Context context){
        // A null context gives false instead of throwing.
        if (context != null){
            // Cached image names carry the conference id, so "logo.png" is looked up as
            // "1_logo.png" for conference 1. Images of different conferences then never share a
            // file.
            filename = AppCache.getInstance().getConfId() + "_" + filename;
            File file = new File(context.getExternalCacheDir(), filename);
            if (file != null){
                return file.exists();
            }
            return false;
        }
        return false;
    }

    public static BitmapDrawable getImageFromExternalCacheDir(String filename, Context context){
        String newFileName = AppCache.getInstance().getConfId() + "_" + filename;
        File file = new File(context.getExternalCacheDir(), newFileName);
        FileInputStream fIn;
        Bitmap b = null;
        BitmapDrawable bd = null;
        try {
            // A missing file raises FileNotFoundException, an IOException. The catch then leaves
            // bd as null, which becomes the return value.
            fIn = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fIn);
            bd = new BitmapDrawable(context.getResources(), b);
            fIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bd;
    }

    public static Bitmap getBitmapFromExternalCacheDir(String filename, Context context){
        String newFileName = AppCache.getInstance().getConfId() + "_" + filename;
        File file = new File(context.getExternalCacheDir(), newFileName);
        FileInputStream fIn;
        Bitmap b = null;
        try {
            fIn = new FileInputStream(file);
            // BitmapFactory.decodeStream returns null when the bytes cannot be decoded. The result
            // is therefore null both for a missing file and for unreadable data.
            b = BitmapFactory.decodeStream(fIn);
            fIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static long getLocalFileLastModified(Context context, String fileName){
        File f = context.getFileStreamPath(fileName);
        // Files of 0 to 2 bytes report 0, the same value as a missing file.
        return ( f != null && f.exists() && f.length()>2 ) ? f.lastModified() : 0;
    }

    public static boolean setLocalFileLastModified(Context context, String fileName){
        boolean result = false;
        File f = context.getFileStreamPath(fileName);
        if( f != null && f.exists() ) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            long t = 0;
            // While "isFirstInstall" is true or unset, the time is set to 0, the epoch.
            // lastModified then returns 0 for that file, so getLocalFileLastModified reports it
            // like a missing file.
            if(!prefs.getBoolean("isFirstInstall", true)){
                Date date = new Date();
                t = date.getTime();
            }
            // Holds setLastModified's success flag. It stays false when the file does not exist.
            result = f.setLastModified( t );
        }
        return result;
    }

    public static String loadFileFromAsset(Context context, String dirName, String fileName){
        AssetManager assetManager = context.getAssets();
        StringBuilder total = new StringBuilder();
        try {
            InputStream input;
            BufferedReader reader;
            // Every underscore in dirName becomes a slash, while fileName is left as it is:
            // "conferences_1_fr_" and "speakers.json" open "conferences/1/fr/speakers.json".
            input = assetManager.open(dirName.replaceAll("_", "/") + fileName);
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line = null;
            // readLine drops line terminators, so the lines are joined with nothing between them.
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            reader.close();
        } catch (IOException e) {
            // On failure the method returns whatever was read so far, which is an empty string if
            // the asset could not be opened.
            e.printStackTrace();
        }
        return total.toString();
    }

    public static String getJSONString(Boolean isMedia, String dirName, String filename, Context context) {

        String finalTotal = "";
        StringBuilder total = new StringBuilder();
        BufferedReader r = null;
        try {
            String absoluteFileName = dirName + filename;
            File f = context.getFileStreamPath(absoluteFileName);
            // With no internal copy, the asset is read and written into internal storage, so later
            // calls read that copy instead. writeToFile names the copy from getDirName(isMedia),
            // not from dirName. The copy is therefore found next time only when the caller passed
            // that same prefix as dirName.
            if (f == null || !f.exists()){
                finalTotal = loadFileFromAsset(context, dirName, filename);
                // An empty asset result is still written, because it is not null. Later calls then
                // read the empty file and do not go back to the asset.
                writeToFile(isMedia, filename, finalTotal, context);
            } else {
                r = new BufferedReader(new InputStreamReader(context.openFileInput(absoluteFileName), "UTF-8"));
                String line = null;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                r.close();
                finalTotal = total.toString();
            }
        } catch (IOException e) {
            // Only the internal-file branch can reach this catch with finalTotal unset, so a
            // failed read returns "" and drops any partial content.
            e.printStackTrace();
        }
        return finalTotal;
    }

    public static ArrayList<Integer> loadSessionFavorites(Context context) {
        ArrayList<Integer> favorites = new ArrayList<Integer>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default given to getString is the serialized empty list. An absent key is therefore
        // decoded exactly like a stored empty list.
        ArrayList<Integer> storedFavorites =  (ArrayList<Integer>) Serializer.stringToObject(prefs.getString(AppCache.getInstance().getConfId() + "_" + KEY_SESSION_FAVORITES, Serializer.objectToString(favorites)));
        return storedFavorites;
    }

    public static void saveSessionFavorites(ArrayList<Integer> favorites, Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Replaces the whole stored list for the current conference id.
        editor.putString(AppCache.getInstance().getConfId() + "_" + KEY_SESSION_FAVORITES, Serializer.objectToString(favorites));
        editor.commit();
    }

    public static ArrayList<String> loadOrganizationFavorites(Context context) {
        ArrayList<String> favorites = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ArrayList<String> storedFavorites =  (ArrayList<String>) Serializer.stringToObject(
                prefs.getString(AppCache.getInstance().getConfId() + "_" + KEY_ORGANIZATION_FAVORITES, Serializer.objectToString(favorites)));
        return storedFavorites;
    }

    public static ArrayList<String> loadSpeakerFavorites(Context context) {
        ArrayList<String> favorites = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ArrayList<String> storedFavorites =  (ArrayList<String>) Serializer.stringToObject(
                prefs.getString(AppCache.getInstance().getConfId() + "_" + KEY_SPEAKER_FAVORITES, Serializer.objectToString(favorites)));
        return storedFavorites;
    }

    public static ArrayList<String> loadProductFavorites(Context context) {
        ArrayList<String> favorites = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ArrayList<String> storedFavorites =  (ArrayList<String>) Serializer.stringToObject(
                prefs.getString(AppCache.getInstance().getConfId() + "_" + KEY_PRODUCT_FAVORITES, Serializer.objectToString(favorites)));
        return storedFavorites;
    }

    public static boolean isInSpeakerFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadSpeakerFavorites(context);
        // contains compares with equals, so ids match by string content.
        return favorites.contains(id);
    }

    public static boolean isInOrganizationFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadOrganizationFavorites(context);
        return favorites.contains(id);
    }

    public static void removeOfOrganizationFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadOrganizationFavorites(context);
        // remove(Object) deletes only the first occurrence. The add methods never insert an id
        // that is already present.
        favorites.remove(id);
        Storage.saveOrganizationFavorites(favorites, context);
    }

    public static void removeOfSpeakerFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadSpeakerFavorites(context);
        favorites.remove(id);
        Storage.saveSpeakerFavorites(favorites, context);
    }

    /**
     * Stores an empty list rather than removing the key, so later loads decode that empty list.
     */
    public static void clearAllSpeakerFavorites(Context context) {
        ArrayList<String> emptyFavorites = new ArrayList<String>();
        Storage.saveSpeakerFavorites(emptyFavorites, context);
    }

    public static void removeOfSessionFavorites(int sessionId, Context context) {
        ArrayList<Integer> favorites = Storage.loadSessionFavorites(context);
        // An iterator is used because remove on an ArrayList<Integer> given an int argument would
        // remove by index, not by value. This loop also drops every matching entry, not just the
        // first.
        Iterator<Integer> itr = favorites.iterator();
        while(itr.hasNext()){
            Integer id = itr.next();

            // The Integer is unboxed, so this compares values and not object identity.
            if (id == sessionId){
                itr.remove();
            }
        }
        Storage.saveSessionFavorites(favorites, context);
    }

    public static void removeOfProductFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadProductFavorites(context);
        favorites.remove(id);
        Storage.saveProductFavorites(favorites, context);
    }

    public static void addToOrganizationFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadOrganizationFavorites(context);
        if(!favorites.contains(id)){
            favorites.add(id);
        }
        Storage.saveOrganizationFavorites(favorites, context);
    }

    public static void addToSpeakerFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadSpeakerFavorites(context);
        if(!favorites.contains(id)){
            favorites.add(id);
        }
        Storage.saveSpeakerFavorites(favorites, context);
    }

    public static void addToProductFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadProductFavorites(context);
        if(!favorites.contains(id)){
            favorites.add(id);
        }
        Storage.saveProductFavorites(favorites, context);
    }

    public static void addToSessionFavorites(Integer sessionId, Context context) {
        ArrayList<Integer> favorites = Storage.loadSessionFavorites(context);
        // contains uses equals, so an equal Integer counts as present whether or not it is the
        // same object.
        if(!favorites.contains(sessionId)){
            favorites.add(sessionId);
        }
        Storage.saveSessionFavorites(favorites, context);
    }

    public static boolean isInSessionFavorites(int id, Context context) {
        ArrayList<Integer> favorites = Storage.loadSessionFavorites(context);
        // The int is boxed to Integer for contains, which then compares by value.
        return favorites.contains(id);
    }

    public static boolean isInProductFavorites(String id, Context context) {
        ArrayList<String> favorites = Storage.loadProductFavorites(context);
        return favorites.contains(id);
    }

    public static void saveOrganizationFavorites(ArrayList<String> favorites, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Like every save and add method here, this overwrites the full list; add and remove each
        // load, change and save in turn.
        editor.putString(AppCache.getInstance().getConfId() + "_" + KEY_ORGANIZATION_FAVORITES, Serializer.objectToString(favorites));
        editor.commit();
    }

    public static void saveSpeakerFavorites(ArrayList<String> favorites, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppCache.getInstance().getConfId() + "_" + KEY_SPEAKER_FAVORITES, Serializer.objectToString(favorites));
        editor.commit();
    }

    public static void saveProductFavorites(ArrayList<String> favorites, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppCache.getInstance().getConfId() + "_" + KEY_PRODUCT_FAVORITES, Serializer.objectToString(favorites));
        editor.commit();
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies up to 1024 bytes per pass until read returns -1, writing only the count actually
        // read. Neither stream is flushed or closed here; that is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * The bundled files of the event in the data language folderName: the asset folder that
     * getJSONString reads (see getDirName), "conferences/1" for the default "en" and
     * "conferences/1/fr" for "fr". Returns an empty array when listing fails.
     */
    public static String[] getCacheListNames(Context context, String folderName) {
        AssetManager assetManager = context.getAssets();
        String[] array = new String[0];
        try {
            // Lists only the conferences tree, never the media one. AssetManager.list returns bare
            // names of files and subfolders, so the default-language listing may include language
            // folder names such as "fr". A null folderName throws NullPointerException.
            array = assetManager.list("conferences/" + AppCache.getInstance().getConfId()
                    + (folderName.equals(DEFAULT_FILE_lOCATION) ? "" : FILE_SEPARATOR + folderName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }

    /*
     * Write one file to the data storage area
     * This file data must already exist in the Asset directory
     *
     */
    public static void updateFileFromCache(Boolean isMedia, Context context, String fileName) {
        // Read from the asset that getJSONString falls back to for this file
        String storageFileName = getDirName(isMedia, context);
        // The internal file being replaced and the asset being read both come from the same
        // getDirName prefix. An empty asset result overwrites the existing data with an empty
        // file. dataToFile also resets the timestamp, following the same isFirstInstall rule.
        writeToFile(isMedia, fileName, loadFileFromAsset(context, storageFileName, fileName), context);
    }

    /**
     * Returns only the flat name prefix, not a filesystem path; it is identical to getDirName. A
     * null Boolean passed here from writeToFile throws NullPointerException when it is unboxed.
     */
    public static String getAbsoluteFilePath(boolean isMedia, Context context){
        return getDirName(isMedia, context);
    }
}
