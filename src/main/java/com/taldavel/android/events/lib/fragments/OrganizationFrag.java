/*
 * Builds an organization's detail screen from the Organization passed in the fragment arguments.
 * onCreate reads that argument and prepares the favorite request; onCreateView then fills the
 * header from the organization's first directory item and appends action rows in a fixed order:
 * contact fields, booth/floorplan, favorite toggle, then speakers. Every row builder shares the
 * isFirst flag, so a divider comes before the first row and after each row. The favorite row flips
 * a local Storage entry, updates its own icon and label, sends an add or remove request whose
 * result is handled on the main thread, and notifies an optional listener.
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

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.images.PicassoImageCache;
import com.taldavel.android.events.lib.webservice.requests.organizations.OrganizationsFavoriteRequest;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Fragment for one organization; its state is kept in fields so that the row builders and click
 * handlers below can share it.
 */
public class OrganizationFrag extends CustomFrag {
	/**
	 * The directory item from which the header and contact rows are built; it is also attached to
	 * a speaker when that speaker's screen is opened.
	 */
	DirectoryItem directoryitem;
	private Organization org;
	private LinearLayout actionsContainer;
	private LinearLayout speakersContainer;
	private boolean isTwoPane;
	/**
	 * True until the first action row is appended; each builder checks it to add a leading divider
	 * only once. With a website and a phone, the rows come out as divider, website, divider,
	 * phone, divider.
	 */
	boolean isFirst = true;
	/**
	 * Black by default; it is replaced by the directory item's accent color before any row is
	 * built, so all rows created afterwards use the same tint.
	 */
	int iconColor = Color.BLACK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built here, before any view exists, using the catalog flag and the conference id from
		// the cache, so both favorite posts reuse one request object.
		organizationsFavoriteRequest = new OrganizationsFavoriteRequest(getActivity(), isForCatalog(),
				AppCache.getInstance().getConfId(isForCatalog()));

