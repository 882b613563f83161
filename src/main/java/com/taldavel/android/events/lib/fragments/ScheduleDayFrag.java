/*
 * Draws one day's timetable as a scrollable grid. A left column holds 24 hour labels and a right
 * column holds 24 hour rows, over which each session is drawn as a clickable block. Each block's
 * top offset and height are minutes turned into dp, at one dp per minute. The views are built in
 * code and positioned with RelativeLayout rules that refer to one another by numeric id, so every
 * created view gets an id made from a fixed base plus its row or session index. Sessions are read
 * in list order, and a running latest end time decides overlap: an overlapping session is placed
 * beside earlier ones in their shared horizontal container. Tapping a block opens the session
 * activity, and after layout the view scrolls to the 7 o'clock row.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.SessionActivity;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleDayFrag extends Fragment {

    /**
     * Id bases. Each view id is its base plus a row or session index; for example, the hour label
     * of row 9 gets 3009. The bases are spread far enough apart that the 24 rows never collide,
     * and session containers start at 33000.
     */
    private static final int KEY_S_CONTAINER = 33000;
    private static final int KEY_RIGHT_DIV = 7000;
    private static final int KEY_BOTTOM_DIV2 = 6000;
    private static final int KEY_TOP_DIV2 = 5000;
    private static final int KEY_CLOCK_LAYOUT = 11000;
    private static final int KEY_BOTTOM_DIV = 2000;
    private static final int KEY_TV = 3000;
    private static final int KEY_TOP_DIV = 1000;
    /**
     * A session of this many minutes or fewer is drawn with this length.
     */
    private static final int MIN_LENGHT = 20;
    /**
     * The height of one hour row in dp. Sixty dp per hour means one minute maps to one dp.
     */
    private static final int PLAGE_HEIGHT = 60;
    /**
     * The number of dp per minute used for both the block offset and the block height.
     */
    private static final int PLAGE_TO_HOUR_RATIO = 1;
    /**
     * The thickness of the divider lines in dp. It is also the gap kept between a block and the
     * lines around it.
     */
    private static final int PLAGE_OFFSET = 1;

    private AppCompatActivity context;
    /**
     * Filled from the arguments in onCreateView, so the fragment must be created through
     * newInstance for setupLayout to have a list.
     */
    private ArrayList<Session> daySessions;

    private String day;

    public ScheduleDayFrag() {
        super();
    }

    /**
     * The list goes into the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static ScheduleDayFrag newInstance(ArrayList<Session> daySessions, boolean isTwoPane) {

        ScheduleDayFrag frag = new ScheduleDayFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("daySessions", daySessions);
        bundle.putBoolean("isTwoPane", isTwoPane);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be an AppCompatActivity, or this cast throws.
        context = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public void setDay(String day) {
        this.day = day;
    }

    @Override
    public void onResume() {

        super.onResume();

        String screenName = getActivity().getClass().getSimpleName() + "/" +
                getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle b = getArguments();
        if (b != null) {
            // An unchecked cast back to the list stored by newInstance.
            daySessions = (ArrayList<Session>) b.getSerializable("daySessions");

        }

        View view = inflater.inflate(R.layout.frag_schedule_day, container, false);

        setupLayout(view);

        return view;
    }

    @SuppressLint("NewApi")
    private void setupLayout(View v) {

        LinearLayout leftContainer = (LinearLayout) v.findViewById(R.id.left_layout);
        RelativeLayout rightContainer = (RelativeLayout) v.findViewById(R.id.right_layout);

        // Clears both columns so the rebuild starts empty.
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();

        // One pass per hour, 0 to 23. Each pass adds one label row on the left and one grid row on
        // the right.
        for (int i = 0; i < 24; i++) {

            RelativeLayout leftRow = new RelativeLayout(context);
            RelativeLayout rightRow = new RelativeLayout(context);
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    UIUtil.getPixelFromDp(PLAGE_HEIGHT, context));
            leftRow.setLayoutParams(rowParams);

            // Every row draws only its top line. Only row 23 also gets a bottom line, so the lines
            // between rows are never doubled.
            RelativeLayout.LayoutParams topDivParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, UIUtil.getPixelFromDp(PLAGE_OFFSET, context)
            );
            topDivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topDivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams rightDivParams = new RelativeLayout.LayoutParams(
                    UIUtil.getPixelFromDp(PLAGE_OFFSET, context), RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rightDivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            View topDiv = new View(context);
            topDiv.setId(KEY_TOP_DIV + i);
            topDiv.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            View topDiv2 = new View(context);
            topDiv2.setId(KEY_TOP_DIV2 + i);
            topDiv2.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));

            View rightDiv = new View(context);
            rightDiv.setId(KEY_RIGHT_DIV + i);
            rightDiv.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));

            RelativeLayout.LayoutParams bottomDivParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, UIUtil.getPixelFromDp(PLAGE_OFFSET, context)
            );
            bottomDivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            View bottomDiv = new View(context);
            bottomDiv.setId(KEY_BOTTOM_DIV + i);
            bottomDiv.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            View bottomDiv2 = new View(context);
            bottomDiv2.setId(KEY_BOTTOM_DIV2 + i);
            bottomDiv2.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));


            RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The hour text sits below the row's top line and left of its right divider.
            timeParams.addRule(RelativeLayout.BELOW, KEY_TOP_DIV + i);
            timeParams.addRule(RelativeLayout.LEFT_OF, KEY_RIGHT_DIV + i);
            timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TextView tv = new TextView(context);
            tv.setId(KEY_TV + i);
            TextView tv2 = new TextView(context);
            RelativeLayout.LayoutParams ampmParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The AM/PM text is placed below the hour label, which is why the label needs its own
            // id.
            ampmParams.addRule(RelativeLayout.BELOW, KEY_TV + i);
            ampmParams.addRule(RelativeLayout.LEFT_OF, KEY_RIGHT_DIV + i);
            ampmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
            GregorianCalendar cal = new GregorianCalendar();
            String hour;

            // Row 13 shows "13" in 24-hour mode. In 12-hour mode it shows "1" with "PM"
            // underneath.
            if (DateFormat.is24HourFormat(context)) {
                cal.set(Calendar.HOUR_OF_DAY, i);
                hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                tv2.setVisibility(View.GONE);
            } else {
                cal.set(Calendar.HOUR_OF_DAY, i);
                hour = String.valueOf(cal.get(Calendar.HOUR));
                // Calendar.HOUR is 0 at midnight and at noon, and both are shown as 12.
                if (hour.equals("0")) hour = "12";
                tv2.setVisibility(View.VISIBLE);
                // AM or PM is decided from the 0–23 hour, not from the 12-hour value.
                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                    tv2.setText("AM ");
                } else {
                    tv2.setText("PM ");
                }
            }

            tv2.setTextColor(Color.DKGRAY);
            tv2.setTextSize(12f);

            tv.setTextColor(Color.DKGRAY);
            tv.setText(hour + " ");

            leftRow.addView(topDiv, topDivParams);
            leftRow.addView(rightDiv, rightDivParams);
            if (i == 23) leftRow.addView(bottomDiv, bottomDivParams);

            rightRow.addView(topDiv2, topDivParams);
            if (i == 23) rightRow.addView(bottomDiv2, bottomDivParams);

            leftRow.addView(tv, timeParams);
            leftRow.addView(tv2, ampmParams);


            leftContainer.addView(leftRow);
            leftContainer.setBackgroundColor(Color.parseColor("#EDEDED"));

            // The right rows are stacked by id: row 0 aligns to the top, and each later row sits
            // below the one before, so row 5 goes below id 11004.
            rightRow.setId(KEY_CLOCK_LAYOUT + i);
            RelativeLayout.LayoutParams rightRowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    UIUtil.getPixelFromDp(PLAGE_HEIGHT, context));
            if (i == 0) {

                rightRowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rightContainer.addView(rightRow, rightRowParams);
            } else {
                rightRowParams.addRule(RelativeLayout.BELOW, KEY_CLOCK_LAYOUT + i - 1);
                rightContainer.addView(rightRow, rightRowParams);
            }

            rightContainer.setBackgroundColor(Color.WHITE);


        }

        // end is the latest end time seen so far, and prevLayout is the container the last session
        // went into. i numbers the session containers.
        GregorianCalendar end = null;
        LinearLayout prevLayout = null;
        int i = 0;

        for (final Session s : daySessions) {

            boolean overlap = false;
            LinearLayout sContainer = new LinearLayout(context);
            sContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The id uses the count before it is incremented. The count also advances for
            // overlapping sessions, whose new container is replaced by prevLayout.
            sContainer.setId(KEY_S_CONTAINER + i);

            i++;

            int lenght = s.getLength();
            // A 10-minute session is drawn as 20 minutes long.
            if (lenght <= MIN_LENGHT) lenght = MIN_LENGHT;

            GregorianCalendar start = s.getGregorianCalendarDate();

            // A session starting before the previous one ends shares its container
            if (end != null && end.after(start)) {
                sContainer = prevLayout;
                overlap = true;
            }
            GregorianCalendar sEnd = s.getGregorianCalendarDate();
            // The end is taken one minute early so that sessions placed back to back do not count
            // as overlapping. A 10:00 session of 30 minutes ends at 10:29, so a session at 10:30
            // gets its own container while one at 10:15 shares it.
            sEnd.add(Calendar.MINUTE, lenght - 1);
            // Only a later end replaces the stored one. A long session therefore still marks later
            // sessions as overlapping even after a shorter one that ends earlier.
            if (end == null || sEnd.after(end)) end = sEnd;

            int h = start.get(Calendar.HOUR_OF_DAY);
            int m = start.get(Calendar.MINUTE);
            // Minutes since midnight plus the divider gap. A 9:30 start gives 570 + 1 = 571 dp,
            // half way down the 9 o'clock row.
            int hMargin = (h * 60 + m) * PLAGE_TO_HOUR_RATIO + PLAGE_OFFSET;

            LinearLayout sLayout = new LinearLayout(context);
            // The height is the length minus one dp: a 45-minute session is 44 dp tall. Weight 1
            // makes the blocks in one shared container split its width equally.
            LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    UIUtil.getPixelFromDp((int) (lenght * PLAGE_TO_HOUR_RATIO) - PLAGE_OFFSET, context), 1f);
            // Only the top margin is converted from dp. The side margins are passed as
            // PLAGE_OFFSET raw pixels.
            sLayoutParams.setMargins(PLAGE_OFFSET, UIUtil.getPixelFromDp(hMargin, context), PLAGE_OFFSET, 0);
            sLayout.setBackground(context.getResources().getDrawable(R.drawable.schedule_selector));
            sLayout.setClickable(true);

            sLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SessionActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("session", s);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setText(s.getTitle());
            tv.setPadding(5, 0, 0, 0);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            sLayout.addView(tv);
            sContainer.addView(sLayout, sLayoutParams);

            RelativeLayout.LayoutParams sContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every container is aligned to the top of the right column. A block's vertical
            // position comes entirely from its own top margin.
            sContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // An overlapping session's container is already in the layout and must not be added a
            // second time.
            if (!overlap) {
                rightContainer.addView(sContainer, sContainerParams);
            }
            prevLayout = sContainer;


        }

        final ScrollView scroll = (ScrollView) v.findViewById(R.id.scroll);
        // The scroll is posted so it runs after layout. 420 dp at 60 dp per hour lands on the 7
        // o'clock row.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, UIUtil.getPixelFromDp(420, context));
            }
        });

    }

    /**
     * Puts one fixed entry into outState before the parent saves, so the bundle passed on always
     * holds at least that entry.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }
}
