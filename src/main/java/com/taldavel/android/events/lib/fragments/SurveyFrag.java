/*
 * Shows one questionnaire as an expandable list of sections, or a "no survey" message and dialog
 * when there is nothing to answer. onCreate reads "path" and "id_survey" from the arguments, and
 * onCreateView then calls populateView, which starts the request. When the request emits,
 * getSurvey picks the survey from AppCache, and the subscriber either builds the section list or
 * shows the empty state. The request is cancelled in onDestroyView so callbacks never reach
 * released views.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.SurveyExpandListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Survey;
import com.taldavel.android.events.lib.model.SurveySection;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.PreferencesManager;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.requests.surveys.SurveyQuestionnairesRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SurveyFrag extends CustomFrag {

	private final static String TAG = SurveyFrag.class.getSimpleName();
	private TextView titleTv;
	private ExpandableListView listview;
	private TextView emptyTv;
	private ImageView emptyIv;
	private Survey survey;
	private String path;
	/**
	 * getInt returns 0 when the argument is absent, and getSurvey treats 0 as "no specific
	 * survey".
	 */
	private int id_survey;
	private SurveyExpandListAdapter adapter;
	private SurveyQuestionnairesRequest surveyQuestionnairesRequest;
	private Subscription surveySubscription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		surveyQuestionnairesRequest = 
				new SurveyQuestionnairesRequest(getActivity(), isForCatalog(), 
				        AppCache.getInstance().getConfId(isForCatalog()));
		
		// Uses context, which onAttach has already set, so this must stay after onAttach in the
		// lifecycle.
		PreferencesManager.INSTANCE.initPreferences(context);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		if (args != null) {
			path = args.getString("path");
			id_survey = args.getInt("id_survey");
			Log.d(TAG, "path =" + path);
			Log.d(TAG, "id_survey =" + id_survey);
		}
	}

	@Override
	void populateView(View v) {
		if (context instanceof MainActivity)
			((MainActivity) context).lockRightDrawer();
		titleTv = (TextView) v.findViewById(R.id.title);
		listview = (ExpandableListView) v.findViewById(R.id.survey_list_view);
		emptyTv = (TextView) v.findViewById(R.id.empty_tv);
		emptyIv = (ImageView) v.findViewById(R.id.empty_image);
		context.setSupportProgressBarIndeterminateVisibility(true);
		fetchSurveys();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// ADJUST_PAN moves the window up to show the focused field instead of resizing the layout
		// when the keyboard opens.
		context.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View v = inflater.inflate(R.layout.frag_survey, container, false);
		populateView(v);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		context = ((MainActivity) activity);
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

	private void initSurveySectionView() {
        listview.setGroupIndicator(null);

		// When the configuration hides completed surveys, sections already submitted are removed
		// from this list in place. If any remain, the title and description are shown. The
		// questions view is built only if at least one section links to "survey_questions";
		// otherwise the empty message appears.
		ArrayList<SurveySection> sections = (ArrayList<SurveySection>) survey
				.getDependencies("survey_sections");
		if (AppCache.getInstance().getConfig().hideCompletedSurvey()) {
			Iterator<SurveySection> its = sections.iterator();

			while (its.hasNext()) {
				SurveySection surveySection = its.next();
				if (PreferencesManager.INSTANCE.isSubmitted(surveySection
						.getId())) {
					its.remove();
				}
			}
		}
		if (!sections.isEmpty()) {
			if (survey.getDescription() != null)
				titleTv.setText(survey.getDescription());
			else
				titleTv.setVisibility(View.GONE);
			context.getSupportActionBar().setTitle(survey.getTitle());

			Iterator<SurveySection> it = sections.iterator();
			boolean isEmpty = true;
			while (it.hasNext()) {
				SurveySection section = it.next();
				if (section.getLink("survey_questions") != null) {
					isEmpty = false;
				}
			}
			if (isEmpty) {
				displayEmptySurveyMessage();
			} else {
				updateQuestionsView(sections);
			}
		} else {
			displayEmptySurveyMessage();
		}
	}

	private void displayEmptySurveyMessage() {
        
        // The dialog's button opens the left drawer, but only when the host is a MainActivity that
        // has a drawer.
        new AlertDialog.Builder(context, R.style.DialogStyle).
        setMessage(R.string.no_survey).
        setPositiveButton(android.R.string.yes, 
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int which) {
                    
                    if (context instanceof MainActivity
                            && ((MainActivity)context).getDrawerLayout() != null) {
                        ((MainActivity)context).getDrawerLayout().
                        openDrawer(((MainActivity)context).getLeftDrawerList());
                    }
                }
            }).show();
        
        //In case there are no questionnaires, a message like "There is no surveys" is displayed instead
        //of the survey.
        Design design = null;
        if (AppCache.getInstance().getConfig() != null) {
            design = AppCache.getInstance().getConfig().getDesign();
        }
        // Black unless the design supplies a parseable label color. An invalid color string keeps
        // black.
        int primaryColor = Color.BLACK;
        if (design != null) {
         
            try {
                primaryColor = Color.parseColor(design.getLabelPrimaryColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		titleTv.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		emptyTv.setText(R.string.no_survey);
		emptyTv.setVisibility(View.VISIBLE);
		UIUtil.colorizeIcon(R.drawable.rsz_icon_surveys, primaryColor, emptyIv);
		emptyIv.setVisibility(View.VISIBLE);
		// Stops the progress bar itself, since this can be reached without the subscriber doing
		// so.
		context.setSupportProgressBarIndeterminateVisibility(false);
	}

	private void fetchSurveys() {
	    context.setSupportProgressBarIndeterminateVisibility(true);
	    // observeOn comes before doOnNext, so getSurvey and the subscriber both run on the main
	    // thread, and survey is set before the subscriber checks it. The emitted list itself is
	    // not used; the survey is read from AppCache.
	    surveySubscription = surveyQuestionnairesRequest.execute().
	    observeOn(AndroidSchedulers.mainThread()).
	    doOnNext(new Action1<List<Survey>>() {

            @Override
            public void call(List<Survey> t) {
                
                survey = getSurvey();
            }
        }).
	    subscribe(new Action1<List<Survey>>() {

            @Override
            public void call(List<Survey> surveys) {
                
                context.setSupportProgressBarIndeterminateVisibility(false);
                if (survey == null) {
                
                    displayEmptySurveyMessage();
                    
                } else {
            
                    initSurveySectionView();
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                
                // On failure only the progress bar stops; the view stays as it was, with no empty
                // message.
                context.setSupportProgressBarIndeterminateVisibility(false);
                Log.e(TAG, "Couldn't load questionnaires", throwable);
            }
        });
	}

	private Survey getSurvey() {
		LinkedHashMap<Integer, Survey> mapSurvey = (LinkedHashMap) AppCache
				.getInstance().getResources("survey_questionnaires");
		Survey survey = null;
		if (mapSurvey != null && !mapSurvey.isEmpty()) {
			// With id 0, one or more cached questionnaires resolve through the single-key lookup.
			// Any other id selects that questionnaire. An empty or missing map gives null, and
			// fetchSurveys then shows the empty message.
			if (id_survey == 0 && mapSurvey.size() == 1){
				survey = AppCache.getInstance().getResource("survey_questionnaires");
			} else if (id_survey == 0 && mapSurvey.size() > 1) {
				survey = AppCache.getInstance().getResource("survey_questionnaires");
			} else {
				survey = AppCache.getInstance().getResource("survey_questionnaires", id_survey);
			}
		}
		return survey;
	}

	private void updateQuestionsView(final ArrayList<SurveySection> sections) {
		adapter = new SurveyExpandListAdapter(context, survey.getId(), sections);
		listview.setAdapter(adapter);
		// The submitted flag is reloaded from preferences on every group tap. Returning true
		// consumes the tap, so a submitted section does not expand.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				SurveySection s = (SurveySection) adapter
						.getGroup(groupPosition);
				s.setSubmitted(PreferencesManager.INSTANCE
						.isSubmitted(s.getId()));

				return s.isSubmitted();
			}
		});
	}


	@Override
	public void onDestroyView() {
		// Set to null so a later view does not unsubscribe it a second time.
		if (surveySubscription != null) {
			surveySubscription.unsubscribe();
			surveySubscription = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		String screenName = getActivity().getClass().getSimpleName() + "/"
		        + getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}

}