		// Without arguments, org stays null and onCreateView returns the bare layout with no rows.
		Bundle b = getArguments();
		if (b != null) {
			this.org = (Organization) b.getSerializable("organization");
			isTwoPane = b.getBoolean("isTwoPane");
		}

	}

	@Override
	void populateView(View v) {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_organization, container, false);

		// Locks the host's right drawer while this screen is shown, but only when the host is
		// MainActivity.
		if (context instanceof MainActivity) {
			((MainActivity) context).lockRightDrawer();
		}

		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView nameTv = (TextView) v.findViewById(R.id.name);
		TextView subTitleTv = (TextView) v.findViewById(R.id.sub_title);
		TextView descTv = (TextView) v.findViewById(R.id.description);

		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();

		}

		// Falls back to black when there is no design or its color string fails to parse; the
		// color is only used for the two-pane left border.
		int txtColor = Color.BLACK;
		if (d != null) {
			try {
				txtColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		actionsContainer = (LinearLayout) v.findViewById(R.id.actionsContainer);
		speakersContainer = (LinearLayout) v.findViewById(R.id.speakers_container);

		if (org != null) {
			// Only the single item returned by getDependency is used, even when several directory
			// items are linked.
			if (org.getDependencies("directory_items") != null && !org.getDependencies("directory_items").isEmpty()) {

				directoryitem = (DirectoryItem) org.getDependency("directory_items");
				if (directoryitem != null) {
					PicassoImageCache.loadImageFromUrl(img, directoryitem.getLogo(), 0, context);

					// Set before the contact rows are built, so the accent color reaches every row
					// below, including the speaker rows.
					iconColor = UIUtil.getPrimaryAccentColor(directoryitem.getLogoColors());
					
				}
				nameTv.setText(directoryitem.getName());
				subTitleTv.setText(directoryitem.getSubtitle());
				// If rendering the description as HTML throws, it is shown as plain text instead,
				// or as empty text when the description is null.
				try {
					descTv.setText(Html.fromHtml(directoryitem.getDescription()));
				} catch (Exception e) {
					if (directoryitem.getDescription() == null) {
						descTv.setText("");
					} else {
						descTv.setText("" + directoryitem.getDescription());
					}

				}

				// Null and empty strings both skip a row. Fax, employees and quality standards get
				// a label but no URL, unlike the other contact rows.
				if (directoryitem.getWebsite() != null && !directoryitem.getWebsite().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setUrl(directoryitem.getWebsite());
					item.setType(2);
					item.setLabel(directoryitem.getWebsite());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;
				}
				if (directoryitem.getPhone() != null && !directoryitem.getPhone().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setUrl(directoryitem.getPhone());
					item.setType(4);
					item.setLabel(directoryitem.getPhone());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;

				}
				if (directoryitem.getFax() != null && !directoryitem.getFax().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setType(16);
					item.setLabel(directoryitem.getFax());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;
				}
				if (directoryitem.getEmail() != null && !directoryitem.getEmail().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setUrl(directoryitem.getEmail());
					item.setType(3);
					item.setLabel(directoryitem.getEmail());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;

				}
				if (directoryitem.getAddress() != null && !directoryitem.getAddress().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setUrl(directoryitem.getAddress());
					item.setType(11);
					item.setLabel(directoryitem.getAddress());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;
				}
				if (directoryitem.getLinkedin() != null && !directoryitem.getLinkedin().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setType(13);
					item.setLabel(getString(R.string.lbl_linkedin));
					item.setUrl(directoryitem.getLinkedin());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;

				}
				if (directoryitem.getEmployees() != null && !directoryitem.getEmployees().equals("")) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setType(15);
					item.setLabel(getString(R.string.employees) + ": " + directoryitem.getEmployees());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;

				}
				// Checked with isEmpty and turned into the label by string concatenation after the
				// localized prefix.
				if (directoryitem.getQualityStandards() != null && !directoryitem.getQualityStandards().isEmpty()) {
					if (isFirst) {
						actionsContainer.addView(UIUtil.getActionRowDivider(context));

					}
					ActionItem item = new ActionItem();
					item.setType(17);
					item.setLabel(getString(R.string.quality_standards) + ": " + directoryitem.getQualityStandards());
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
					actionsContainer.addView(UIUtil.getActionRowDivider(context));
					isFirst = false;
				}
			}

			// The organization's floorplan dependency is needed here; addFloorplanAction further
			// requires the cached floorplan list to be non-null.
			if (org.getDependencies("floorplans") != null && !org.getDependencies("floorplans").isEmpty()) {

				addFloorplanAction();
			}

			// The favorite toggle appears only for exhibitors, and only when the app config
			// enables exhibitor favorites.
			if (org.isExhibitor() && App.getConfig().hasExhibitorsFavorite()) {
				addAddToFavoritesAction();
			}

			// Speaker rows are appended to actionsContainer; speakersContainer is only hidden when
			// there are no speakers.
			if (org.getDependencies("speakers") != null && !org.getDependencies("speakers").isEmpty()) {
				updateOrganizationSpeakers();

			} else {
				speakersContainer.setVisibility(View.GONE);
			}
		}
		// In two-pane layouts, a left border in the label color separates this pane from the list.
		if (isTwoPane) {
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
		}
		return v;

	}

	/**
	 * Repeats the emptiness check so that it returns early when called on its own. Each speaker
	 * becomes a row whose click opens SpeakerActivity with that speaker serialized in the extras.
	 */
	private void updateOrganizationSpeakers() {
		if (org.getDependencies("speakers") == null
				|| org.getDependencies("speakers").isEmpty()) {
			return;
		}
		final ArrayList<Speaker> speakers = (ArrayList<Speaker>) (ArrayList) org.getDependencies("speakers");

		for (final Speaker s : speakers) {
			if (isFirst) {
				actionsContainer.addView(UIUtil.getActionRowDivider(context));
			}

			ActionItem item = new ActionItem();
			item.setType(20);
			item.setLabel(s.getName());
			actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Attaches the organization and its directory item at click time, so they are
					// serialized together with the speaker.
					s.setDependency("organization_items", org);
					s.setDependency("directory_items", directoryitem);
					Intent intent = new Intent(context, SpeakerActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("speaker", s);
					intent.putExtras(b);
					startActivity(intent);
				}
			}, iconColor, false));
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
			isFirst = false;

		}
	}

	/**
	 * The cached floorplan list only controls whether the row is shown; the floorplan passed on is
	 * the organization's own dependency. The label is the localized booth word plus the booth,
	 * e.g. the word, " : ", then "B12".
	 */
	public void addFloorplanAction() {

		ArrayList<Floorplan> items = (ArrayList<Floorplan>) (ArrayList) AppCache.getInstance().getResourcesList(
				"floorplans");

		if (items != null) {
			if (isFirst) {
				actionsContainer.addView(UIUtil.getActionRowDivider(context));

			}
			Floorplan f = (Floorplan) org.getDependency("floorplans");

			ActionItem item = new ActionItem();
			item.setType(5);
			item.setLabel(getResources().getString(R.string.kiosque) + " : " + org.getBooth());

			// The intent is built here and stored on the item, so no click listener is passed to
			// getActionRow.
			Intent intent = new Intent(context, FloorplanActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("floorplan", f);
			intent.putExtras(b);

			item.setIntent(intent);

			actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, false));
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
		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	} 

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Screen name is the host activity's class name, a slash and this fragment's class name,
		// e.g. "MainActivity/OrganizationFrag".
		String screenName = getActivity().getClass().getSimpleName() + "/" + OrganizationFrag.this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
	}
	/**
	 * Optional callback told after each favorite toggle; it stays null unless
	 * setDataChangedListener is called.
	 */
	private OnNotifyDataChangedListener dataChangedListener;
    private  OrganizationsFavoriteRequest organizationsFavoriteRequest;
	private View favRow;
	/**
	 * Read from Storage when the row is built and flipped by every click, so it decides whether
	 * the next click adds or removes.
	 */
	private boolean isInFavorites;

	/**
	 * Builds the favorite toggle row with a label and star icon that match the stored state, and
	 * appends it with the usual dividers.
	 */
	private void addAddToFavoritesAction() {
		if (isFirst) {
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
		}

		isInFavorites = Storage.isInOrganizationFavorites(String.valueOf(org.getId()), context);
		ActionItem item = new ActionItem();
		item.setType(18);
		if (isInFavorites) {
			item.setLabel(getString(R.string.label_remove_favorite));
			UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColor, context);
		} else {
			item.setLabel(getString(R.string.label_add_favorite_org));
			UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColor, context);
		}
		favRow = UIUtil.getActionRow(item, context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Reacts only when the clicked view has the same id as the favorite row.
				if (id == favRow.getId()) {

					ImageView img = (ImageView) favRow.findViewById(R.id.img);
					TextView titleTv = (TextView) favRow.findViewById(R.id.title);

					// Local storage and the row's icon and label change before the network request
					// is sent; a failed request does not undo them.
					if (!isInFavorites) {
						Storage.addToOrganizationFavorites(String.valueOf(org.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColor, context);
						img.setImageResource(R.drawable.ic_action_star);
						titleTv.setText(R.string.label_remove_favorite);
						postAddFavoriteOrganization();
						isInFavorites = true;

					} else {
						Storage.removeOfOrganizationFavorites(String.valueOf(org.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColor, context);
						img.setImageResource(R.drawable.ic_action_star_empty);
						titleTv.setText(R.string.label_add_favorite_org);
						postRemoveFavoriteOrganization();
						isInFavorites = false;

					}
					// Called after either branch, so the listener can refresh views that show
					// favorites.
					if (dataChangedListener != null) {
						dataChangedListener.onDataChanged();
					}

				}

			}
		}, -1, false);

		// getActionRow received -1 as the color here, so the star image is set on the row
		// explicitly to match the current state.
		ImageView img = (ImageView) favRow.findViewById(R.id.img);

		if (isInFavorites) {
			img.setImageResource(R.drawable.ic_action_star);
		} else {
			img.setImageResource(R.drawable.ic_action_star_empty);
		}

		actionsContainer.addView(favRow);
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}

	/**
	 * Callback that lets the host react when this screen changes the organization's favorite
	 * state.
	 */
	public interface OnNotifyDataChangedListener {
		public void onDataChanged();
	}

	public OnNotifyDataChangedListener getDataChangedListener() {
		return dataChangedListener;
	}

	public void setDataChangedListener(OnNotifyDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}

	/**
	 * Sends the add request and handles its result on the main thread; success and failure both
	 * hide the activity's progress indicator, and failure also logs the organization id.
	 */
	private void postAddFavoriteOrganization() {
		organizationsFavoriteRequest.executeAdd(org.getId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
							@Override
							public void call(String s) {
								context.setSupportProgressBarIndeterminateVisibility(false);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Log.e("Organization", "Could't add to favorite " + org.getId(), throwable);
								context.setSupportProgressBarIndeterminateVisibility(false);
							}
						}
				);
	}

	/**
	 * Same flow as the add request, but calls executeRemove; errors are logged with the same
	 * message as the add path.
	 */
	private void postRemoveFavoriteOrganization() {
		organizationsFavoriteRequest.executeRemove(org.getId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
							@Override
							public void call(String s) {
								context.setSupportProgressBarIndeterminateVisibility(false);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Log.e("Organization", "Could't add to favorite " + org.getId(), throwable);
								context.setSupportProgressBarIndeterminateVisibility(false);
							}
						}
				);
	}
}
