/*
 * Registers the device with Google Cloud Messaging, subscribes it to an Amazon SNS topic and
 * records the outcome. execute must receive the topic ARN first and the platform application ARN
 * second. doInBackground gets the registration ID, creates an SNS platform endpoint for it,
 * subscribes that endpoint to the topic, then saves the ID with the app version in shared
 * preferences. The returned message stays empty when one of these steps throws an IOException or
 * AmazonClientException. onPostExecute treats the empty string as failure and shows a dialog;
 * otherwise it turns the notifications choice on.
 */
package com.taldavel.android.events.lib.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.utils.PreferencesManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RegisterForGCMTask extends AsyncTask<String, Void, String> {

    /**
     * Preference keys under which storeRegistrationId saves the registration ID and the app
     * version code it was obtained on.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private boolean isSuccess= false;

    private GoogleCloudMessaging gcm;
    private Context context;


    /**
     * All three are set in doInBackground before sendRegistrationIdToBackend runs, and that method
     * reads them.
     */
    private String regid, topicArn, plateformAppArn;

    public RegisterForGCMTask(Context context){
        this.context= context;
    }

    @Override
    protected String doInBackground(String... params) {
        String msg = "";

        // params must hold at least two values; with fewer, ArrayIndexOutOfBoundsException is
        // thrown, and it is not among the caught types.
        topicArn = params[0];
        plateformAppArn = params[1];

        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }

            // Blocking network call, so it has to stay on the background thread.
            regid = gcm.register(SENDER_ID);

            // The ID is saved locally only after the SNS endpoint and subscription succeed, so a
            // failed subscription leaves no stored ID.
            sendRegistrationIdToBackend();
            storeRegistrationId(context, regid);
            msg = "Device registered, registration ID=" + regid;
        } catch (IOException | AmazonClientException ex) {
            ex.printStackTrace();
            // The notifications choice is switched off and msg stays empty, which onPostExecute
            // reads as failure.
            PreferencesManager.INSTANCE.setNotifsChoice(false);
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String s) {
        // An empty string means the catch path ran. The dialog cannot be cancelled and closes only
        // through its OK button.
        if(s.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
            builder.setCancelable(false);
            builder.setMessage(R.string.subscription_failed).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else{
            PreferencesManager.INSTANCE.setNotifsChoice(true);
        }
        super.onPostExecute(s);
    }

    /**
     * Creates an SNS platform endpoint for regid under the platform application. It then
     * subscribes that endpoint's ARN to the topic with the "application" protocol, so messages
     * published to the topic reach this device.
     */
    private void sendRegistrationIdToBackend() {

        BasicAWSCredentials creds = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
        // Create SNS Client
        AmazonSNSClient snsClient = new AmazonSNSClient(creds);
        // The system property sns.endpoint points the client at another SNS (e.g. a stand-in).
        if (System.getProperty("sns.endpoint") != null) {
            snsClient.setEndpoint(System.getProperty("sns.endpoint"));
        }

        CreatePlatformEndpointRequest endPointRequest = new CreatePlatformEndpointRequest();
        endPointRequest.setPlatformApplicationArn(plateformAppArn);
        endPointRequest.setToken(regid);

        CreatePlatformEndpointResult enpointResult = snsClient.createPlatformEndpoint(endPointRequest);

        SubscribeRequest subRequest = new SubscribeRequest()
                .withTopicArn(topicArn)
                .withProtocol("application")
                .withEndpoint(enpointResult.getEndpointArn());

        snsClient.subscribe(subRequest);
    }



    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Stored next to the ID so the ID can be matched to the app version it was obtained on.
        int appVersion = App.getAppVersion(context);
        Log.i("CGIEvents-Lib", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
