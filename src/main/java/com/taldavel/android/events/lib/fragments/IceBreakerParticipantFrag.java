/*
 * Shows one ice breaker card and checks the user's guess of who the participant is. onCreate reads
 * the participant, its id, its list position and the two-pane flag from the arguments.
 * populateView fills three spinners from resource arrays, offers the names of the cached ice
 * breaker participants in the name field, loads the photo and applies the configured colors. The
 * validate action runs validate, which records the outcome in default shared preferences under
 * keys built from the position. The cached participant list must be present before the view is
 * created.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.IceBreakerParticipantsActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.NetworkImageView;

import java.util.ArrayList;

public class IceBreakerParticipantFrag extends CustomFrag {

	/**
	 * The card's participant, taken from the "participant" argument; populateView reads its
	 * thumbnail, so the argument must be set.
	 */
	private Participant participant;
	private LinearLayout actionsContainer;
	AutoCompleteTextView nameTv;
	Spinner titleTv;
	Spinner sbu;
	Spinner economicSerctor;
	private ImageView icon_sbu;
	private ImageView icon_sector;
	private ArrayList<Participant> participants;

	private boolean isTwoPane = false;
	boolean isFirst = true;
	/**
	 * Id and list position of the card. The id picks the matching entry in the cached list, and
	 * the position names the preference keys.
	 */
	private int participantId;
	private int participantPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle b = getArguments();
		if (b != null) {
			participant = (Participant) b.getSerializable("participant");
			isTwoPane = b.getBoolean("isTwoPane");
			participantId = b.getInt("participant_id");
			participantPos = b.getInt("participant_pos");
		}

	}

	@Override
	void populateView(View v) {
		icon_sbu = (ImageView) v.findViewById(R.id.icon_sbu);
		icon_sector = (ImageView) v.findViewById(R.id.icon_sectors);
		
		titleTv = (Spinner)v.findViewById(R.id.title);
		ArrayAdapter<CharSequence> titleAdapter = ArrayAdapter.createFromResource(context, R.array.icebreaker_title_array, android.R.layout.simple_spinner_item);
		titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		titleTv.setAdapter(titleAdapter);
		
		sbu = (Spinner)v.findViewById(R.id.icebreaker_sbu);
		ArrayAdapter<CharSequence> sbuAdapter = ArrayAdapter.createFromResource(context, R.array.icebreaker_sbu_array, android.R.layout.simple_spinner_item);
		sbuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sbu.setAdapter(sbuAdapter);
		
		economicSerctor = (Spinner)v.findViewById(R.id.icebreaker_economic_sector);
		ArrayAdapter<CharSequence> sectorAdapter = ArrayAdapter.createFromResource(context, R.array.icebreaker_economic_sector_array, android.R.layout.simple_spinner_item);
		sectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		economicSerctor.setAdapter(sectorAdapter);
		
		// Filled by IceBreakerParticipantsFrag.updateParticipants under the same key; its names
		// feed the autocomplete in list order.
		participants = AppCache.getInstance().getResourcesList("ice_breaker_participants");
		String[] nameParticipants = new String[participants.size()];

		int index = 0;
		for(Participant p : participants){
			nameParticipants[index++] = p.getName();
		}
		
		ArrayAdapter<String> adapterName = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, nameParticipants);
		nameTv = (AutoCompleteTextView )v.findViewById(R.id.name);
		nameTv.setAdapter(adapterName);

		NetworkImageView photo;
		// Uses the rounded photo view unless the config's settings turn rounded pictures off; it
		// stays rounded when the config or its settings are missing.
		boolean isRoundedPicture = true;
		if(AppCache.getInstance().getConfig() != null){
			if(AppCache.getInstance().getConfig().getSettings() != null){
				isRoundedPicture = AppCache.getInstance().getConfig().getSettings().isRoundedPictures();
			}
		}

		if(isRoundedPicture){
			photo = (NetworkImageView) v.findViewById(R.id.photo);
		}else{
			photo = (NetworkImageView) v
					.findViewById(R.id.photo2);
		}

		// The URL is set on the view and then also loaded through UIUtil's cache, with user_new as
		// the placeholder in both.
		String thumbPath = participant.getImage().getThumbnail();
		photo.setDefaultImageResId(R.drawable.user_new);
		photo.setImageUrl(thumbPath);
		photo.setVisibility(View.VISIBLE);

		actionsContainer = (LinearLayout) v.findViewById(R.id.actionsContainer);

		photo.bringToFront();
		final float scale = getResources().getDisplayMetrics().density;
		int kPxHeaderHeight = (int) (110.0f * scale + 0.5f); 
		final View headerBg = v.findViewById(R.id.header_layout);

		final View contentWrap = (View) v.findViewById(R.id.contentWrap);

		Design design = null;
		// These defaults apply when no design is configured or a color string fails to parse. Each
		// color is parsed on its own, so one bad value resets only its own color.
		int contentBackgroundPrimary = Color.GRAY;
		int labelPrimary = Color.BLACK;

		if(AppCache.getInstance().getConfig() != null){
			design=AppCache.getInstance().getConfig().getDesign();
		}
		
		if (design != null) {
			try{
				contentBackgroundPrimary = Color.parseColor(design.getContentBackgroundColor());
			}catch(Exception ex ){
				ex.printStackTrace();
			}
			try{
				labelPrimary = Color.parseColor(design.getLabelPrimaryColor());
			}catch(Exception ex ){
				ex.printStackTrace();
			}

		}

		// The two-pane layout shows a left border in the label color.
		if(isTwoPane){
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(labelPrimary);
		}
		headerBg.setBackgroundColor(contentBackgroundPrimary);

		nameTv.setTextColor(labelPrimary);

		// The indicator color tints the two icons and defaults to black.
		int indicatorsColor = Color.BLACK;
		int buttonFontColor = Color.WHITE;
		if(AppCache.getInstance().getConfig()!=null){
			Design d = AppCache.getInstance().getConfig().getDesign();
			if (d != null) {
				try{
					indicatorsColor = Color.parseColor(design.getIndicatorsColor());
				}catch(Exception ex ){
					ex.printStackTrace();
				}
				try{
					buttonFontColor = Color.parseColor(design.getLabelPrimaryColor());
				}catch(Exception ex ){
					ex.printStackTrace();
				}
			}
		}

		UIUtil.colorizeIcon(R.drawable.icon_icebreaker_sbu,indicatorsColor, icon_sbu);
		UIUtil.colorizeIcon(R.drawable.icon_icebreaker_sectors,indicatorsColor, icon_sector);
		UIUtil.loadImageFromCache(photo, thumbPath, context, R.drawable.user_new, R.drawable.user_new);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_ice_breaker_participant,
				container, false);
		populateView(v);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the validate action; the menu appears because onCreate calls
		// setHasOptionsMenu(true).
		getActivity().getMenuInflater().inflate(R.menu.icebreaker_actions,
				menu);
		MenuItem item = menu.findItem(R.id.action_validate);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// After validate runs, the call still goes on to the superclass, and its result is
		// returned.
		if (itemId == R.id.action_validate) {
			validate();
			
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Saves current state (orientation change or returning from background e.g.)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity host = getActivity();
        String screenName = host.getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
	}
	
	private void validate() {
		// Reads the typed name, which need not match any participant, and the current selection of
		// each spinner. The view must already be created. The guess is right when the name is the
		// card's participant's: the card is then found, else it counts one more try. A card that has
		// used its MAX_TRIES tries takes no more guesses.
		String selectedName = nameTv.getText().toString();
		String selectedTitle = titleTv.getSelectedItem().toString();
		String selectedSector = economicSerctor.getSelectedItem().toString();
		String selectedSbu = sbu.getSelectedItem().toString();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The limit is checked before the list is searched, so a card that has reached MAX_TRIES
		// stays unchanged even when the name is right.
		if (prefs.getInt("p" + participantPos + "_tries", 0) >= IceBreakerParticipantsActivity.MAX_TRIES) {
			return;
		}
		for (Participant p : participants) {
			// The comparison ignores case and any spaces around the typed name, so a name typed in
			// other case with trailing spaces still matches.
			if (p.getId() == participantId && p.getName().equalsIgnoreCase(selectedName.trim())) {
				// commit writes the value before returning.
				prefs.edit().putBoolean("p" + participantPos + "_found", true).commit();
				return;
			}
		}
		// A wrong name adds one try. Example: with 2 stored tries the key becomes 3, and once it
		// reaches MAX_TRIES the check above blocks further guesses.
		prefs.edit().putInt("p" + participantPos + "_tries", prefs.getInt("p" + participantPos + "_tries", 0) + 1).commit();
	}

}
