/*
 * Static helpers that build and style list rows, action bars, icons and images from the design
 * settings held in AppCache. Most styling methods read a Design from AppCache, parse one of its
 * color strings with Color.parseColor, and fall back to a fixed default when the config, the
 * design or the parse is missing or fails, so one bad color costs only that color. Row builders
 * inflate a layout, apply the selector background from getSelectorBackgroundDrawable, fill in the
 * text and tint the icon through colorizeIcon. Image helpers turn a URL into a file name with
 * getFileNameFromUrl, then look for it in the external cache dir, the assets or the drawable
 * resources. The class keeps no state of its own; design values are read from AppCache on each
 * call.
 */
package com.taldavel.android.events.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.colors.ColorUtils;
import com.taldavel.android.events.lib.utils.colors.DominantColorCalculator;
import com.taldavel.android.events.lib.utils.images.PicassoImageCache;
import com.taldavel.android.events.lib.views.CircularImageView;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.views.NetworkImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class UIUtil {
	/**
	 * Upper bound on the sum of the red, green and blue bytes; getPrimaryAccentColor(ArrayList)
	 * accepts only colors whose sum is below it, which rules out near-white colors.
	 */
	public static final int COLOR_THRESHOLD = 650; //max = 765
	
	public static void showNoInternetToast(Context cxt){
		Toast.makeText(cxt, cxt.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
	}

	/**
	 * Delegates to DominantColorCalculator and returns only the primaryAccent field of the scheme
	 * it computes from the bitmap.
	 */
	public static int getPrimaryAccentColor(Bitmap bmp){
		int primaryAccentColor = new DominantColorCalculator(bmp).getColorScheme().primaryAccent;
		return primaryAccentColor;
	}

	/**
	 * Returns the first color in list order whose channel sum is under COLOR_THRESHOLD. For
	 * example, #FFFFFF sums to 765 and is skipped, while #336699 sums to 51 + 102 + 153 = 306 and
	 * is returned. A null list, an empty list, or a list where every color is too light gives
	 * Color.BLACK. A string that Color.parseColor rejects throws, because nothing here catches it.
	 */
	public static int getPrimaryAccentColor(ArrayList<String> hexColors){
		if(hexColors != null){
			int primaryAccentColor;
			for(String hex : hexColors){
				 int Hexcolor = Color.parseColor(hex);
				 // Shifting and masking takes each 8-bit channel out of the packed ARGB int, so
				 // each channel is in 0..255 and the sum is in 0..765.
				 int red = (Hexcolor >> 16) & 0xFF;
				 int green = (Hexcolor >> 8) & 0xFF;
				 int blue = (Hexcolor >> 0) & 0xFF;
				 if((red + green + blue) < COLOR_THRESHOLD){
					 primaryAccentColor = Hexcolor; 
					 return primaryAccentColor;
				 }
			}		
		}
		return Color.BLACK;
	}
	
	/**
	 * Inflates a speaker row and fills in the photo, the full name and the title. The speaker must
	 * have a non-null image, because its thumbnail URL is read without a check.
	 */
	public static View getSpeakerRow(Speaker r, Context cxt){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_speaker_row, null);
		TextView line1Tv = (TextView) v.findViewById(R.id.speaker_line1);
		TextView line2Tv = (TextView) v.findViewById(R.id.speaker_line2);
		TextView line3Tv = (TextView) v.findViewById(R.id.speaker_line3);
		INetworkImageView view = (INetworkImageView) v.findViewById(R.id.speaker_photo_thumbnail);

		INetworkImageView thumbnailImg;
		// Defaults to true, so rounded photos are used when the config or its settings are absent.
		boolean isRoundedPicture = true;
		if(AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getSettings() != null){
			isRoundedPicture = AppCache.getInstance().getConfig().getSettings().isRoundedPictures();
		}
		// The circular view is used only on Honeycomb or later and only when rounded pictures are
		// enabled. Otherwise the plain NetworkImageView with the second id is shown. Both branches
		// then share the setup below through the INetworkImageView interface.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB && isRoundedPicture){
			thumbnailImg = (CircularImageView) v.findViewById(R.id.speaker_photo_thumbnail);
		} else{
			thumbnailImg = (NetworkImageView) v.findViewById(R.id.speaker_photo_thumbnail2);
		}
		
		thumbnailImg.setVisibility(View.VISIBLE);
		// Raises the chosen thumbnail above its sibling in the layout, since both photo views sit
		// in the same row.
		thumbnailImg.bringToFront();
		String thumbPath = r.getImage().getThumbnail();

		// The default image is set before the URL, so the placeholder is in place when loading
		// starts or fails.
		thumbnailImg.setDefaultImageResId(R.drawable.user_new)	;
		thumbnailImg.setImageUrl(thumbPath);
		
		RelativeLayout layout1 = (RelativeLayout) v.findViewById(R.id.content_layout);
		View indicator = v.findViewById(R.id.indicator);
		indicator.setVisibility(View.GONE);
		int primaryColor = Color.BLACK;

		// The name color comes from the design's label primary color. It stays black when there is
		// no config or design, or when the string cannot be parsed.
		Design d = null;
    	if(AppCache.getInstance().getConfig() != null){
    		d = AppCache.getInstance().getConfig().getDesign();
    	}
    	if(d != null){
    		try{
    			primaryColor = Color.parseColor(d.getLabelPrimaryColor());
    		} catch(Exception ex){
    			ex.printStackTrace();
    		}
		}
		line1Tv.setTextColor(primaryColor);
		// First and last name are joined with one space; a null part is written out by string
		// concatenation as "null".
		line1Tv.setText(r.getFirst_name() + " " + r.getLast_name());
		line2Tv.setText(r.getTitle());
		// The third line is always hidden for speakers; only name and title are shown.
		line3Tv.setVisibility(View.GONE);
	
		return v;
	}

	/**
	 * Builds a document row with the non-catalogue selector background; when the document is null
	 * the two text lines keep whatever the layout defines.
	 */
	public static View getDocumentRow(Document d, Context cxt){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_document_row, null);

		View layout1 = v.findViewById(R.id.layout);
		RelativeLayout selectorBackgroundDrawable = (RelativeLayout)getSelectorBackgroundDrawable(cxt, layout1, false);
		
		TextView line1Tv = (TextView) v.findViewById(R.id.line1);
		TextView line2Tv = (TextView) v.findViewById(R.id.line2);
		if(d != null){
			line1Tv.setText(d.getName());
			line2Tv.setText(d.getSize());
		}
		
		return v;
	}
	
	/**
	 * Same steps as getDocumentRow: it inflates the same item_document_row layout and fills in the
	 * name and the size.
	 */
	public static View getDocumentProductRow(Document d, Context cxt){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_document_row, null);
		
		View layout1 = v.findViewById(R.id.layout);
		RelativeLayout selectorBackgroundDrawable = (RelativeLayout)getSelectorBackgroundDrawable(cxt, layout1, false);
		TextView line1Tv = (TextView) v.findViewById(R.id.line1);
		TextView line2Tv = (TextView) v.findViewById(R.id.line2);
		if(d != null){
			line1Tv.setText(d.getName());
			line2Tv.setText(d.getSize());
		}

		return v;
	}
	
	/**
	 * Converts density-independent pixels to pixels and rounds to the nearest int by adding 0.5
	 * before the cast truncates. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	public static int getPixelFromDp(int dps,  Context cxt){
		float scale =  cxt.getResources().getDisplayMetrics().density;
		int pixels = (int) (dps * scale + 0.5f);
		
		return pixels;
	}

	public static View getSeparatorRow(Context cxt){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.separator, null);
		return v;
	}
	
	/**
	 * Looks up a drawable by name in this app's package. Hyphens are replaced with underscores
	 * first because resource names cannot hold hyphens, so "speaker-photo" is looked up as
	 * "speaker_photo". Resources.getIdentifier returns 0 when nothing matches. A null name throws
	 * at the replace call.
	 */
	public static int getImageId(Context context, String imageName) {
		imageName = imageName.replace("-", "_");
	    final int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

		return id;
	}
	
	/**
	 * FilenameUtils.getName keeps only the text after the last slash or backslash, so
	 * "docs/guide.pdf" gives "guide.pdf". This name is the key used for the external cache dir and
	 * for the assets.
	 */
	public static String getFileNameFromUrl(String urlStr){
		String fileName = FilenameUtils.getName(urlStr);
		return fileName;
	}
	
    /**
     * Like getFileNameFromUrl, but it also strips the extension, so "docs/guide.pdf" gives
     * "guide". A null name becomes the empty string instead of being passed on.
     */
    public static String getFileNameFromUrlWithoutExtension(String urlStr){
    	String fileName = FilenameUtils.getName(urlStr);
    	if(fileName != null)
    		fileName = FilenameUtils.removeExtension(fileName);
    	else
    		fileName = "";
		return fileName;
	}
    
	/**
	 * Paints a section header with the design's table section header color, or gray when the
	 * config, the design or the parse is missing or fails.
	 */
	public static void setHeaderBackground(Context cxt, View v) {
    	int bgColor = Color.GRAY;
     	Design d = null;
     	if(AppCache.getInstance().getConfig() != null){
     		d = AppCache.getInstance().getConfig().getDesign();
     	}
     	if(d != null){
     		try{
     			bgColor = Color.parseColor(d.getTableSectionHeaderColor());
     		} catch(Exception ex){
     			ex.printStackTrace();
     		}
		}
		v.setBackgroundColor(bgColor);
	}
	
	/**
	 * Maps a menu icon name from the config to a bundled drawable. The name is lowercased and
	 * hyphens and spaces become underscores, so "Icon-My Schedule" matches "icon_my_schedule".
	 * Null, empty or unknown names all give rsz_icon_about.
	 */
	public static int getDrawableIdFromName(String imageName){
		int resId =  R.drawable.rsz_icon_about;
		if(imageName != null && ! imageName.isEmpty()){
			String name = imageName.toLowerCase();
			name = name.replace("-", "_").replace(" ", "_");
			
			if(name.equals("icon_about")){
				resId =  R.drawable.rsz_icon_about;
			} else if(name.equals("icon_program")){
				resId =  R.drawable.rsz_icon_program;
			} else if(name.equals("icon_speakers")){
				resId =  R.drawable.rsz_icon_speakers;
			} else if(name.equals("icon_floorplans")){
				resId =  R.drawable.rsz_icon_floorplans;
			} else if(name.equals("icon_sponsors")){
				resId =  R.drawable.rsz_icon_sponsors;
			} else if(name.equals("icon_map")){
				resId =  R.drawable.rsz_icon_map;
			} else if(name.equals("icon_information")){
				resId =  R.drawable.rsz_icon_information;
			} else if(name.equals("icon_facebook")){
				resId =  R.drawable.rsz_icon_facebook;
			} else if(name.equals("icon_rss")){
				resId =  R.drawable.rsz_icon_rss;
			} else if(name.equals("icon_twitter")){
				resId =  R.drawable.rsz_icon_twitter;
			} else if(name.equals("icon_youtube")){
				resId =  R.drawable.rsz_icon_youtube;
			} else if(name.equals("icon_favorites")){
				resId =  R.drawable.ic_favorite;
			} else if(name.equals("icon_my_schedule")){
				resId =  R.drawable.rsz_icon_my_schedule;
			} else if(name.equals("icon_surveys")){
				resId =  R.drawable.rsz_icon_surveys;
			} else if(name.equals("icon_documents")){
				resId =  R.drawable.rsz_icon_documents;
			} else if(name.equals("icon_attendees")){
				resId =  R.drawable.rsz_icon_attendees;
			} else if(name.equals("icon_exhibitors")){
				resId =  R.drawable.rsz_icon_exhibitors;
			} else if(name.equals("icon_home")){
				resId =  R.drawable.rsz_icon_home;
			} else if(name.equals("icon_about")){
				resId =  R.drawable.ic_about;
			} else if(name.equals("icon_themes")){
				resId =  R.drawable.rsz_icon_themes;
			} else if(name.equals("icon_logout")){
				resId =  R.drawable.rsz_icon_logout;
			} else if(name.equals("icon_products")){
				resId =  R.drawable.rsz_icon_products;
			} else if(name.equals("icon_web_view")){
				resId =  R.drawable.rsz_icon_web_views;
			}  else if(name.equals("icon_atmanco")){
				resId =  R.drawable.rsz_icon_atmanco;
			}  else if(name.equals("icon_administrivia")){
				resId =  R.drawable.ic_admin;
			}  else if(name.equals("icon_anniversary")){
				resId =  R.drawable.ic_anniv;
			}  else if(name.equals("icon_dates")){
				resId =  R.drawable.ic_dates;
			}  else if(name.equals("icon_hiring")){
				resId =  R.drawable.ic_hiring;
			}  else if(name.equals("icon_leaders")){
				resId =  R.drawable.ic_leaders;
			}  else if(name.equals("icon_miscelleanous")){
				resId =  R.drawable.ic_misc;
			}  else if(name.equals("icon_news")){
				resId =  R.drawable.rsz_icon_news;
			}  else if(name.equals("icon_offers")){
				resId =  R.drawable.ic_offers;
			}  else if(name.equals("icon_opportunities")){
				resId =  R.drawable.ic_opportunities;
			}  else if(name.equals("icon_reading")){
				resId =  R.drawable.ic_reading;
			}  else if(name.equals("icon_team")){
				resId =  R.drawable.ic_team;
			}  else if(name.equals("icon_training")){
				resId =  R.drawable.ic_training;
			}  else if(name.equals("icon_ambassadeurs")){
				resId =  R.drawable.rsz_icon_ambassadeurs;
			}  else if(name.equals("icon_chercheurs")){
				resId =  R.drawable.rsz_icon_chercheurs;
			}  else if(name.equals("icon_chefs")){
				resId =  R.drawable.rsz_icon_chefs;
			}  else if(name.equals("icon_wine")){
				resId =  R.drawable.rsz_icon_wine;
			}  else if(name.equals("icon_ice_breaker")){
				resId =  R.drawable.rsz_icon_ice_breaker;
			} else if(name.equals("icon_correspondence")){
				resId =  R.drawable.rsz_icon_correspondence;
			} else if(name.equals("icon_auction")){
				resId =  R.drawable.icon_auction;
			} else if(name.equals("icon_transport")){
				resId =  R.drawable.icon_transport;
			} 
		}
		
		return resId;
	}
	
	/**
	 * Sets up the action bar: it shows the title with up navigation and colors the bar and the
	 * title from the design. The Context must be an AppCompatActivity, because it is cast to one
	 * for the tint manager and the title lookup.
	 */
	public static void initActionBar(ActionBar mActionBar, String title, Context c){
		Design d = null;
     	if(AppCache.getInstance().getConfig() != null){
     		d = AppCache.getInstance().getConfig().getDesign();
     	}
     	
        int actionBarColor = Color.DKGRAY;
        int labelPrimaryColor = Color.WHITE;
        int actionBarTitleColor = Color.WHITE;
        
        // Each color is parsed in its own try, so one bad string keeps only that color's default,
        // while the other two still take the design value.
        if(d != null){
         	try {
         		actionBarColor = Color.parseColor(d.getNavigationBarColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
          	try {
          		labelPrimaryColor = Color.parseColor(d.getLabelPrimaryColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
          	try {
          		actionBarTitleColor = Color.parseColor(d.getNavigationBarTitleColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
        }
		// Tints the back arrow drawable with the title color; the drawable itself is not returned
		// or attached here.
		colorizeIcon(R.drawable.ic_ab_back_holo_white, actionBarTitleColor, c);
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
	    mActionBar.setTitle(title);
		
        // On API 19 and later the bar color is passed through
        // ColorUtils.adjustAlphaWithCompensation with 0.9, and SystemBarTintManager paints the
        // status and navigation bars in that same color so they match the action bar.
        if (Build.VERSION.SDK_INT >= 19) {
        	int barColor = ColorUtils.adjustAlphaWithCompensation(actionBarColor, 0.9f);
			mActionBar.setBackgroundDrawable(new ColorDrawable(barColor));
			SystemBarTintManager tintManager = new SystemBarTintManager((AppCompatActivity)c);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(barColor);
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
		}

	    // Finds the platform action bar title view by its system id name. The view can be absent,
	    // for example with the AppCompat bar, so the null check below is needed before recoloring
	    // and centering it.
	    int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    TextView tvTitle = (TextView) ((AppCompatActivity)c).findViewById(titleId); 
	    if(tvTitle != null){
		    tvTitle.setGravity(Gravity.CENTER);
		    tvTitle.setTextColor(actionBarTitleColor);	    	
	    }
	}
	
	/**
	 * Same as initActionBar, but it reads the design from the catalogue config and does not center
	 * the title.
	 */
	public static void initActionBarForCatalog(ActionBar mActionBar, String title, Context c){
		Design d = null;
     	if(AppCache.getInstance().getCatalogueConfig() != null){
     		d = AppCache.getInstance().getCatalogueConfig().getDesign();
     	}
     	
        int actionBarColor = Color.DKGRAY;
        int labelPrimaryColor = Color.WHITE;
        int actionBarTitleColor = Color.WHITE;
        
        if(d != null){
         	try {
         		actionBarColor = Color.parseColor(d.getNavigationBarColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
          	try {
          		labelPrimaryColor = Color.parseColor(d.getLabelPrimaryColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
          	try {
          		actionBarTitleColor = Color.parseColor(d.getNavigationBarTitleColor());
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
         	
        }
		colorizeIcon(R.drawable.ic_ab_back_holo_white, actionBarTitleColor, c);
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
	    mActionBar.setTitle(title);
		
        if (Build.VERSION.SDK_INT >= 19) {
        	int barColor = ColorUtils.adjustAlphaWithCompensation(actionBarColor, 0.9f);
			mActionBar.setBackgroundDrawable(new ColorDrawable(barColor));
			SystemBarTintManager tintManager = new SystemBarTintManager((AppCompatActivity)c);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(barColor);
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
		}

	    int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    TextView yourTextView = (TextView) ((AppCompatActivity)c).findViewById(titleId); 
	    if(yourTextView != null){
		    yourTextView.setTextColor(actionBarTitleColor);	    	
	    }
	}
	
	//to handle selector inside list items
	@SuppressLint("NewApi")
	public static View getSelectorBackgroundDrawable(Context cxt, View layout, boolean forCatalog){
		Design d = null;
		if(forCatalog){
	     	if(AppCache.getInstance().getCatalogueConfig() != null){
	     		d = AppCache.getInstance().getCatalogueConfig().getDesign();
	    	} 
		} else {
	     	if(AppCache.getInstance().getConfig() != null){
	     		d = AppCache.getInstance().getConfig().getDesign();
	     	}
		}
     	int bgColor = Color.WHITE;
     	int selectedColor = Color.parseColor("#0D000000");
     	if(d != null){
     		try{
     			bgColor = Color.parseColor(d.getTableCellBackgroundColor());
     		} catch(Exception ex){
     			ex.printStackTrace();
     		}
		}

		// A StateListDrawable uses the first entry whose states match, so order matters: a pressed
		// or checked row shows selectedColor even though it is also enabled. A disabled row with
		// no other state matches none of the entries and gets no fill.
		StateListDrawable stateD = new StateListDrawable();
		stateD.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
		stateD.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selectedColor));
		stateD.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(bgColor));
		stateD.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(bgColor));
		
		layout.setBackground(stateD);
		return layout;
	} 
	
	//to handle selector inside thread list items
	@SuppressLint("NewApi")
	public static View getSelectorThreadBackgroundDrawable(Context cxt, View layout){
		
		Design d = null;
     	if(AppCache.getInstance().getConfig() != null){
     		d = AppCache.getInstance().getConfig().getDesign();
     	}
     	int bgColor = Color.WHITE;
		int headerColor = Color.parseColor("#0D000000");
		
     	if(d != null){
     		try{
     			bgColor = Color.parseColor(d.getTableCellThreadBackgroundColor());
     		} catch(Exception ex){
     			ex.printStackTrace();
     		}
     		try{
     			headerColor = Color.parseColor(d.getTableSectionHeaderColor());
     		} catch(Exception ex){
     			ex.printStackTrace();
     		}
		}

		StateListDrawable stateD = new StateListDrawable();
		stateD.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(headerColor));
		stateD.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(headerColor));
		stateD.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(headerColor));
		stateD.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(bgColor));
		
		layout.setBackground(stateD);
		return layout;
	} 
	
	/**
	 * Loads the icon drawable and sets a SRC_ATOP filter in the given color, which keeps the
	 * icon's shape and replaces its pixels with that color. The ImageView made here is local and
	 * never added to a layout, and the drawable is not mutated. Any visible tint therefore depends
	 * on Android sharing state among drawables loaded from the same resource.
	 */
	public static void colorizeIcon(int icon, int color, Context cxt){
    	int myColor = color;
    	ImageView myImage = new ImageView(cxt);
    	myImage.setImageResource(icon);
    	Drawable mDrawable = cxt.getResources().getDrawable(icon);
    	mDrawable.setColorFilter(new
    	PorterDuffColorFilter(myColor, PorterDuff.Mode.SRC_ATOP));
    	myImage.setImageDrawable(mDrawable);
	}
	
	/**
	 * Tints an existing ImageView. Passing -1 as the icon keeps the image it already has and only
	 * changes the color filter.
	 */
	public static void colorizeIcon(int icon, int color, ImageView imgView){
		if(icon != -1){
			imgView.setImageResource(icon);
		}
		imgView.setColorFilter(color);
	}
	
	/**
	 * Tints the icon resource with the design's label primary color; when there is no design or
	 * the parse fails, the color stays Color.TRANSPARENT.
	 */
	public static void colorizeIcon(int icon, Context cxt){
    	int myColor = Color.TRANSPARENT;
    	Design d = null;
    	if(AppCache.getInstance().getConfig() != null){
    		d = AppCache.getInstance().getConfig().getDesign();
    	}
    	if(d != null){
    		try{
    			myColor = Color.parseColor(d.getLabelPrimaryColor());
    		} catch(Exception ex){
    			ex.printStackTrace();
    		}
		}
    	Drawable mDrawable = cxt.getResources().getDrawable(icon);
    	mDrawable.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Same filter step as colorizeIcon(int, Context), but with a fixed white color and no design
	 * lookup.
	 */
	public static void colorizeIconWhite(int icon, Context cxt){
    	int myColor = Color.WHITE;
    	Drawable mDrawable = cxt.getResources().getDrawable(icon);
    	mDrawable.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * Picks an icon by substring tests in a fixed order, so "application/pdf" gives the pdf icon
	 * and "image/png" gives the image icon. Text, vnd and any other type all end on the doc icon.
	 * The type must not be null, because contains is called on it directly.
	 */
	public static int getImageForMimeType(final String mimeType) {
        final int icon;
        if (mimeType.contains("pdf")) {
        	icon = R.drawable.ic_action_pdf;
        } else if (mimeType.contains("image")) {
        	icon = R.drawable.ic_action_image;
        } else if (mimeType.contains("video")) {
        	icon = R.drawable.ic_action_video;
        } else if (mimeType.contains("audio")) {
        	icon = R.drawable.ic_action_audio;
        } else if (mimeType.contains("text")) {
        	icon = R.drawable.ic_action_doc;
        } else if (mimeType.contains("vnd")) {
        	icon = R.drawable.ic_action_doc;
        } else {
        	icon = R.drawable.ic_action_doc;
        }
        return icon;
	}
	
	/**
	 * Same test order as getImageForMimeType, but it returns a localized label. For example,
	 * "application/vnd.ms-excel" gives type_document, while "application/zip" falls through to
	 * type_other.
	 */
	public static String getNameForMimeType(final String mimeType, Context cxt) {
        String name;
        if (mimeType.contains("pdf")) {
        	name = cxt.getString(R.string.type_pdf);
        } else if (mimeType.contains("image")) {
        	name = cxt.getString(R.string.type_image);
        } else if (mimeType.contains("video")) {
        	name = cxt.getString(R.string.type_video);
        } else if (mimeType.contains("audio")) {
        	name = cxt.getString(R.string.type_audio);
        } else if (mimeType.contains("text")) {
        	name = cxt.getString(R.string.type_document);
        } else if (mimeType.contains("vnd")) {
        	name = cxt.getString(R.string.type_document);
        } else {
        	name = cxt.getString(R.string.type_other);
        }
        return name;
	}
	
	public static View getActionRowDivider(Context cxt){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_action_divider, null);
		return v;
	}
	
	/**
	 * Tints the whole set of drawables that getActionRow can pick, using the design's indicators
	 * color or black. The tint goes through the context-based colorizeIcon, one resource at a
	 * time.
	 */
	public static void colorActionRowIcons(Context cxt){
		Design d = null;
		int iconColor = Color.BLACK;
     	if(AppCache.getInstance().getConfig() != null){
     		d = AppCache.getInstance().getConfig().getDesign();
     	}
     	if(d != null){
     		try{
     			iconColor = Color.parseColor(d.getIndicatorsColor());
     		} catch(Exception ex){
     			ex.printStackTrace();
     		}
		}

		int icon = R.drawable.ic_action_email;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_action_about;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_action_floorplan;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_action_call;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_action_session;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
    	icon = R.drawable.ic_action_web_site;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
    	icon = R.drawable.ic_action_star_empty;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_action_share;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
    	icon = R.drawable.ic_action_add_to_contacts;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
    	icon = R.drawable.ic_action_location;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_linkedin;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_directions;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_employees;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_fax;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
    	icon = R.drawable.ic_feedback;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}

    	icon = R.drawable.ic_person;
    	if(icon != -1){
    		colorizeIcon(icon, iconColor, cxt);
    	}
    	
	}
	
	/**
	 * Inflates one action row for an ActionItem. It picks an icon from the item's type code, sets
	 * up the click behavior, and colors the label and the icon. The layout's own image is left
	 * unchanged for type codes that have no icon here.
	 */
	public static View getActionRow(final ActionItem item, final Context cxt, View.OnClickListener listener, final int iconColor,  boolean forCatalog){
		LayoutInflater vi = (LayoutInflater)  cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_action_row, null);
		ImageView imageIcon = (ImageView)v.findViewById(R.id.img);

		int icon = -1;
		// The selector background uses the catalogue or event design depending on forCatalog; the
		// returned view is not needed because the row's own layout is styled in place.
		getSelectorBackgroundDrawable(cxt, v.findViewById(R.id.layout), forCatalog);
		
		if(item.getType() == 3){
			icon = R.drawable.ic_action_email;
		} else if(item.getType() == 0){
			icon = R.drawable.ic_action_about;
		} else if(item.getType() == 5){
			icon = R.drawable.ic_action_floorplan;
		} else if(item.getType() == 4){
			icon = R.drawable.ic_action_call;
		} else if(item.getType() == 1){
			icon = R.drawable.ic_action_session;
		} else if(item.getType() == 2){
			icon = R.drawable.ic_action_web_site;
		} else if(item.getType() == 6){
			icon = R.drawable.ic_action_star_empty;
		} else if(item.getType() == 7){
			icon = R.drawable.ic_action_share;
		} else if(item.getType() == 8){
			icon = R.drawable.ic_action_share;
		} else if(item.getType() == 9){
			icon = R.drawable.ic_action_share;
		} else if(item.getType() == 10){
			icon = R.drawable.ic_action_add_to_contacts;
		} else if(item.getType() == 11){
			icon = R.drawable.ic_action_location;
		} else if(item.getType() == 12){
			icon = R.drawable.ic_directions;
		} else if(item.getType() == 13){
			icon = R.drawable.ic_linkedin;
		} else if(item.getType() == 14){
			icon = R.drawable.ic_person;
		} else if(item.getType() == 15){
			icon = R.drawable.ic_employees;
		} else if(item.getType() == 16){
			icon = R.drawable.ic_fax;
		} else if(item.getType() == 19){
			icon = R.drawable.ic_feedback;
		} else if(item.getType() == 20){
			icon = R.drawable.ic_action_about;
		} else if(item.getType() == 23){
			icon = R.drawable.ic_action_doc;
		}
		
		// A listener from the caller replaces all built-in click handling. Only without one does
		// the row act on its own type code, and clicks on types that are not handled below do
		// nothing.
		if(listener != null){
			v.setOnClickListener(listener);
		} else {
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(item.getType() == 3){
						String email = item.getUrl();
						// An email row opens the mail intent with the item's URL as the address
						// and an empty subject and body.
						String subject = "";
						String body = "";
						IntentManager.sendEmailIntent(email, subject, body, cxt);
					} else if(item.getType() == 0){
						cxt.startActivity(item.getIntent());
					} else if(item.getType() == 5){
						cxt.startActivity(item.getIntent());
					} else if(item.getType() == 4){
						IntentManager.launchPhoneIntent(cxt, item.getUrl());
					} else if(item.getType() == 9){
				        // Shares the item title as text. If an image named after the item URL's
				        // file name is in the external cache dir, and MediaStore accepts it, that
				        // image is attached as a PNG stream with read permission. Otherwise the
				        // intent is sent with the text only and no type set.
				        Intent sendIntent = new Intent();

				        sendIntent.setAction(Intent.ACTION_SEND);
				        sendIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle());
				        String fileName = UIUtil.getFileNameFromUrl(item.getUrl());
				        
				        Bitmap b=Storage.getBitmapFromExternalCacheDir(fileName, cxt);
				       				        
				        if(b != null){
				        	String pathofBmp = MediaStore.Images.Media.insertImage(cxt.getContentResolver(),b,"img.png",null);
				        	if(pathofBmp != null){
				        	Uri bmpUri = Uri.parse(pathofBmp);

				        	sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				        	sendIntent.setType("image/png");
				        	sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				        	}
				        }
			        	cxt.startActivity(Intent.createChooser(sendIntent, cxt.getResources().getText(R.string.send_to)));
					} else if(item.getType() == 2){
				    	String url = null;
				    	if(item.getUrl() != null){
				    		if(!item.getUrl().contains("http"))
				    			url = "http://" + item.getUrl();
				    		else
				    			url = item.getUrl();
				    	}
				       	
						IntentManager.showUrlInBrowser(url, cxt);
					} else if(item.getType() == 11){
						IntentManager.showLocationOnMap(item.getUrl(), cxt);
					} else if(item.getType() == 13){	
						String url = null;
				    	if(item.getUrl() != null){
				    		if(!item.getUrl().contains("http"))
				    			url = "http://" + item.getUrl();
				    		else
				    			url = item.getUrl();
				    	}
						IntentManager.showUrlInBrowser(url, cxt);
					} 
				}
			});
		
		}
		
		
		ImageView view = (ImageView)v.findViewById(R.id.img);
		TextView titleTv = (TextView) v.findViewById(R.id.title);
		
		Design d = null;
		
		int primaryColor = iconColor;
		// -1 asks for the design's indicators color, with black as the default. Color.WHITE is
		// also -1 as an int, so passing white triggers the same lookup instead of coloring the row
		// white.
		if(primaryColor == -1){
			primaryColor = Color.BLACK;
			if(forCatalog){
				if(AppCache.getInstance().getCatalogueConfig() != null){
		     		d = AppCache.getInstance().getCatalogueConfig().getDesign();
		     	} 
			} else {
				if(AppCache.getInstance().getConfig() != null){
		     		d = AppCache.getInstance().getConfig().getDesign();
		     	}
			}
			if(d != null){
	         	try {
		     		primaryColor = Color.parseColor(d.getIndicatorsColor());
	     		} catch (Exception ex) {
	     			ex.printStackTrace();
	     		}
	     	}
		}
		
		titleTv.setText(item.getLabel());
		titleTv.setTextColor(primaryColor);
		
		// The label and the icon share one color; with no mapped icon, only the text is colored.
		if(icon != -1){
			colorizeIcon(icon, primaryColor, imageIcon);
		}
		
		return v;
	}
	
	/**
	 * Passes the URL and the error image to PicassoImageCache, which does the loading and caching.
	 */
	public static void loadImageFromCache(ImageView img, String imageUrl, Context cxt, int defaultImageId, int errorImageId){
		PicassoImageCache.loadImageFromUrl(img, imageUrl, errorImageId, cxt);
	}
	
	/**
	 * Shows a bitmap cached in the external cache dir under the URL's file name. When there is
	 * none there, it decodes an asset with that same file name. A failed asset open is logged, and
	 * the image view is left unchanged when no bitmap results.
	 */
	public static void loadImageFromResources(ImageView img, String imageUrl, Context cxt){
		
		String filename = UIUtil.getFileNameFromUrl(imageUrl);
		boolean isAvailable = Storage.isImageInExternalCacheDir(filename, cxt);
		
		if(isAvailable){
			Bitmap bmp=Storage.getBitmapFromExternalCacheDir(UIUtil.getFileNameFromUrl(imageUrl), cxt);
			img.setImageBitmap(bmp);
		} else {
			
			try{
				AssetManager assetManager = cxt.getAssets();
			    InputStream istr = null;
				try {
					istr = assetManager.open(filename);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			    Bitmap bmp = BitmapFactory.decodeStream(istr);
			    // The stream is closed only after decoding and only if the open succeeded; a close
			    // failure is logged and does not stop the image from being set.
			    if(istr != null){
			    	try {
			    		istr.close();
			    	} catch (IOException e2) {
			    		e2.printStackTrace();
			    	}
			    }
			    if(bmp != null){
			    	img.setImageBitmap(bmp);
			    }
			} catch(Resources.NotFoundException ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts the stored fractional amount to units and appends the currency's HTML entity. For
	 * example, 1999 with 100 subunits per unit gives "19.99" plus the entity, and 1500 gives
	 * "15.0" because String.valueOf prints the double as it is. A missing price or currency gives
	 * an empty string, and a zero divisor gives Infinity or NaN because the division is done in
	 * double.
	 */
	public static String getFormattedPriceFromProduct(Product p){
		String priceStr = "";
		
		if(p.getPrice() != null){
			double fractionalValue = Double.valueOf(p.getPrice().getFractional()).doubleValue();
			if(p.getPrice().getCurrency() != null){
				double subUnitToUnit = p.getPrice().getCurrency().getSubunit_to_unit();
				double fp = fractionalValue/subUnitToUnit;
				priceStr = String.valueOf(fp) + " " + p.getPrice().getCurrency().getHtml_entity();
			}
		}
		
		return priceStr;
	}
	
	/**
	 * Resolves the URL's file name without its extension to a drawable id through getImageId, then
	 * decodes it at full size because inSampleSize is 1. Any exception during the lookup or the
	 * decode gives null.
	 */
	public static Bitmap loadBitmapFromResources(String imageUrl, Context cxt){
		Bitmap bitmap;
		
		try{
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;
			bitmap = BitmapFactory.decodeResource(cxt.getResources(), UIUtil.getImageId(cxt, UIUtil.getFileNameFromUrlWithoutExtension(imageUrl)), bmOptions);
		} catch (Exception ex){
			ex.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Colors a SearchView with the navigation bar title color, white by default. It tints the
	 * search icon resource, and sets a light gray hint and the text color on the AppCompat search
	 * text field.
	 */
	public static void colorizeSearchView(Context cxt, SearchView sv){
		int color = Color.WHITE;
	 	Design d = null;
		if(AppCache.getInstance().getConfig() != null){
    		d = AppCache.getInstance().getConfig().getDesign();
    	}
    	if(d != null){
    		try{
    			color = Color.parseColor(d.getNavigationBarTitleColor());
    		} catch(Exception ex){
    			ex.printStackTrace();
    		}
		}
    	colorizeIcon(R.drawable.ic_action_search, color, cxt);
		
		// The field is found by the AppCompat id search_src_text, so this only works with the
		// support SearchView it takes.
		EditText txtSearch = ((EditText) sv.findViewById(android.support.v7.appcompat.R.id.search_src_text));
		txtSearch.setHint(cxt.getResources().getString(R.string.search_hint));
		txtSearch.setHintTextColor(Color.LTGRAY);
		txtSearch.setTextColor(color); 
	}
		
	/**
	 * Returns true only when both the two-pane and large resource flags are false, which marks a
	 * handset screen. A null context returns false.
	 */
	public static boolean allowOnlyPortraitOrientation(Context ctx) {
	    if (ctx != null ) {
	        Resources r = ctx.getResources();
	        if (!r.getBoolean(R.bool.is_two_pane) && !r.getBoolean(R.bool.is_large)) {
	            //handset device, allow only portrait mode
	            return true;
	        }
	    }

	    return false;
	}
	
	/**
	 * Loads the navigation drawer icon, applies a SRC_ATOP filter in the given color and returns
	 * the drawable for the caller to place.
	 */
	public static Drawable colorizeActionBarIcon(int color, Context cxt){
       	Drawable d = cxt.getResources().getDrawable(R.drawable.ic_navigation_drawer_reveal);
    	PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	d.setColorFilter(filter);
	
    	return d;
	}
}
