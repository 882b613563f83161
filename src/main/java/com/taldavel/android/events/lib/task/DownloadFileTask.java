package com.taldavel.android.events.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous Task to download a document so that another app can open it.
 *
 * execute(url) downloads the url into the "downloads" folder of the app's cache directory, under
 * the url's file name (an earlier file of that name is replaced), and hands back a content:// Uri
 * for it from the FileProvider of authority "<package name>.fileprovider" (declared in the
 * manifest, with the folder listed in res/xml/file_paths.xml). The Uri's path ends with the file
 * name, so its extension gives the MIME type, and the receiving app can read it once the intent
 * carries FLAG_GRANT_READ_URI_PERMISSION.
 *
 * On failure the listener gets onFailure(errorCode, errorMessage) with one of the codes
 * "invalid_url" (null, empty or malformed url), "http_error" (a status other than 2xx; the
 * message holds the status), "io_error" (connection or file error) or "file_provider_error"
 * (the file is outside the provider's paths or no provider is declared).
 */
public class DownloadFileTask extends AsyncTask<String, Void, Uri> {

    private static final String TAG = DownloadFileTask.class.getSimpleName();

    private static final String DOWNLOADS_FOLDER = "downloads";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    // HttpURLConnection does not follow a redirect from http to https by itself.
    private static final int MAX_REDIRECTS = 5;

    private boolean showProgressDialog;
    private OnLoadCompleteListener onCompleteListener;
    private ProgressDialog progressDialog;
    private Context context;
    private String errorCode;
    private String errorMessage;

    /**
     * Constructor
     *
     * @param context The activity context (the progress dialog needs one).
     * @param showProgressDialog Displays a progress dialog while downloading.
     */
    public DownloadFileTask(Context context, boolean showProgressDialog) {
        this.context = context;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (showProgressDialog) {
            // Like SendRatingTask: indeterminate, and the back button may close the dialog. Closing
            // it does not stop the download, and the listener is still called.
            progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading), true, false);
            progressDialog.setCancelable(true);
        }
    }

    @Override
    protected Uri doInBackground(String... params) {
        String url = (params != null && params.length > 0) ? params[0] : null;
        if (url == null || url.trim().equals("")) {
            fail("invalid_url", "No url to download");
            return null;
        }
        url = url.trim();

        File folder = new File(context.getCacheDir(), DOWNLOADS_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            fail("io_error", "Cannot create " + folder);
            return null;
        }
        File file = new File(folder, getFileName(url));
        // The body goes to a temporary file first, so a broken download never leaves a partial
        // file under the final name.
        File partFile = new File(folder, file.getName() + ".part");

        HttpURLConnection connection = null;
        try {
            URL current = new URL(url);
            int status = 0;
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) current.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                    current = new URL(current, location);
                    connection.disconnect();
                    continue;
                }
                break;
            }
            if (status < 200 || status >= 300) {
                fail("http_error", "HTTP " + status + " for " + url);
                return null;
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                Storage.copyFile(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (file.exists() && !file.delete()) {
                fail("io_error", "Cannot replace " + file);
                return null;
            }
            if (!partFile.renameTo(file)) {
                fail("io_error", "Cannot write " + file);
                return null;
            }
        } catch (java.net.MalformedURLException e) {
            fail("invalid_url", e.getMessage());
            return null;
        } catch (IOException | ClassCastException e) {
            // ClassCastException: a url that is not http or https (file:, ftp:...).
            Log.e(TAG, "Download failed: " + url, e);
            fail("io_error", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (partFile.exists()) {
                partFile.delete();
            }
        }

        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "No FileProvider path for " + file, e);
            fail("file_provider_error", e.getMessage());
            return null;
        }
    }

    /**
     * The last path segment of the url without query or fragment, e.g. "guide.pdf" for
     * "https://host/docs/guide.pdf?v=2", decoded and with every character other than letters,
     * digits, '.', '-', '_', '(' and ')' replaced by '_' (the set that
     * MimeTypeMap.getFileExtensionFromUrl accepts). An url with no file name gives "download".
     */
    private static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = UIUtil.getFileNameFromUrl(path);
        if (name != null) {
            name = Uri.decode(name).replaceAll("[^A-Za-z0-9._()\\-]", "_");
        }
        if (name == null || name.equals("") || name.equals(".") || name.equals("..")) {
            name = "download";
        }
        return name;
    }

    private void fail(String code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Uri result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (onCompleteListener != null) {
            if (result != null) {
                onCompleteListener.onComplete(result);
            } else {
                onCompleteListener.onFailure(errorCode, errorMessage);
            }
        }
        super.onPostExecute(result);
    }

    public void setOnCompleteListener(OnLoadCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public interface OnLoadCompleteListener {
        void onComplete(Uri fileUri);
        void onFailure(String errorCode, String errorMessage);
    }
}
