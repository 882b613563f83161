/*
 * Displays one conference session's detail screen. onCreate reads the session and a two-pane flag
 * from the fragment arguments, and onCreateView inflates the layout and hands it to populateView.
 * populateView fills the header from the session and colours it from the cached design config,
 * then builds action rows (favorite, share, floorplan), speaker rows and document rows according
 * to the session's dependencies and the config settings. The favorite, share and feedback builders
 * share the isFirst field to decide on a leading divider. Favorite toggles write to Storage and
 * notify an optional listener, document taps download and then open the file, and user rating
 * changes are sent to the server.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.FloorplanActivity;
import com.taldavel.android.events.lib.activities.SpeakerActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.model.WSResponse;
import com.taldavel.android.events.lib.task.DownloadFileTask;
import com.taldavel.android.events.lib.task.SendRatingTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionFrag extends CustomFrag implements RatingBar.OnRatingBarChangeListener {

	private static final String TAG = SessionFrag.class.getSimpleName();
	
	private LinearLayout actionsContainer;

	/**
	 * Set from the "session" argument in onCreate; the population and action methods all read it.
	 */
	private Session session;
	private LinearLayout speakersContainer;

	private LinearLayout documentsContainer;
	/**
	 * Replaced with a fresh listener on every document tap and handed to that tap's download task.
	 */
	private DownloadFileOnCompleteImpl onDownloadComplete;
	/**
	 * Optional; when set, it is called after each favorite add or remove so a host can refresh
	 * what it shows.
	 */
	private OnNotifyDataChangedListener dataChangedListener;
	/**
	 * The favorite action row; its click handler compares the clicked view's id with this row's
	 * id, and reads the row's img and title children to update them.
	 */
	private View favRow;
	/**
	 * Read from Storage in populateView and flipped by the favorite row's click handler; it also
	 * decides the row's initial label and icon.
	 */
	private boolean isInFavorites = false;
	/**
	 * Comes from the arguments; when true, a left border is shown in the label primary colour.
	 */
	private boolean isTwoPane = false;
	private RatingBar ratingBar;
	/**
	 * Header star: VISIBLE while the session is a favorite, otherwise INVISIBLE so it still takes
	 * up its space.
	 */
	private ImageView imgStar;
	/**
	 * Starts true and is cleared by addShareAction, addSendFeedbackAction and addFavoriteAction,
	 * so only the first of those calls puts a divider above its row; each of them also adds a
	 * divider after its row.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments may be absent, which leaves session null and isTwoPane false.
		Bundle b = getArguments();
		if (b != null) {
			session = (Session) b.getSerializable("session");
			isTwoPane = b.getBoolean("isTwoPane");
		}
	}
	
	@Override
	void populateView(View v) {
		TextView titleTv = (TextView) v.findViewById(R.id.title);
		TextView subtitleTv = (TextView) v.findViewById(R.id.subtitle);
		TextView descriptionTv = (TextView) v.findViewById(R.id.description);
		TextView timeTv = (TextView) v.findViewById(R.id.time);
		View headerBg = v.findViewById(R.id.header_layout);
		imgStar = (ImageView) v.findViewById(R.id.star);
		actionsContainer = (LinearLayout) v
				.findViewById(R.id.actionsContainer);
		speakersContainer = (LinearLayout) v
				.findViewById(R.id.speakers_container);

		documentsContainer = (LinearLayout) v
				.findViewById(R.id.documents_container);
		ratingBar = ((RatingBar) (v.findViewById(R.id.rating_bar)));
		ratingBar.setOnRatingBarChangeListener(this);
		// The preferences file is named after the application package, and mode 0 is private.
		SharedPreferences prefs = getContext().getSharedPreferences(
				getActivity().getApplicationContext().getPackageName(), 0);
		// Key is conference id, "_rating_", session id: conference 12 and session 340 give
		// "12_rating_340". It reads 0 when nothing is stored.
		int value = prefs.getInt(
				AppCache.getInstance().getConfId() + "_rating_"
						+ String.valueOf(session.getId()), 0);
		// A programmatic setRating reaches onRatingChanged with fromUser false, so restoring the
		// value sends nothing.
		ratingBar.setRating(value);
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		// These defaults stay in place when there is no design or a colour string fails to parse.
		int lblPrimaryColor = Color.BLACK;
		int bgColor = Color.GRAY;

		int iconColor = Color.BLACK;
		int txtColor = Color.BLACK;
		if (d != null) {
			// Each colour is parsed in its own try, so one bad value keeps only its own default;
			// txtColor and lblPrimaryColor both come from the label primary colour.
			try {
				txtColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				lblPrimaryColor = Color.parseColor(d.getLabelPrimaryColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				iconColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bgColor = Color.parseColor(d.getContentBackgroundColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The rating bar stays visible unless settings exist and turn rating off.
		if (AppCache.getInstance().getConfig() != null
				&& AppCache.getInstance().getConfig().getSettings() != null) {
			if (!AppCache.getInstance().getConfig().getSettings()
					.isRatingVisible()) {
				ratingBar.setVisibility(View.GONE);
			}
		}

		headerBg.setBackgroundColor(bgColor);
		descriptionTv.setBackgroundColor(bgColor);
		timeTv.setTextColor(lblPrimaryColor);
		
		if (session != null) {

			titleTv.setText(session.getTitle());
			// Subtitle and description are rendered as HTML; a null or empty value hides the view
			// instead of leaving a blank gap.
			if (session.getSubtitle() != null
					&& !session.getSubtitle().equals("")) {
				subtitleTv.setText(Html.fromHtml(session.getSubtitle()));
			} else {
				subtitleTv.setVisibility(View.GONE);
			}
			if (session.getDescription() != null
					&& !session.getDescription().equals("")) {
				descriptionTv.setText(Html.fromHtml(session.getDescription()),
						TextView.BufferType.SPANNABLE);
			} else {
				descriptionTv.setVisibility(View.GONE);
			}

			String time = session.getFormatedTime(context);
			timeTv.setText(time);

			// The favorite state and the favorite action row are built only when module 9 is
			// enabled.
			if (isModuleEnabled(context, 9)) {
				isInFavorites = Storage.isInSessionFavorites(session.getId(),
						context);
				if (isInFavorites) {
					ImageView vw = new ImageView(context);
					Drawable drawable = (Drawable) getResources().getDrawable(
							R.drawable.ic_action_star);
					vw.setImageDrawable(drawable);
					UIUtil.colorizeIcon(R.drawable.ic_action_star, Color.BLUE,
							vw);
					imgStar.setVisibility(View.VISIBLE);
				} else {
					int resId = R.drawable.ic_action_star_empty;
					UIUtil.colorizeIcon(resId, iconColor, context);
					imgStar.setVisibility(View.INVISIBLE);
				}
				// Runs after isInFavorites is set, because addFavoriteAction picks its label and
				// star from it.
				addFavoriteAction();
			}
			// Sharing stays off when the config or its settings are missing.
			boolean isSharingEnabled = false;
			if (AppCache.getInstance().getConfig() != null
					&& AppCache.getInstance().getConfig().getSettings() != null) {
				isSharingEnabled = AppCache.getInstance().getConfig()
						.getSettings().isSharingEnabled();
			}

			if (isSharingEnabled) {
				addShareAction();
			}

			if (session.getDependencies("floorplans") != null
					&& !session.getDependencies("floorplans").isEmpty()) {
				addFloorplanAction();
			}
			// The speakers section shows only when the session has speakers; its header gets the
			// app header background before the rows are added.
			if (session.getDependencies("speakers") != null
					&& !session.getDependencies("speakers").isEmpty()) {
				View header = (View) speakersContainer
						.findViewById(R.id.header_speakers);
				UIUtil.setHeaderBackground(context, header);
				speakersContainer.setVisibility(View.VISIBLE);
				updateSessionSpeakers();
			} else {
				speakersContainer.setVisibility(View.GONE);
			}

			if (session.getDependencies("documents") != null
					&& !session.getDependencies("documents").isEmpty()) {
				View header = (View) documentsContainer
						.findViewById(R.id.header_documents);
				UIUtil.setHeaderBackground(context, header);
				documentsContainer.setVisibility(View.VISIBLE);
				updateSessionDocuments();
			} else {
				documentsContainer.setVisibility(View.GONE);
			}
			// Only the first theme colours the theme strip; a session with no themes gets the
			// indicators colour instead.
			if (session.getDependencies("program_themes") != null
					&& !session.getDependencies("program_themes").isEmpty()) {
				Theme t = (Theme) session.getDependencies("program_themes")
						.get(0);
				if (t != null) {
					View themeView = v.findViewById(R.id.theme);

					try {
						themeView.setBackgroundColor(Color.parseColor(t
								.getColor()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				View themeView = v.findViewById(R.id.theme);
				themeView.setBackgroundColor(iconColor);
			}
		}
		if (isTwoPane) {
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without attaching to the container; the returned view is what the fragment
		// displays.
		final View v = inflater.inflate(R.layout.frag_session, container,
				false);
		populateView(v);
		return v;
	}

	/**
	 * Adds a share row whose title combines the session title and the conference name (empty
	 * without a config). A tap passes an empty first argument, the session title and the
	 * description to IntentManager.sendEmailIntent.
	 */
	private void addShareAction() {
		if (isFirst) {
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
		}
		ActionItem item = new ActionItem();
		item.setType(9);
		item.setLabel(getString(R.string.share));
		String confName = "";
		if (AppCache.getInstance().getConfig() != null) {
			confName = AppCache.getInstance().getConfig().getName();
		}
		item.setTitle(getString(R.string.share_speaker, session.getTitle(),
				confName));
		actionsContainer.addView(UIUtil.getActionRow(item, context,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentManager.sendEmailIntent("", session.getTitle(),
								session.getDescription(), context);
					}
				}, -1, false));
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}

	/**
	 * Adds a row whose tap opens showFeedbackPopup, with the same divider rule as the other action
	 * builders.
	 */
	public void addSendFeedbackAction() {
		if (isFirst) {
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
		}
		ActionItem item = new ActionItem();
		item.setType(19);
		item.setLabel(getString(R.string.lbl_send_feedback));
		actionsContainer.addView(UIUtil.getActionRow(item, context,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFeedbackPopup();
					}
				}, -1, false));
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}

	/**
	 * Builds the favorite toggle row; its label and star tint start from isInFavorites, and the
	 * click handler keeps them in step with later toggles.
	 */
	public void addFavoriteAction() {
		if (isFirst) {
			actionsContainer.addView(UIUtil.getActionRowDivider(context));
		}
		ActionItem item = new ActionItem();
		item.setType(6);
		if (isInFavorites) {
			item.setLabel(getString(R.string.remove_from_schedule));
		} else {
			item.setLabel(getString(R.string.add_to_schedule));
		}

		favRow = UIUtil.getActionRow(item, context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int clickedId = v.getId();
				ImageView img;
				// Clicks from any view whose id differs from favRow's change nothing.
				if (clickedId == favRow.getId()) {
					img = (ImageView) favRow.findViewById(R.id.img);
					TextView titleTv = (TextView) favRow
							.findViewById(R.id.title);
					Design d = null;
					if (AppCache.getInstance().getConfig() != null) {
						d = AppCache.getInstance().getConfig().getDesign();
					}
					// Inside the click handler the icon colour defaults to white, while the
					// initial build below defaults to black.
					int iconColor = Color.WHITE;
					if (d != null) {
						try {
							iconColor = Color.parseColor(d.getIndicatorsColor());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// When the parent id is set and not -1, adding also favorites the parent
					// session and removing also unfavorites it, so parent and child change
					// together.
					if (!isInFavorites) {
						Storage.addToSessionFavorites(session.getId(), context);
						isInFavorites = true;
						if (session.getParent_session_id() != null
								&& session.getParent_session_id() != -1) {

							Session s = (Session) AppCache.getInstance()
									.getResource("program_sessions",
											session.getParent_session_id());
							Storage.addToSessionFavorites(s.getId(), context);
							isInFavorites = true;
						}
						UIUtil.colorizeIcon(R.drawable.ic_action_star,
								iconColor, img);
						imgStar.setVisibility(View.VISIBLE);
						titleTv.setText(R.string.remove_from_schedule);
					} else {
						Storage.removeOfSessionFavorites(session.getId(),
								context);
						isInFavorites = false;
						if (session.getParent_session_id() != null
								&& session.getParent_session_id() != -1) {
							Session s = (Session) AppCache.getInstance()
									.getResource("program_sessions",
											session.getParent_session_id());
							Storage.removeOfSessionFavorites(s.getId(), context);
							isInFavorites = false;
						}
						UIUtil.colorizeIcon(R.drawable.ic_action_star_empty,
								iconColor, img);
						imgStar.setVisibility(View.INVISIBLE);
						titleTv.setText(R.string.add_to_schedule);
					}
					// Called after either branch, so the host hears about both adds and removals.
					if (dataChangedListener != null) {
						dataChangedListener.onDataChanged();
					}

				}
			}
		}, -1, false);
		// The initial star tint uses the indicators colour, black by default.
		ImageView img = (ImageView) favRow.findViewById(R.id.img);
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		int iconColor = Color.BLACK;
		if (d != null) {
			try {
				iconColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isInFavorites) {
			UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColor, img);
		} else {
			UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColor, img);
		}
		actionsContainer.addView(favRow);
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}

	

	/**
	 * Shows a dialog whose submit button reads the text of feedbackEdt from the inflated layout
	 * and passes it to sendFeedback; cancel only dismisses the dialog.
	 */
	private void showFeedbackPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				R.style.DialogStyle);

		LayoutInflater inflater = context.getLayoutInflater();
		// Inflated with a null parent because the dialog supplies its own container.
		View view = inflater.inflate(R.layout.dialog_send_feedback, null);
		builder.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								EditText feedbackEdt = (EditText) ((AlertDialog) dialog)
										.findViewById(R.id.feedbackEdt);
								String comment = feedbackEdt.getText()
										.toString();
								sendFeedback(comment);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void sendFeedback(String msg) {
	}

	/**
	 * Adds a row linking to the session's first floorplan. The label is the room when it is
	 * non-empty, otherwise the floorplan title. The row gets no click listener; instead an Intent
	 * for FloorplanActivity carrying the floorplan is attached to the item. This method neither
	 * reads nor clears isFirst.
	 */
	public void addFloorplanAction() {
		if (session.getDependencies("floorplans") == null
				|| session.getDependencies("floorplans").isEmpty()) {
			return;
		}
		Floorplan f = (Floorplan) session.getDependencies("floorplans").get(0);
		if (f == null) {
			return;
		}
		ActionItem item = new ActionItem();
		item.setType(5);
		item.setLabel(f.getTitle());
		if (session.getRoom() != null && !session.getRoom().isEmpty()) {
			item.setLabel(session.getRoom());
		}

			Intent intent = new Intent(context, FloorplanActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("floorplan", f);
			intent.putExtras(b);
			item.setIntent(intent);

		
		actionsContainer.addView(UIUtil.getActionRow(item, context, null, -1, false));
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
	}

	/**
	 * The local isFirst shadows the field: a divider goes between speaker rows but not before the
	 * first. Each row's tap opens SpeakerActivity with that speaker.
	 */
	private void updateSessionSpeakers() {
		boolean isFirst = true;
		if (session.getDependencies("speakers") == null
				|| session.getDependencies("speakers").isEmpty()) {
			return;
		}

		ArrayList<Speaker> speakers = (ArrayList) session
				.getDependencies("speakers");
		for (final Speaker s : speakers) {
			View v = UIUtil.getSpeakerRow(s, context);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SpeakerActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("speaker", s);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			if (!isFirst) {
				speakersContainer.addView(UIUtil.getActionRowDivider(context));
			}
			speakersContainer.addView(v);
			isFirst = false;
		}
	}

	/**
	 * Null documents are skipped and do not clear isFirst, so dividers fall only between real
	 * rows. A tap on a row downloads the document's URL and opens the result through
	 * DownloadFileOnCompleteImpl.
	 */
	private void updateSessionDocuments() {
		boolean isFirst = true;
		if (session.getDependencies("documents") == null
				|| session.getDependencies("documents").isEmpty()) {
			documentsContainer.setVisibility(View.GONE);
			return;
		}
		List<Document> documents = (List<Document>) (List) session
				.getDependencies("documents");
		for (final Document d : documents) {
			if (d == null) {
				continue;
			}
			View v = UIUtil.getDocumentRow(d, context);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDownloadComplete = new DownloadFileOnCompleteImpl();
					DownloadFileTask task = new DownloadFileTask(context, true);
					task.setOnCompleteListener(onDownloadComplete);
					task.execute(d.getUrl());
				}
			});
			if (!isFirst) {
				documentsContainer.addView(UIUtil.getActionRowDivider(context));
			}
			documentsContainer.addView(v);
			isFirst = false;

		}

	}

	/**
	 * On success the downloaded file is opened; on failure a non-empty message is shown as a long
	 * toast.
	 */
	private class DownloadFileOnCompleteImpl implements
			DownloadFileTask.OnLoadCompleteListener {

		@Override
		public void onComplete(Uri path) {
			openDocIntent(path);
		}

		@Override
		public void onFailure(String code, String message) {
			if (message != null && !message.equals("")) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void openDocIntent(Uri data) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(data.getPath()));
		if (mimeType == null) {
			mimeType = "*/*";
		}

		// Grants read access to the URI so the receiving app can open the file.
		newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		newIntent.setDataAndType(data, mimeType);
		// An intent is started only when some app can handle it; otherwise a toast tells the user
		// that no app is available.
		if (newIntent.resolveActivity(context.getPackageManager()) != null) {
			startActivity(newIntent);
		} else {
			Toast.makeText(context, R.string.app_not_available,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Programmatic changes, such as the restore in populateView, are ignored.
		if (!fromUser) {
			return;
		}
		// The rating is truncated to an int, so 3.5 stars sends 3.
		final int intRating = (int) rating;
		if (NetworkUtil.isNetworkAvailable(context)) {
			SendRatingTask task = new SendRatingTask(context, false, intRating,
					session);
			task.setOnCompleteListener(new OnRateCompleteImpl());
			task.execute();
		} else {
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(context, getString(R.string.no_internet), 1).show();
		}

	}

	

	/**
	 * Reports the result of a rating send; onFailure is empty, so a failed send shows nothing.
	 */
	private class OnRateCompleteImpl implements
			SendRatingTask.OnLoadCompleteListener {

		/**
		 * Shows the server's answer (its thanks, or why it refused the rating), if any.
		 */
		@Override
		public void onComplete(WSResponse result) {
			if (result != null && result.getMessage() != null
					&& !result.getMessage().equals(""))
				Toast.makeText(context, result.getMessage(),
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailure(String code, String message) {

		}

	}
	
	
	// Triggered every time the fragment is resumed
	@Override
	public void onResume() {
		super.onResume();
		// The screen name is the host activity's class name, a slash, then this class's name; a
		// host named ScheduleActivity gives "ScheduleActivity/SessionFrag".
		String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
	    Analytics.sendScreenView(screenName, context);
	}

	/**
	 * Implemented by a host that must react when this session is added to or removed from the
	 * favorites.
	 */
	public interface OnNotifyDataChangedListener {
		public void onDataChanged();
	}

	public OnNotifyDataChangedListener getDataChangedListener() {
		return dataChangedListener;
	}

	/**
	 * May be set to null, which stops the notifications.
	 */
	public void setDataChangedListener(
			OnNotifyDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}

}
