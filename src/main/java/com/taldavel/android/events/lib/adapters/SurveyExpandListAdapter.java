/*
 * Shows a survey as an expandable list, with sections as groups and their questions as child rows,
 * and collects and submits the answers. Each question row is inflated once, cached in questionView
 * and then reused; its question type decides whether a seek bar, a text box or a spinner is shown.
 * Listeners write each answer into the question's Answer and into PreferencesManager, and
 * getChildView reads it back from there. The last row of a section carries a submit button whose
 * listener checks required answers, starts SendSurveyAnswersTask, marks the section submitted in
 * the preferences and collapses the group. Group rows read that flag back to show a checkmark or a
 * plus/minus indicator.
 */
package com.taldavel.android.events.lib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Answer;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Question;
import com.taldavel.android.events.lib.model.QuestionChoice;
import com.taldavel.android.events.lib.model.SurveyAnswer;
import com.taldavel.android.events.lib.model.SurveySection;
import com.taldavel.android.events.lib.model.WSResponse;
import com.taldavel.android.events.lib.task.SendSurveyAnswersTask;
import com.taldavel.android.events.lib.utils.PreferencesManager;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyExpandListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<SurveySection> surveySections;
	/**
	 * Row view per question, filled the first time a question is shown; getChildView returns it in
	 * place of convertView, and validateAllResponded finds rows here to highlight them.
	 */
	private HashMap<Question, View> questionView = new HashMap<Question, View>();
	// to keep the id and question it self
	private HashMap<Integer, Question> idQuestion = new HashMap<Integer, Question>();
	/**
	 * Sent with the section id to SendSurveyAnswersTask on submit.
	 */
	private int surveyId;
	private OnSurveyPostListenerImpl onPostListener;
	/**
	 * Replaced each time a last-child row is inflated; each submit button keeps the instance it
	 * was given.
	 */
	private OnClickListenerImpl submitListener;
	/**
	 * The three input areas of the row inflated most recently: 1 holds the seek bar, 2 the text
	 * box and 3 the spinner.
	 */
	View inputLayout1, inputLayout2, inputLayout3;
	/**
	 * Question of the latest getChildView call; the listeners keep their own question reference
	 * instead of reading this field.
	 */
	private Question q;

	public SurveyExpandListAdapter(Context context, int surveyId,
			ArrayList<SurveySection> surveySections) {
		this.context = context;
		this.surveyId = surveyId;
		this.surveySections = surveySections;
		onPostListener = new OnSurveyPostListenerImpl();
	}

	// region Child Item
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A section's questions are stored as its "survey_questions" dependency, and the child
		// position indexes that list.
		@SuppressWarnings("unchecked")
		ArrayList<Question> questions = (ArrayList<Question>) this.surveySections
				.get(groupPosition).getDependencies("survey_questions");
		return questions.get(childPosition);

	}

	/**
	 * Linear search by section id; returns null when no section matches.
	 */
	private SurveySection getSection(int id) {
		for (SurveySection section : surveySections) {

			if (section.getId() == id)
				return section;
		}
		return null;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		// The stored answer replaces the question's answer on every call, even when the cached row
		// is reused below.
		q = (Question) getChild(groupPosition, childPosition);
		// Get answer from Preferences Manager
		Answer answer = PreferencesManager.INSTANCE
				.getAnswerById(q.getId());
		if (answer != null)
			q.setAnswer(answer);
		LayoutInflater vi;
		View v;
		// Each question keeps its own row view once inflated
		if (this.questionView.get(q) != null) {
			// A cached row is returned as it is, and none of the binding below runs again, so
			// widget state lives in that view.
			v = this.questionView.get(q);
		} else {

			SurveySection section = (SurveySection) getGroup(groupPosition);
			vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_survey_question_row, null);
			questionView.put(q, v);

			View questionLayout = v.findViewById(R.id.question_layout);
			View numberLayout = v.findViewById(R.id.number_layout);
			View submitLayout = v.findViewById(R.id.submit_layout);
			Button submitBtn = (Button) v.findViewById(R.id.submit_btn);
			TextView numberTv = (TextView) v.findViewById(R.id.numberTv);
			TextView questionTv = (TextView) v.findViewById(R.id.questionTv);

			inputLayout1 = v.findViewById(R.id.input_layout1);
			inputLayout2 = v.findViewById(R.id.input_layout2);
			inputLayout3 = v.findViewById(R.id.input_layout3);
			
			TextView minTv = (TextView) v.findViewById(R.id.minTv);
			TextView maxTv = (TextView) v.findViewById(R.id.maxTv);
			SeekBar bar = (SeekBar) v.findViewById(R.id.seek_bar);
			TextView descTv = (TextView) v.findViewById(R.id.descTv);
			EditText textBox = (EditText) v.findViewById(R.id.textBox);
			TextView valueTv = (TextView) v.findViewById(R.id.valueTv);
			TextView descSpin = (TextView) v.findViewById(R.id.descSpin);
			final Spinner singleChoice = (Spinner) v
					.findViewById(R.id.spinner);
			// For link type 4 the spinner takes the question id as its view id and the question is
			// registered under it, e.g. question 17 gives spinner id 17 and idQuestion.get(17);
			// the selection listener uses this to find its question.
			if (q != null && q.getLink("survey_question_types") != null
					&& (Integer) q.getLink("survey_question_types") == 4) {

				singleChoice.setId(q.getId());
				idQuestion.put(q.getId(), q);
			}
			ImageView star = (ImageView) v.findViewById(R.id.star);

			// Only a section's last row shows the submit button, and it is hidden again once the
			// section is marked submitted; parent is cast to ExpandableListView for the later
			// collapse.
			if (isLastChild) {
				ExpandableListView listview = (ExpandableListView) parent;

				submitListener = new OnClickListenerImpl(groupPosition,
						listview);
				submitBtn.setOnClickListener(submitListener);
				submitLayout.setVisibility(View.VISIBLE);
				if (section.isSubmitted()) {
					submitLayout.setVisibility(View.GONE);
				} else
					submitLayout.setVisibility(View.VISIBLE);

			} else {

				submitLayout.setVisibility(View.GONE);

			}

			Design d = null;

			// Fallback colours. If Color.parseColor throws, the colours parsed before the failure
			// are kept, e.g. a bad navigation bar colour still leaves the parsed indicators colour
			// in place.
			int navigationBarColor = Color.GRAY;
			int navigationBarTitleColor = Color.BLACK;
			int indicatorsColor = Color.BLACK;

			if (AppCache.getInstance().getConfig() != null)
				d = AppCache.getInstance().getConfig().getDesign();

			if (d != null) {
				try {
					indicatorsColor = Color.parseColor(d.getIndicatorsColor());
					navigationBarColor = Color.parseColor(d
							.getNavigationBarColor());
					navigationBarTitleColor = Color.parseColor(d
							.getNavigationBarTitleColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			submitBtn.setBackgroundColor(navigationBarColor);
			submitBtn.setTextColor(navigationBarTitleColor);
			valueTv.setBackgroundColor(navigationBarColor);
			numberTv.setBackgroundColor(navigationBarColor);

			// Numbering is 1-based within the section: child 0 shows "1".
			numberTv.setText(String.valueOf(childPosition + 1));
			questionTv.setText(q.getTitle());
			valueTv.setText("0");
			// Types 1, 2 and 5 use the seek bar with their own min/max labels, 3 uses the text box
			// and 4 the spinner; any other type keeps the visibilities from the layout.
			final int question_TypeID = q.getQuestiontypeId();

			// for satisfaction question type with progress bar
			if (question_TypeID == 1) {
				minTv.setText(context.getString(R.string.min_satisfaction));
				maxTv.setText(context.getString(R.string.max_satisfaction));
				inputLayout1.setVisibility(View.VISIBLE);
				// The listener updates the value label while dragging and stores the answer only
				// when the drag ends.
				bar.setOnSeekBarChangeListener(new SeekBarChangedImpl(q,
						valueTv));
				// The stored value is the progress as a decimal string written by
				// SeekBarChangedImpl, e.g. "7" restores progress 7.
				if (q.getAnswer().getValue() != null)
					bar.setProgress(Integer.valueOf(q.getAnswer().getValue()));
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.GONE);

				if (q.isNeedResponse()) {
					UIUtil.colorizeIcon(R.drawable.star_mandatory_question,
							indicatorsColor, star);
					star.setVisibility(View.VISIBLE);
				}

			} else if (question_TypeID == 2) {
				// for quality question type
				minTv.setText(context.getString(R.string.min_quality));
				maxTv.setText(context.getString(R.string.max_quality));
				if (q.isNeedResponse()) {
					UIUtil.colorizeIcon(R.drawable.star_mandatory_question,
							indicatorsColor, star);
					star.setVisibility(View.VISIBLE);
				}
				inputLayout1.setVisibility(View.VISIBLE);
				bar.setOnSeekBarChangeListener(new SeekBarChangedImpl(q,
						valueTv));
				if (q.getAnswer() != null && q.getAnswer().getValue() != null)
					bar.setProgress(Integer.valueOf(q.getAnswer().getValue()));
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.GONE);

			}

			// for Agreement question with progressbar
			else if (question_TypeID == 5) {
				minTv.setText(context.getString(R.string.min_agreement));
				maxTv.setText(context.getString(R.string.max_agreement));
				inputLayout1.setVisibility(View.VISIBLE);
				bar.setOnSeekBarChangeListener(new SeekBarChangedImpl(q,
						valueTv));
				if (q.getAnswer().getValue() != null)
					bar.setProgress(Integer.valueOf(q.getAnswer().getValue()));
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.GONE);

			} else if (question_TypeID == 3) {
				// for open answer quesion type with edittext
				descTv.setText(q.getDescription());
				inputLayout1.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.GONE);
				inputLayout2.setVisibility(View.VISIBLE);

				if (q.isNeedResponse()) {
					UIUtil.colorizeIcon(R.drawable.star_mandatory_question,
							indicatorsColor, star);
					star.setVisibility(View.VISIBLE);
				}

				// The watcher is added before setText, so the text set here also goes through it
				// and is written back to the answer and preferences, "" included.
				textBox.addTextChangedListener(new MyTextWatcher(q));
				if (q.getAnswer().getValue() != null)
					textBox.setText(q.getAnswer().getValue());
				else
					textBox.setText("");

			} else if (question_TypeID == 4) {

				// for single choice question type with spinner
				descSpin.setText(q.getDescription());

				if (q.isNeedResponse()) {
					UIUtil.colorizeIcon(R.drawable.star_mandatory_question,
							indicatorsColor, star);
					star.setVisibility(View.VISIBLE);
				}
				inputLayout1.setVisibility(View.GONE);
				inputLayout2.setVisibility(View.GONE);
				inputLayout3.setVisibility(View.VISIBLE);
				// Captured as a final local because the inputLayout3 field is reassigned by later
				// inflations.
				final View choiceLayout = inputLayout3;

				List<String> list = new ArrayList<String>();
				final ArrayList<QuestionChoice> choices = q.getChoices();
				// add empty string to choice index 0
				list.add("");
				// Spinner positions are shifted by the blank entry at 0: position 3 maps to
				// choices.get(2).
				for (QuestionChoice choice : choices) {
					list.add(choice.getName());
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				singleChoice.setAdapter(dataAdapter);

				// Restores the spinner position saved by setIntPosition below, not the choice id.
				if (PreferencesManager.INSTANCE.hasSelectedChoice(q.getId())) {
					singleChoice.setSelection(PreferencesManager.INSTANCE
							.getSelectedChoice(q.getId()));
				}

				singleChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (choices != null) {
							// for the empty string in index 0
							if (position == 0) {
								// The question is found through the spinner's id in idQuestion;
								// choosing the blank entry clears the value to "" but does not
								// change the saved position.
								Question q = idQuestion.get(singleChoice
										.getId());
								if (q != null) {
									q.getAnswer().setValue("");
								}
							} else {
								// The answer value is the chosen choice's id as a string, and the
								// input area background is set to white.
								QuestionChoice chosen = choices
										.get(position - 1);
								choiceLayout.setBackgroundColor(Color.WHITE);
								Question q = idQuestion.get(singleChoice
										.getId());
								if (q != null) {
									q.getAnswer().setValue(
											Integer.toString(chosen.getId()));
									q.getAnswer().setId(q.getId());
									// The spinner position is saved so that the next inflation can
									// select it again.
									PreferencesManager.INSTANCE
											.setIntPosition(q.getId(), position);

								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

			}

		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the section's "survey_questions" list, the same list that getChild indexes.
		return this.surveySections.get(groupPosition)
				.getDependencies("survey_questions").size();
	}

	// endregion

	// region Group Item
	@Override
	public Object getGroup(int groupPosition) {
		return this.surveySections.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.surveySections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new section row is inflated on each call; convertView is not used.
		SurveySection s = (SurveySection) getGroup(groupPosition);

		View v = null;

		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.item_survey_section_row, null);

		View layout = (View) v.findViewById(R.id.layout);
		TextView titleTv = (TextView) v.findViewById(R.id.title);
		ImageView indicator = (ImageView) v.findViewById(R.id.indicator);
		ImageView checkMark = (ImageView) v.findViewById(R.id.checkMark);

		Design d = null;
		int contentBackgroundColor = Color.GRAY;
		int indicatorsColor = Color.BLACK;
		if (AppCache.getInstance().getConfig() != null)
			d = AppCache.getInstance().getConfig().getDesign();

		if (d != null) {
			try {
				contentBackgroundColor = Color.parseColor(d
						.getContentBackgroundColor());
				indicatorsColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		Drawable colorDrawable = new ColorDrawable(contentBackgroundColor);
		layout.setBackground(colorDrawable);

		// The submitted flag is read again from the preferences on each draw, so a submit or a
		// failed send shows up after notifyDataSetChanged.
		s.setSubmitted(PreferencesManager.INSTANCE.isSubmitted(s.getId()));
		if (s.isSubmitted()) {
			// get checkmark image
			checkMark.setImageResource(R.drawable.ic_checkmark);
			checkMark.setVisibility(View.VISIBLE);
			UIUtil.colorizeIcon(R.drawable.ic_checkmark,
					context.getResources().getColor(R.color.checkMark_green),
					checkMark);
			indicator.setVisibility(View.GONE);
		} else {
			// Plus/minus is set only for sections that have questions, but the indicator is made
			// visible in both cases.
			if (!s.getDependencies("survey_questions").isEmpty()) {

				if (isExpanded) {
					// get collapse image
					indicator.setImageResource(R.drawable.ic_minus);
					UIUtil.colorizeIcon(R.drawable.ic_minus, indicatorsColor,
							indicator);
				} else {
					// get expand image
					indicator.setImageResource(R.drawable.ic_plus);
					UIUtil.colorizeIcon(R.drawable.ic_plus, indicatorsColor,
								indicator);
				}
			}

			indicator.setVisibility(View.VISIBLE);
		}
		titleTv.setText(s.getTitle());

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// endregion

	private class MyTextWatcher implements TextWatcher {

		/**
		 * onTextChanged keeps the in-memory answer current on each edit, and afterTextChanged also
		 * writes it to the preferences.
		 */
		private Question q;

		public MyTextWatcher(Question q) {
			this.q = q;
		}

		/**
		 * Copies the full current text into the question's answer, tagged with the question id, and
		 * keeps it in the preferences, from which getChildView restores it.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			Answer a = q.getAnswer();
			a.setId(q.getId());
			a.setValue(s.toString());
			q.setAnswer(a);
			PreferencesManager.INSTANCE.setAnswer(a);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Answer a = q.getAnswer();
			a.setId(q.getId());
			a.setValue(s.toString());
			q.setAnswer(a);
		}
	}

	private class SeekBarChangedImpl implements
			SeekBar.OnSeekBarChangeListener {

		private Question q;
		private TextView tv;

		public SeekBarChangedImpl(Question q, TextView tv) {
			this.q = q;
			this.tv = tv;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the label changes here, so a progress set in code, as on restore, writes no
			// answer.
			tv.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * The answer is written, and kept in the preferences, only when a drag ends.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Answer a = q.getAnswer();
			a.setId(q.getId());
			a.setValue(String.valueOf(seekBar.getProgress()));
			q.setAnswer(a);
			PreferencesManager.INSTANCE.setAnswer(a);
		}
	}

	/**
	 * Bound to the section's group position and to the list view that it collapses after a submit.
	 */
	private class OnClickListenerImpl implements View.OnClickListener {

		private int groupPosition;
		private ExpandableListView listview;

		public OnClickListenerImpl(int groupPosition,
				ExpandableListView listview) {
			this.groupPosition = groupPosition;
			this.listview = listview;
		}

		@Override
		public void onClick(final View v) {

			/********** To Validate Answer **************/
			if (NetworkUtil.isNetworkAvailable(context)) {

				// Check if Validate all
				SurveyAnswer surveyAnswers = new SurveyAnswer();
				// Get Current Survey Section
				final SurveySection section = (SurveySection) getGroup(groupPosition);
				@SuppressWarnings("unchecked")
				ArrayList<Question> questions = (ArrayList<Question>) section
						.getDependencies("survey_questions");

				// The section is sent only if every required question has an answer; otherwise the
				// missing rows are highlighted and a toast is shown.
				if (validateAllResponded(questions)) {
					ArrayList<Answer> listAnswer = new ArrayList<Answer>();
					Question q;
					// Answers are collected in question order, including answers whose value is
					// null, each under its question's id.
					for (int i = 0; i < questions.size(); i++) {
						// getChild(groupPosition, i) reads the same list as questions.get(i).
						q = (Question) getChild(this.groupPosition, i);
						q.getAnswer().setId(q.getId());
						listAnswer.add(q.getAnswer());
					}
					surveyAnswers.setQuestions(listAnswer);
					int surveySectionId = section.getId();
					SendSurveyAnswersTask task = new SendSurveyAnswersTask(
							context, true, surveyAnswers, surveyId,
							surveySectionId);
					// super shows any server message; a null response counts as a failed send.
					task.setOnCompleteListener(new OnSurveyPostListenerImpl() {
						@Override
						public void onComplete(WSResponse response) {
							super.onComplete(response);
							if (response == null) {
								// The answers were not delivered, so the section is open again
								section.setSubmitted(false);
								PreferencesManager.INSTANCE.setIsSubmitted(
										section.getId(), false);
								// v is the clicked submit button, shown again so the section can
								// be resent.
								v.setVisibility(View.VISIBLE);
								SurveyExpandListAdapter.this.notifyDataSetChanged();
							}
						}
					});
					task.execute();
					// Hides the clicked button while the answers for this section are sent; a
					// failed send shows it again.
					v.setVisibility(View.GONE);
					// findViewById matches a view's own id, so searching from the clicked button
					// finds that same button.
					View submitBtn = v.findViewById(R.id.submit_btn);
					Design d = AppCache.getInstance().getConfig() != null ? AppCache
							.getInstance().getConfig().getDesign() : null;
					if (d != null) {
						try {
							submitBtn.setBackgroundColor(Color.parseColor(d
									.getIndicatorsColor()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The section is marked submitted as soon as the task starts, not when the
					// server responds, and unmarked if sending fails. The group row shows the
					// checkmark from this preferences
					// flag.
					section.setSubmitted(true);
					PreferencesManager.INSTANCE.setIsSubmitted(section.getId(),
							true);

					// Answers with a non-null value are saved so that getChildView can restore
					// them when rows are rebuilt.
					for (Question question : questions) {
						Answer answer = question.getAnswer();
						if (answer != null && answer.getValue() != null) {
							PreferencesManager.INSTANCE.setAnswer(answer);
						}
					}
					surveyAnswers.setSubmitted(true);

					// Collapse group after post answer
					listview.collapseGroup(this.groupPosition);

				} else {
					Toast.makeText(context,
							context.getString(R.string.survey_respond_all),
							Toast.LENGTH_LONG).show();
					// The section stays unsubmitted, and the button is enabled so it can be
					// pressed again.
					section.setSubmitted(false);
					((Button) v).setEnabled(true);
				}
			} else {
				// Without a network nothing is checked or sent, and the button and section are
				// left as they are.
				Toast.makeText(context, context.getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * A required question counts as unanswered when its value is null, "" or "0", so a seek
		 * bar left at 0 fails. The loop does not stop at the first miss, so every missing row is
		 * highlighted, and an empty list returns true.
		 */
		private boolean validateAllResponded(ArrayList<Question> questions) {
			// Loop through and make sure app questions that need response have
			// answers, highlighting every one that is missing
			boolean returnValue = true;
			if (!questions.isEmpty()) {
				Question q;
				for (int i = 0; i < questions.size(); i++) {
					q = (Question) getChild(groupPosition, i);
					String answer = q.getAnswer().getValue();
					if ((q.isNeedResponse())
							&& (answer == null || answer.equals("")
									|| answer.equals("0"))) {
						// The highlight is applied to the question's cached row from questionView.
						questionView
								.get(q)
								.findViewById(R.id.question_row)
								.setBackgroundColor(
										context.getResources()
												.getColor(
														R.color.survey_red_background));
						UIUtil.colorizeIcon(
								R.drawable.star_mandatory_question,
								context.getResources().getColor(
										R.color.survey_red_star),
								(ImageView) questionView.get(q).findViewById(
										R.id.star));
						returnValue = false;
					}
				}
			}
			return returnValue;

		}

	}

	/**
	 * Shows the response message in a toast when it is non-empty; onFailure does nothing.
	 */
	private class OnSurveyPostListenerImpl implements
			SendSurveyAnswersTask.OnLoadCompleteListener {

		@Override
		public void onComplete(WSResponse response) {
			// show the server message, if any
			if (response != null && response.getMessage() != null
					&& !response.getMessage().equals(""))
				Toast.makeText(context, response.getMessage(),
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailure(String code, String message) {
		}
	}
}
