/*
 * Shows one news item's full detail: publication date, theme label with a rounded outline in the
 * theme colour, title, author, lead and HTML body. The item and the two-pane flag come from the
 * fragment arguments in onCreate, under the same "news" and "isTwoPane" keys that NewsFrag puts in
 * the bundle it sends to NewsDetailActivity. onCreateView inflates the layout and calls
 * populateView at once, so the arguments must already be read by then. In two-pane mode a left
 * border is shown, coloured from the cached design config.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.DateUtils;

import java.util.Date;

import org.joda.time.DateTime;

public class NewsDetailFrag extends CustomFrag {

    private News news;
    private boolean isTwoPane = false;
    private LinearLayout actionsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // With no arguments, news stays null and isTwoPane stays false, so populateView leaves
        // every text view as the layout defines it.
        if (!(args == null)) {
            news = (News) args.getSerializable("news");
            isTwoPane = args.getBoolean("isTwoPane");
        }
    }

    @Override
    void populateView(View view) {

        // The right drawer holds theme filters for the list screen, so it is locked while a detail
        // is shown inside MainActivity.
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.lockRightDrawer();
        }

        TextView theme = (TextView) view.findViewById(R.id.theme);

        TextView dateTv = (TextView) view.findViewById(R.id.date);

        TextView title = (TextView) view.findViewById(R.id.title);

        TextView author = (TextView) view.findViewById(R.id.author);

        TextView lead = (TextView) view.findViewById(R.id.lead);

        TextView content = (TextView) view.findViewById(R.id.content);

        if (news != null) {

            // The publication date goes through Joda DateTime into a java.util.Date because
            // DateUtils.getFormattedDate takes a Date.
            Date date = new DateTime(news.getPublication_date()).toDate();
            dateTv.setText(DateUtils.getFormattedDate(date));

            // The theme label is styled only when the item carries a "news_themes" dependency;
            // otherwise it keeps its layout state.
            if (news.getDependency("news_themes") != null) {
                Theme selectedTheme = (Theme) news.getDependency("news_themes");
                int indicatorColor = Color.parseColor(selectedTheme.getColor());
                theme.setText(selectedTheme.getTitle());
                theme.setTextColor(indicatorColor);

                // Rounded outline in the theme's colour
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.RECTANGLE);
                // GradientDrawable takes the radius and the stroke width in pixels, so the outline
                // is 3 px wide and its corners have an 8 px radius on every screen density.
                d.setCornerRadius(8);
                d.setStroke(3, indicatorColor);
                theme.setBackground(d);
            }
            title.setText(news.getTitle());
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            // append, not setText, so the author name goes after any text the layout already gives
            // this view.
            author.append(news.getAuthor());
            lead.setText(news.getLead());
            // The body is stored as HTML markup, and Html.fromHtml turns it into styled text.
            content.setText(Html.fromHtml(news.getContent()));
        }

        if (isTwoPane) {
            final Design design;
            int txtColor = Color.BLACK;
            if (AppCache.getInstance().getConfig() != null) {
                design = AppCache.getInstance().getConfig().getDesign();
                if (design != null) {
                    try {

                        // If the config or design is missing, or the label colour cannot be
                        // parsed, the border falls back to black.
                        txtColor = Color.parseColor(design.getLabelPrimaryColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


            view.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
            view.findViewById(R.id.left_border).setBackgroundColor(txtColor);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_news_detail, container, false);
        // The views are filled here, before the fragment is attached to the hierarchy.
        populateView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name joins the host activity and fragment names, e.g.
        // "MainActivity/NewsDetailFrag".
        String className = getActivity().getClass().getSimpleName() + "/" + getClass().getSimpleName();
        Analytics.sendScreenView(className, context);
    }
}
