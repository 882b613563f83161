/*
 * Shows one speaker's detail screen. onCreate reads a Speaker from the fragment arguments, along
 * with its linked organization and directory item when present. onCreateView inflates the layout,
 * and populateView fills in the name, title, HTML description and photo, then builds a column of
 * action rows. Each add*Action method appends its row only when the speaker has the data it needs,
 * and all of them share the isFirst flag for divider placement. Colors come from the cached
 * config's design and fall back to defaults when missing or unparsable. The favorite row toggles
 * local storage, updates its own icon and label, sends an add or remove request, and notifies an
 * optional data-changed listener.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.activities.SpeakerSessionsActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.webservice.requests.organizations.SpeakersFavoriteRequest;

import java.util.ArrayList;
import java.util.Collection;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SpeakerFrag extends CustomFrag {

	/**
	 * Callback fired after each tap on the favorite row, once storage and the row have been
	 * updated, so a host can refresh its own lists.
	 */
	public static interface OnNotifyDataChangedListener {
		public void onDataChanged();
	}

	private static final String TAG = CustomFrag.class.getSimpleName();

	private LinearLayout actionsContainer;
	/**
	 * isInFavorites mirrors the stored favorite state and is flipped by the favorite row's click
	 * handler, so the next tap picks the opposite branch.
	 */
	private boolean isTwoPane = false, isInFavorites;
	private Speaker speaker;
	private boolean hasFavoriteSortType = false;
	/**
	 * Stays true until the first action row is added. While true, a row first adds a divider above
	 * itself, so the column starts with a divider and every row is followed by one. Example: with
	 * only a website and a phone, the column is divider, website, divider, phone, divider.
	 */
	boolean isFirst = true;
	private View favRow;
	private Organization organization;
	DirectoryItem directoryitem;
	private SpeakersFavoriteRequest speakersFavoriteRequest;
	private OnNotifyDataChangedListener dataChangedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the arguments are read, using the catalog flag and the conference id cached
		// for that flag. Both favorite requests later go through this one instance.
		speakersFavoriteRequest = new SpeakersFavoriteRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
		Bundle b = getArguments();
		if (b != null) {
			speaker = (Speaker) b.getSerializable("speaker");
			// The organization is read only when the speaker exists and has a non-empty
			// "organization_items" list. Otherwise organization stays null and no organization row
			// is built.
			if (speaker != null && speaker.getDependencies("organization_items") != null && !speaker.getDependencies("organization_items").isEmpty()) {
				organization = (Organization) speaker.getDependency("organization_items");
				if (organization.getDependencies("directory_items") != null && !organization.getDependencies("directory_items").isEmpty())
					directoryitem = (DirectoryItem) organization.getDependency("directory_items");
			}
			// Both flags default to false when the arguments omit them, and so does everything
			// else when no arguments were given.
			isTwoPane = b.getBoolean("isTwoPane");
			hasFavoriteSortType = b.getBoolean("hasFavoriteSortType");
		}
	}

	@Override
	void populateView(View v) {
		TextView titleTv = (TextView) v.findViewById(R.id.title),
				nameTv = (TextView) v.findViewById(R.id.name);
		INetworkImageView photo;
		// Rounded photos are the default when the config or its settings are not cached. The
		// choice only decides which of the two photo views in the layout is shown and filled.
		boolean isRoundedPicture = true;
		if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getSettings() != null)
			isRoundedPicture = AppCache.getInstance().getConfig().getSettings().isRoundedPictures();
		if (isRoundedPicture)
			photo = (INetworkImageView) v.findViewById(R.id.photo);
		else
			photo = (INetworkImageView) v.findViewById(R.id.photo2);

		photo.setVisibility(View.VISIBLE);

		actionsContainer = (LinearLayout) v.findViewById(R.id.actionsContainer);

		photo.bringToFront();

		View headerBg = (View) v.findViewById(R.id.header_layout);
		View contentWrap = v.findViewById(R.id.contentWrap);

		Design d = null;
		if(AppCache.getInstance().getConfig() != null)
			d = AppCache.getInstance().getConfig().getDesign();

		// These defaults stay in effect when no design is cached. Each color is parsed separately,
		// so a bad content color still lets a valid label color apply.
		int contentColor = Color.GRAY, txtColor = Color.BLACK;

		if(d != null){
			try{
				contentColor = Color.parseColor(d.getContentBackgroundColor());
			}catch(Exception e){e.printStackTrace();}
			try{
				txtColor = Color.parseColor(d.getLabelPrimaryColor());
			}catch(Exception e){e.printStackTrace();}
		}
		
		// In two-pane layouts a left border is shown in the label color to set this pane apart
		// from the list beside it.
		if(isTwoPane){
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
		}

		headerBg.setBackgroundColor(contentColor);

		// The calls below fix the order of rows: organization, website, phone, email, sessions,
		// LinkedIn, contacts, share, then favorites. Each call checks its own data, and share and
		// favorites also depend on a setting or argument.
		if (organization != null)
			addOrganizationAction();
		addWebsiteAction();
		addPhoneAction();
		addEmailAction();
		addSessionsAction();
		addLinkedInAction();
		addAddToContactsAction();
		if(AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getSettings() != null && AppCache.getInstance().getConfig().getSettings().isSharingEnabled())
			addShareAction();
		if (hasFavoriteSortType)
			addAddToFavoritesAction();

		nameTv.setText(speaker.getName());
		titleTv.setText(speaker.getTitle());
		nameTv.setTextColor(txtColor);

		TextView contentTv = (TextView) v.findViewById(R.id.content);
		// An empty or missing description hides the whole content wrapper rather than showing an
		// empty text block.
		if (speaker.getDescription() != null && !speaker.getDescription().isEmpty()) {
			contentTv.setText(Html.fromHtml(speaker.getDescription()));
			contentWrap.setVisibility(View.VISIBLE);
		} else {
			contentWrap.setVisibility(View.GONE);
		}

		String thumbPath = speaker.getImage().getThumbnail();

		// The placeholder drawable is set before the URL so it is what the view falls back to when
		// the thumbnail cannot be shown.
		photo.setDefaultImageResId(R.drawable.user_new);
		photo.setImageUrl(thumbPath);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_speaker, container, false);
		populateView(v);
		return v;
	}

	/**
	 * Only added when the hasFavoriteSortType argument was true. The initial label and star are
	 * chosen from the favorite state stored under the speaker id as a string.
	 */
	private void addAddToFavoritesAction() {
		if (isFirst)
			actionsContainer.addView(UIUtil.getActionRowDivider(context));

		isInFavorites = Storage.isInSpeakerFavorites(String.valueOf(speaker.getId()), context);

		Design d = null;
		if(AppCache.getInstance().getConfig() != null)
			d = AppCache.getInstance().getConfig().getDesign();
		
		int iconColor = Color.BLACK;
		
		// A missing design or unparsable indicator color leaves the star black.
		if(d != null)
			try{	iconColor = Color.parseColor(d.getIndicatorsColor());	}catch(Exception e){e.printStackTrace();}
		
		final int iconColorFinal = iconColor;
		
		ActionItem item = new ActionItem();
		item.setType(18);
		if (isInFavorites) {
			item.setLabel(getString(R.string.label_remove_favorite));
			UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColor, context);
		} else {
			item.setLabel(getString(R.string.label_add_favorite));
			UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColor, context);
		}

		// The click handler compares the clicked view's id with favRow's id and acts only on a
		// match. Local storage and the row's icon and text change at once, before the network
		// request runs. The request outcome only switches the progress indicator off, so the
		// stored state stays toggled even if the request fails.
		favRow = UIUtil.getActionRow(item, context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int clickedId = v.getId();
				if (clickedId == favRow.getId()) {
					ImageView img = (ImageView) favRow.findViewById(R.id.img);
					TextView titleTv = (TextView) favRow.findViewById(R.id.title);
					if (!isInFavorites) {
						Storage.addToSpeakerFavorites(String.valueOf(speaker.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColorFinal, img);
						titleTv.setText(R.string.label_remove_favorite);
						postAddFavoriteSpeaker();
						isInFavorites = true;
					} else {
						Storage.removeOfSpeakerFavorites(String.valueOf(speaker.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColorFinal, img);
						titleTv.setText(R.string.label_add_favorite);
						postRemoveFavoriteSpeaker();
						isInFavorites = false;
					}
					if (dataChangedListener != null)
						dataChangedListener.onDataChanged();
				}
			}
		}, -1, false);
		
		// The star is colored on the built row's own image view here, so the row shows the current
		// state before any tap.
		ImageView img = (ImageView) favRow.findViewById(R.id.img);
		if (isInFavorites) 
			UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColorFinal, img);
		else 
			UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColorFinal, img);
		
		actionsContainer.addView(favRow);
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}

	private void addWebsiteAction() {
		// Null or empty websites add no row and leave isFirst unchanged, so the next row still
		// gets the leading divider. The phone, email, LinkedIn and contacts rows follow the same
		// rule.
		if (speaker.getWebsite() != null && !speaker.getWebsite().equals("")) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			ActionItem item = new ActionItem();
			item.setLabel(speaker.getWebsite());
			item.setType(2);
			item.setUrl(speaker.getWebsite());
			actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	private void addPhoneAction() {
		if (speaker.getPhone() != null && !speaker.getPhone().equals("")) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			ActionItem item = new ActionItem();
			item.setUrl(speaker.getPhone());
			item.setType(4);
			item.setLabel(speaker.getPhone());
			actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	private void addEmailAction() {
		if (speaker.getEmail() != null && !speaker.getEmail().equals("")) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			ActionItem item = new ActionItem();
			item.setUrl(speaker.getEmail());
			item.setType(3);
			item.setLabel(speaker.getEmail());
			actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	private void addSessionsAction() {

		// Collects the speaker's sessions first, then appends each session's "program_threads"
		// entries after all of them. Example: two sessions, one with three threads, yield a list
		// of five, and the row is shown only when that list is non-empty.
		ArrayList<Session> sessionList = (ArrayList<Session>) speaker.getDependencies("program_sessions");
		final ArrayList<Session> list = new ArrayList<Session>();

		if (sessionList != null && !sessionList.isEmpty()) {
			list.addAll(sessionList);
			for (Session session : sessionList) {
				if (session.getDependencies("program_threads") != null && !session.getDependencies("program_threads").isEmpty()) {
					list.addAll((Collection<? extends Session>) session.getDependencies("program_threads"));
				}
			}
		}

		if (!list.isEmpty()) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));

			ActionItem item = new ActionItem();
			item.setUrl(speaker.getEmail());
			item.setType(1);
			item.setLabel(getString(R.string.lbl_sessions));

			// The list is captured when the row is built, so a tap opens SpeakerSessionsActivity
			// with the sessions as they were at populate time, passed under the "sessions" extra.
			actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SpeakerSessionsActivity.class);
					intent.putExtra("sessions", list);
					startActivity(intent);
				}
			}, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	private void addLinkedInAction() {
		if (speaker.getLinkedin() != null && !speaker.getLinkedin().equals("")) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			ActionItem item = new ActionItem();
			item.setType(13);
			item.setLabel(getString(R.string.lbl_linkedin));
			item.setUrl(speaker.getLinkedin());
			actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	private void addAddToContactsAction() {
		// The row appears when any one of email, name or phone is non-empty. The tap hands all
		// three, plus the title, to IntentManager, whichever of them are empty.
		if ((speaker.getEmail() != null && !speaker.getEmail().equals("")) || (speaker.getName() != null && !speaker.getName().equals("")) || (speaker.getPhone() != null && !speaker.getPhone().equals(""))) {
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			ActionItem item = new ActionItem();
			item.setType(10);
			item.setLabel(getString(R.string.label_add_to_contacts));
			actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentManager.addAsContactConfirmed(context, speaker.getName(), speaker.getPhone(), speaker.getEmail(), "", speaker.getTitle());
				}
			}, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;
		}
	}

	/**
	 * Only added when the cached settings enable sharing. The title is formatted from the speaker
	 * name and the conference name, which is empty when no config is cached. A tap sends an email
	 * intent built from the speaker's name and description.
	 */
	private void addShareAction() {
		if (isFirst)
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
		ActionItem item = new ActionItem();
		item.setType(9);
		item.setUrl(speaker.getPicture());
		item.setLabel(getString(R.string.share));
		String confName = "";
		if(AppCache.getInstance().getConfig() != null)
			confName = AppCache.getInstance().getConfig().getName();
		item.setTitle(getString(R.string.share_speaker, speaker.getName(), confName));

		actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentManager.sendEmailIntent("", speaker.getName(), speaker.getDescription(), context);
			}
		}, -1, false));
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}
	
	/**
	 * Public, but it builds nothing when organization is null. The intent is built once and reused
	 * by the row's click handler.
	 */
	public void addOrganizationAction() {
		if (organization != null){
			if (isFirst)
				actionsContainer.addView(UIUtil.getActionRowDivider(context));	
			
			ActionItem item = new ActionItem();
			item.setType(0);
			// Without a directory item the row gets no label. A tap opens the organization's
			// screen with the intent attached to the item.
			if(directoryitem!=null)
			item.setLabel(directoryitem.getName());
			Intent intent = new Intent(context, OrganizationActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("organization", organization);
			intent.putExtras(b);
			item.setIntent(intent);
			actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(intent);
				}
			}, -1, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));	
			isFirst = false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Recolors the action row icons on every resume, not only when the rows are first built.
		UIUtil.colorActionRowIcons(context);
		
		// Screen name for analytics is the host activity's simple name and this class's simple
		// name joined by a slash, for example "SomeActivity/SpeakerFrag".
		String screenName = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);

	}

	public OnNotifyDataChangedListener getDataChangedListener() {
		return dataChangedListener;
	}

	public void setDataChangedListener(OnNotifyDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}
	
	/**
	 * Turns the activity's progress indicator on and sends the add request for the speaker id. The
	 * result is observed on the main thread, and both the success and error callbacks turn the
	 * indicator off; errors are only logged.
	 */
	private void postAddFavoriteSpeaker() {
		context.setSupportProgressBarIndeterminateVisibility(true);
		speakersFavoriteRequest.executeAdd(speaker.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				context.setSupportProgressBarIndeterminateVisibility(false);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.e(TAG, "Cannot add favorite", throwable);
				context.setSupportProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * Same flow as the add request, but for removal: the indicator is turned off on success or
	 * error, and an error is only logged.
	 */
	private void postRemoveFavoriteSpeaker() {
		context.setSupportProgressBarIndeterminateVisibility(true);
		speakersFavoriteRequest.executeRemove(speaker.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				context.setSupportProgressBarIndeterminateVisibility(false);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.e(TAG, "Cannot remove favorite", throwable);
				context.setSupportProgressBarIndeterminateVisibility(false);
			}
		});

	}

}
