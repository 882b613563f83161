/*
 * Turns a list of twitter4j Status objects into list rows, one per tweet, each showing the posting
 * time, the author's "@" handle, display name and tweet text. A row view is inflated only when
 * none can be recycled, and a ViewHolder kept in the view's tag lets later calls rebind text
 * without looking the child views up again.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import twitter4j.Status;

public class TwitterListAdapter extends ArrayAdapter<Status>{

    private Context context;
    

    /**
     * The resource id only goes to ArrayAdapter; getView inflates its own row layout instead.
     */
    public TwitterListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v = convertView;
        // A null convertView means no row can be reused, so a new one is built and its holder is
        // attached before binding.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_twitter_row, null);
            
            viewHolder = new ViewHolder();
            viewHolder.dateTv = (TextView)v.findViewById(R.id.date);
            viewHolder.username = (TextView)v.findViewById(R.id.username);
            viewHolder.screenName = (TextView)v.findViewById(R.id.screenname);
            viewHolder.message = (TextView)v.findViewById(R.id.message);
            
            v.setTag(viewHolder);
            
        }
        
        // Runs for both new and recycled rows, since both already carry a holder in their tag.
        viewHolder = (ViewHolder) v.getTag();
        Status tweet = getItem(position);
        
        if (tweet != null) {
            
        	if(viewHolder.dateTv != null){
        		Date date = tweet.getCreatedAt();
        		// A tweet created on 5 March at 14:07 shows as "Mar 5, 14:07", with month names in
        		// the device's default locale.
        		DateFormat df = new SimpleDateFormat("MMM d, HH:mm");
        		String formattedDate = df.format(date);
        		viewHolder.dateTv.setText(formattedDate);
            }
        	// The username view gets the handle with "@", while the screenName view gets the
        	// display name.
        	viewHolder.username.setText("@"+tweet.getUser().getScreenName()); 
        	viewHolder.message.setText(tweet.getText()); 
        	viewHolder.screenName.setText(tweet.getUser().getName());
            
        }

        return v;
    }
    
    static class ViewHolder {
        public TextView dateTv;
        public View indicator;
        public TextView username;
        public TextView screenName;
        public TextView message;
        
    }
   
}
