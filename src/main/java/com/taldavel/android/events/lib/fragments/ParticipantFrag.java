/*
 * Shows one participant: a header with photo, name and action rows, and below it a list of the
 * registration entries marked for display in the app. The participant and the two-pane flag come
 * from the fragment arguments. onCreateView inflates the page and a separate header view.
 * populateView then fills the header and calls addRegistrationView, which attaches the header and
 * adapter to the list. Action rows are added in a fixed order: organization link, email,
 * add-to-contacts.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.adapters.ParticipantReadOnlyEntryAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.model.RegistrationEntry;
import com.taldavel.android.events.lib.model.RegistrationField;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.views.INetworkImageView;

import java.util.ArrayList;

public class ParticipantFrag extends CustomFrag {

	private static final String TAG = ParticipantsFrag.class.getSimpleName();
	
	/**
	 * Read from the "participant" argument. populateView dereferences it without a null check, so
	 * the argument must be supplied.
	 */
	private Participant participant;
	
	private LinearLayout actionsContainer;
	
	private ListView listView;
	/**
	 * Inflated in onCreateView before populateView runs, because populateView reads its child
	 * views.
	 */
	private View header;
	
	private boolean isTwoPane = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			participant = (Participant) b.getSerializable("participant");
			isTwoPane = b.getBoolean("isTwoPane");
		}
	}
	
	boolean isFirst = true;
	@Override
	void populateView(View v) {
		TextView nameTv = (TextView) header.findViewById(R.id.name);
		
		listView = (ListView) v.findViewById(R.id.entry_list);
		// Rounded pictures are the default when no config or settings exist. The setting picks
		// which of the two photo views is used.
		boolean isRoundedPicture = true;
		if (AppCache.getInstance().getConfig() != null && AppCache.getInstance().getConfig().getSettings() != null) {
				isRoundedPicture = AppCache.getInstance().getConfig().getSettings().isRoundedPictures();
		}
		INetworkImageView photo;
		if (isRoundedPicture) {
			photo = (INetworkImageView) header.findViewById(R.id.photo);
		} else {
			photo = (INetworkImageView) header.findViewById(R.id.photo2);
		}
		String thumbPath = participant.getImage().getThumbnail();
		// The default image shows when there is no thumbnail or it cannot be loaded.
		photo.setDefaultImageResId(R.drawable.user_new);
		photo.setImageUrl(thumbPath);
		photo.setVisibility(View.VISIBLE);
		actionsContainer = (LinearLayout) header
				.findViewById(R.id.actionsContainer);
		photo.bringToFront();
		View headerBg = header.findViewById(R.id.header_layout);
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// Gray background and black text are the fallbacks. Each color falls back on its own if
		// its configured string fails to parse.
		int contentColor = Color.GRAY;
		int txtColor = Color.BLACK;
		if (d != null) {
			try {
				contentColor = Color.parseColor(d.getContentBackgroundColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				txtColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// In two-pane mode a left border, tinted with the text color, separates this pane from the
		// list.
		if (isTwoPane) {
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(
					txtColor);
		}
		headerBg.setBackgroundColor(contentColor);
		
		// The organization row is added first, so it sits at the top of the actions.
		if (participant.getDependencies("organization_items") != null) {			
			addOrganizationAction();
		}
		// email action (type 3)
		if ((!participant.hideEmail()) && participant.getEmail() != null && !participant.getEmail().equals("")) {
			// The email row is shown only when the email is not hidden and is non-empty; the
			// address serves as both its label and its URL.
			ActionItem item = new ActionItem();
			item.setUrl(participant.getEmail());
			item.setType(3);
			item.setLabel(participant.getEmail());
			actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
			isFirst = false;
		}
		// Must run before the add-to-contacts row is built. It attaches the header and adapter to
		// the list, and the list view is set just above.
		addRegistrationView();
		/*
		 * Add as contact (type 10)
		 * 
		 * Conditions
		 * 	email || name || phone
		 * */
		if (((!participant.hideEmail()) && participant.getEmail() != null && !participant.getEmail().equals("")) ||
				(participant.getName() != null && !participant.getName().equals("")) ||
				(participant.getPhone() != null && !participant.getPhone().equals(""))) {
			// The contact action appears if any one of visible email, name or phone is non-empty.
			ActionItem actionItem = new ActionItem();
			actionItem.setType(10);
			actionItem.setLabel(getString(R.string.label_add_to_contacts));
			actionsContainer.addView(UIUtil.getActionRow(actionItem, context, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A hidden email is passed as null, so it is never written into the new
					// contact.
					IntentManager.addAsContactConfirmed(context, ParticipantFrag.this.participant.getName(), ParticipantFrag.this.participant.getPhone(), participant.hideEmail() ? null : ParticipantFrag.this.participant.getEmail(), participant.getEntreprise(), participant.getTitle());
					
				}
			}, -1, false));
			isFirst = false;
		}
		
		nameTv.setText(participant.getName());
		nameTv.setTextColor(txtColor);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_participant, container, false);
		header = inflater.inflate(R.layout.view_header_participant, listView, false);
		populateView(v);
		return v;
	}

	private void addRegistrationView() {
		// The header is attached to the list whether or not registration entries exist.
		listView.addHeaderView(header);
		ParticipantReadOnlyEntryAdapter readOnlyAdapter = new ParticipantReadOnlyEntryAdapter(
				context, R.layout.item_participant_read_only_entry);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		listView.setAdapter(readOnlyAdapter);
		
		ArrayList<RegistrationEntry> entries = new ArrayList<RegistrationEntry>();
		// display only displayable entries
		if (participant.getRegistrationEntries() != null) {
			for (RegistrationEntry entry : participant.getRegistrationEntries()) {
				RegistrationField field = (RegistrationField) entry.getDependency("registration_fields");
				// Entries with no linked registration field, or with a field not marked for
				// display, are left out.
				if (field != null && field.getDisplayInApp()) {
					entries.add(entry);
				}
			}
		}
		
		// May be an empty list; the header still shows above it.
		readOnlyAdapter.setItems(entries);
		readOnlyAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// For example, this gives "OrganizationActivity/ParticipantFrag" when hosted there.
		String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}
	
	public void addOrganizationAction() {
		Organization o = null;
		// Checks that the dependency list is both non-null and non-empty before taking the
		// organization.
		if (participant.getDependencies("organization_items") != null && !participant.getDependencies("organization_items").isEmpty()) {
			o = (Organization) participant.getDependency("organization_items");
		}
		if (o != null) {
			// The organization's directory item supplies the row label. Without one, no row is
			// added.
			if (o.getDependencies("directory_items") != null && !o.getDependencies("directory_items").isEmpty()) {
				DirectoryItem d = (DirectoryItem) o.getDependency("directory_items");
				if (d != null) {
					ActionItem item = new ActionItem();
					item.setType(0);
					item.setLabel(d.getName());
					// Tapping the row opens OrganizationActivity with this organization as its
					// extra.
					Intent intent = new Intent(context, OrganizationActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("organization",  o);
					intent.putExtras(b);
					item.setIntent(intent);
					actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
					isFirst = false;
				}
			}
		}
	}
	
	
}
