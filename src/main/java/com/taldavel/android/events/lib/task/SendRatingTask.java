/*
 * Saves a session rating locally and posts it to the events web service. doInBackground stores the
 * rating in shared preferences under a key built from the conference and session IDs and makes
 * sure a device ID exists. It then serializes a Rating with Gson and sends it when the network is
 * available. onPostExecute hands the response, or null, to the listener. The optional progress
 * dialog opened in onPreExecute is closed in onPostExecute, onCancelled or cancelDialog.
 */
package com.taldavel.android.events.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Rating;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.WSResponse;
import com.taldavel.android.events.lib.webservice.EventsAPI;
import com.taldavel.android.events.lib.webservice.NetworkUtil;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * Asynchronous Task to send the rating of a session.
 * 
 */
public class SendRatingTask extends AsyncTask<Void, Void, Void> {
	private boolean showProgressDialog;
	private OnLoadCompleteListener onCompleteListener;
	private ProgressDialog progressDialog;
	/**
	 * Stays null when there is no network or the request throws; the listener receives it as it
	 * is.
	 */
	private WSResponse response;
	private Context context;
	private Session s;
	private int rating;


	/**
	 * Constructor
	 * 
	 * @param context The application context.
	 * @param showProgressDialog Displays a progress bar while loading data.
	 */
	public SendRatingTask(Context context, boolean showProgressDialog, int rating, Session s) {
		this.context= context;
		this.showProgressDialog = showProgressDialog;
		this.rating= rating;
		this.s= s;
	}

	@Override
	protected void onPreExecute() {
		if(showProgressDialog) {

			// The dialog is built as indeterminate and not cancelable, and the next line then
			// allows cancelling it with the back button.
			progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading), true, false);
			progressDialog.setCancelable(true);
		}

	}

	@Override
	protected Void doInBackground(Void... params) {

        Rating rate= new Rating();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int sessionId= s.getId();
        // For example, conference 12 and session 34 give the key "12_rating_34". The rating is
        // stored before any network check, so it is kept even when sending fails.
        prefs.edit().putInt(AppCache.getInstance().getConfId() + "_rating_" + sessionId, rating).commit();


        // An empty value means no device ID exists yet. A random UUID is then generated once and
        // reused by later ratings and by survey answers that read the same key.
        String deviceId= prefs.getString("device_id", "");
        if(deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }


        rate.setValue(rating);
        rate.setDeviceId(deviceId);


        String url= EventsAPI.getRating(AppCache.getInstance().getConfId(), sessionId);

        Gson gson= new Gson();
        String json= gson.toJson(rate);

        // Without a network the request is skipped and response stays null.
        if (NetworkUtil.isNetworkAvailable(context)){
            try {
                response = NetworkUtil.makeRequest(url, json, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		return  null;
	}

	@Override
	protected void onCancelled() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog= null;
		}

		super.onCancelled();
	}

	/**
	 * Closes the dialog without cancelling the background request.
	 */
	public void cancelDialog(){
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog= null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if(onCompleteListener != null) {
			onCompleteListener.onComplete(response);
		}
		super.onPostExecute(result);
	}

	public void setOnCompleteListener(OnLoadCompleteListener onCompleteListener) {
		this.onCompleteListener= onCompleteListener;
	}

	public interface OnLoadCompleteListener{



		void onComplete(WSResponse response);
		void onFailure(String errorCode, String errorMessage);
	}
}
