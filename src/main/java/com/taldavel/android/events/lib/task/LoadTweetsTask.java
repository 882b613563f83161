/*
 * Fetches tweets through twitter4j on a background thread and hands them to a listener on the UI
 * thread. The constructor reads the configured hashtag once: text containing "@" selects a user
 * timeline, anything else a search. doInBackground builds the client, then stores either the tweet
 * list or the TwitterException in fields. onPostExecute reads those fields, stops the loading
 * indicators and calls onComplete or onFailure. The listener must be set through
 * setOnCompleteListener before the task finishes, otherwise the result is dropped.
 */
package com.taldavel.android.events.lib.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.TwitterReference;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Asynchronous Task to load tweets.
 *
 */
public class LoadTweetsTask extends AsyncTask<Void, Void, Void> {
    private boolean showProgressDialog;
    private OnLoadCompleteListener onCompleteListener;
    private ProgressDialog progressDialog;
    /**
     * Filled by doInBackground; stays null when the Twitter call throws.
     */
    private List<twitter4j.Status> tweets;
    private MainActivity context;
    private TwitterReference twitterConfig;
    /**
     * True when the hashtag contains "@"; doInBackground then reads that user's timeline instead
     * of running a search.
     */
    private boolean isUserTimeline;
    private String tag;
    private RecyclerRefreshLayout mPullToRefreshLayout;
    /**
     * Set only when the Twitter call throws; if it is set, onPostExecute reports a failure instead
     * of the tweet list.
     */
    private TwitterException loadError;


    /**
     * Constructor
     *  @param context The application context.
     * @param showProgressDialog Displays a progress bar while loading data.
     * @param mPullToRefreshLayout layout associted witth swipe refresh
     * @param twitterConfig config file return by webservice
     */
    public LoadTweetsTask(MainActivity context, boolean showProgressDialog, RecyclerRefreshLayout mPullToRefreshLayout, TwitterReference twitterConfig) {
        this.context= context;
        this.showProgressDialog = showProgressDialog;

        if (twitterConfig != null) {
            // Any "@" anywhere in the text switches mode, for example "@news" or "#conf @news",
            // and the full text is then passed as the screen name.
            if(twitterConfig.getHashtag() != null && twitterConfig.getHashtag().contains("@")) {
                this.isUserTimeline = true;
            }

            if(twitterConfig.getHashtag() != null){
                this.tag = twitterConfig.getHashtag();
            }
        }
        this.mPullToRefreshLayout = mPullToRefreshLayout;
        this.twitterConfig = twitterConfig;
    }

    @Override
    protected void onPreExecute() {
        // The pull-to-refresh spinner is turned off so that the activity's indeterminate progress
        // bar is the only loading indicator shown.
        if(showProgressDialog) {
            if(mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }

            (context).setSupportProgressBarIndeterminateVisibility(true);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // The builder starts from twitter4j's own settings (twitter4j.* system properties,
        // twitter4j.properties): twitter4j.restBaseURL points the calls at another host.
        ConfigurationBuilder cb = new ConfigurationBuilder();

        // An access token that is null, empty or a single dot counts as absent. In that case the
        // built-in credentials in the else branch are used, and the consumer key and secret from
        // the config are ignored as well.
        if(twitterConfig.getAccessToken() != null && !twitterConfig.getAccessToken().equals("") && !twitterConfig.getAccessToken().equals(".")) {
            cb.setDebugEnabled(true)
                    .setOAuthConsumerKey(twitterConfig.getConsumerKey())
                    .setOAuthConsumerSecret(twitterConfig.getConsumerSecret())
                    .setOAuthAccessToken(twitterConfig.getAccessToken())
                    .setOAuthAccessTokenSecret(twitterConfig.getAccessTokenSecret());
        } else {
            // No access token configured: fall back to the built-in credentials
            cb.setDebugEnabled(true)
                    .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                    .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
                    .setOAuthAccessToken("YOUR_TWITTER_ACCESS_TOKEN")
                    .setOAuthAccessTokenSecret("YOUR_TWITTER_ACCESS_TOKEN_SECRET");
        }

        TwitterFactory tf = new TwitterFactory(cb.build());
        Twitter twitter = tf.getInstance();


        try {
            if(isUserTimeline){
                tweets = twitter.getUserTimeline(tag);
            }else {
                // A search returns 15 results by default. The default is kept when the settings
                // value is missing or not a number, because any exception from the lookup or the
                // parse is caught.
                int twitterSearchCount=15;
                try {
                    twitterSearchCount = Integer.parseInt(AppCache.getInstance().getConfig().getSettings().getTwitterSearchCount());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The whole tag, including a leading "#", is the search query text.
                Query query = new Query(tag);
                query.setCount(twitterSearchCount);
                QueryResult result = twitter.search(query);

                tweets = result.getTweets();
            }
        } catch (TwitterException te) {
            // The failure is kept for onPostExecute rather than reported from the background
            // thread. Only TwitterException is caught here.
            te.printStackTrace();
            loadError = te;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Both indicators are reset whatever the outcome, before the listener runs.
        if(mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }

        (context).setSupportProgressBarIndeterminateVisibility(false);

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(onCompleteListener != null) {
            if(loadError != null) {
                // The numeric error code is passed as a string, together with the exception
                // message.
                onCompleteListener.onFailure(String.valueOf(loadError.getErrorCode()), loadError.getMessage());
            } else {
                onCompleteListener.onComplete(tweets);
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled, so the listener is not called. It
     * also drops the dialog reference after dismissing it.
     */
    @Override
    protected void onCancelled() {
        // make to disable loader again

        (context).setSupportProgressBarIndeterminateVisibility(false);

        if(mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog= null;
        }

        super.onCancelled();
    }

    /**
     * Lets a caller clear the loading indicators directly, without cancelling the background
     * request.
     */
    public void cancelDialog(){
        // make to disable loader again

        (context).setSupportProgressBarIndeterminateVisibility(false);

        if(mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog= null;
        }
    }

    public void setOnCompleteListener(OnLoadCompleteListener onCompleteListener) {
        this.onCompleteListener= onCompleteListener;
    }

    public interface OnLoadCompleteListener{
        void onComplete(List<twitter4j.Status> tweets);
        void onFailure(String errorCode, String errorMessage);
    }
}
