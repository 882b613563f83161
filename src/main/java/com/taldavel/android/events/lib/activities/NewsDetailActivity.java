/*
 * Shows one news item: the News from the "news" extra is passed, under the same key, to a
 * NewsDetailFrag in the news container.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.NewsDetailFrag;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.utils.UIUtil;

public class NewsDetailActivity extends MyActionBarActivity {

    private News news;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarProgressIndicator();

        setContentView(R.layout.activity_news);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            news = (News) b.getSerializable("news");
        }

        // The fixed "News" title and the fragment are both set only when the extra held a News;
        // otherwise initActionBar is not called.
        if (news != null) {
            UIUtil.initActionBar(getSupportActionBar(), "News", this);
            NewsDetailFrag f = new NewsDetailFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("news", news);
            f.setArguments(bundle);
            replaceFrag(f, R.id.news_container);
        }
    }

    /**
     * Home closes the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
