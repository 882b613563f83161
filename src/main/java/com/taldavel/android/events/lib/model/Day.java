/*
 * Models one day as a date string. It parses the string into a Date so days can be sorted with
 * compareTo, and it formats it as a short label in the time zone from the cached configuration.
 */
package com.taldavel.android.events.lib.model;

import android.content.Context;

import com.taldavel.android.events.lib.cache.AppCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Day extends AbstractModel implements Comparable<Day>{

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getDateObject()
    {
    	 Date d = null;

    	 try 
    	 {
    		 // Expects "yyyy-MM-dd" and returns null when parsing fails. compareTo therefore needs
    		 // both days to parse.
    		 SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
 			 d = sdf_in.parse(date);

 		} 
    	 catch (ParseException e) 
    	 {
 			e.printStackTrace();
 		}
    	 
    	 return d;
    }
    
    public String getFormatedDate(Context context) {
		
    	String dateStr = "";
		
		try
		{
		
			// The two branches expect different inputs. French devices parse a date-only
			// "yyyy-MM-dd" and output "dd MMM", while other languages parse a full timestamp with
			// milliseconds and an RFC 822 offset such as "-0500" and output "MMM dd".
			if (Locale.getDefault().getISO3Language().equals("fra")) 
			{
				
				if(date != null)
				{
				
					SimpleDateFormat dateFormat_in = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);
					SimpleDateFormat dateFormat_out  = new SimpleDateFormat("dd MMM", Locale.CANADA_FRENCH);
					
					
					// Both formatters get the same configured zone, so parsing and formatting
					// agree. A null or empty zone leaves the device default in place.
					if(AppCache.getInstance().getConfig() != null){
						String timeZone =   AppCache.getInstance().getConfig().getTimeZone();
						if(timeZone != null && !timeZone.equals("")){
							TimeZone tz = TimeZone.getTimeZone(timeZone);
							dateFormat_out.setTimeZone(tz);
							dateFormat_in.setTimeZone(tz);
						}
					}
					

					try 
					{
						Date convertedDate = dateFormat_in.parse(date);
						
						dateStr = dateFormat_out.format(convertedDate);
					} 
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
					
				}
			}
			else
			{
				
				SimpleDateFormat dateFormat_in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				SimpleDateFormat dateFormat_out = new SimpleDateFormat("MMM dd");
				
				if(AppCache.getInstance().getConfig() != null){
					String timeZone =   AppCache.getInstance().getConfig().getTimeZone();
					if(timeZone != null && !timeZone.equals("")){
						TimeZone tz = TimeZone.getTimeZone(timeZone);
						dateFormat_out.setTimeZone(tz);
						dateFormat_in.setTimeZone(tz);
					}
				}
				
	
				if(date != null)
				{
					
					Date convertedDate;
					
					convertedDate = dateFormat_in.parse(date);
					
					dateStr = dateFormat_out.format(convertedDate);
				}
			}

		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		// Returns an empty string when the date is null or does not parse.
		return dateStr;
	}

	@Override
	public int compareTo(Day another) {
		 
		return getDateObject().compareTo(another.getDateObject());
	}
}
