/*
 * Sends one survey section's answers to the events web service. doInBackground tags the
 * SurveyAnswer with the shared device ID and serializes it with Jackson. It then rewrites each
 * question's value into a one-element array and posts the result when the network is available.
 * onPostExecute passes the response, or null, to the listener. The context must be a MainActivity,
 * because onPreExecute and onPostExecute cast it to check whether the activity is destroyed before
 * touching the dialog.
 */
package com.taldavel.android.events.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.util.json.Jackson;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.SurveyAnswer;
import com.taldavel.android.events.lib.model.WSResponse;
import com.taldavel.android.events.lib.webservice.EventsAPI;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous Task to send the answers of a survey section.
 *
 */
public class SendSurveyAnswersTask extends AsyncTask<Void, Void, Void> {
    private boolean showProgressDialog;
    private OnLoadCompleteListener onCompleteListener;
    private ProgressDialog progressDialog;
    /**
     * Stays null when there is no network or the request throws.
     */
    private WSResponse response;
    private Context context;
    private SurveyAnswer s;
    private int surveyId;
    private int surveySectionId;


    /**
     * Constructor
     *
     * @param context The application context.
     * @param showProgressDialog Displays a progress bar while loading data.
     */
    public SendSurveyAnswersTask(Context context, boolean showProgressDialog, SurveyAnswer s, int surveyId, int surveySectionId) {
        this.context= context;
        this.showProgressDialog = showProgressDialog;
        this.s= s;
        this.surveySectionId = surveySectionId;
        this.surveyId =surveyId;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is skipped when the activity is already destroyed, since it cannot be
        // attached to that activity's window.
        if(!((MainActivity)context).isDestroyed() && showProgressDialog) {
            progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading), true, false);
            progressDialog.setCancelable(true);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);



        // Uses the same device_id key as the rating task: generated once when empty, then reused.
        String deviceId= prefs.getString("device_id", "");
        if(deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }

        s.setUserIdentifier(deviceId);

        String url = EventsAPI.getSurveyAnswers(AppCache.getInstance().getConfId(),surveyId,surveySectionId);

        // The Jackson output must contain a "questions" array whose items each have a "value".
        // Otherwise a JSONException is logged and newsjson stays empty.
        String json = Jackson.toJsonString(s);

        // Each question value is sent as a one-element array, as a number when it parses as one
        String newsjson="";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jObjArray = jsonObject.getJSONArray("questions");

             for (int i = 0; i < jObjArray.length(); i++) {
            JSONObject item = (JSONObject) jObjArray.get(i);

            String value = item.getString("value");


               try
               {
                   // For example, value "4" becomes [4], while "yes" or "4.5" fail to parse as an
                   // integer and become ["yes"] or ["4.5"].
                   Integer integerValue = Integer.parseInt(value);
                   JSONArray arr = new JSONArray();
                   arr.put(integerValue);
                   item.put("value",arr);

               }
               catch(Exception e)
               {

                   JSONArray arr = new JSONArray();
                   arr.put(value);
                   item.put("value",arr);
               }
            }

            newsjson = jsonObject.toString();
            Log.i("SendSurvey","newsjson ="+newsjson);
        }
        catch (JSONException e) {
            // After a parse failure, the empty newsjson is still what gets sent below.
            Log.e("SendSurvey", "Error parsing data ");

        }


        // Without a network the request is skipped and response stays null.
        if (NetworkUtil.isNetworkAvailable(context)){
            try {
                response = NetworkUtil.makeRequest(url, newsjson, context);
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
        // Only the dismiss depends on the activity still being alive; the listener below is called
        // in every case.
        if(!((MainActivity)context).isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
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
