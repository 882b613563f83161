/*
 * A dialog showing one calendar event passed under "eventWrap": its banner, HTML description, a
 * themed colour strip, and a button that opens the event URL in WebViewActivity. The host is held
 * in portrait while the dialog lives, and the previous orientation is restored when it is finally
 * destroyed. The content container stays hidden until startBlur has set the window background;
 * then setupView fills and reveals it. With a bitmap, that happens asynchronously in the blur
 * callback. onCreateView passes null, so the plain dark gray path runs synchronously.
 */
package com.taldavel.android.events.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.WebViewActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.AbstractModel;
import com.taldavel.android.events.lib.model.CalendarEventWrap;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.utils.images.ImageUtils;
import com.taldavel.android.events.lib.views.INetworkImageView;
import com.taldavel.android.events.lib.webservice.NetworkUtil;

import java.util.LinkedHashMap;

public class EventsCalendarDetailDialogFrag extends DialogFragment {
    private MainActivity context;
    private CalendarEventWrap calendarEvent;
    private TextView descTv, themeTv;
    private Button consultBtn, closeBtn;
    private INetworkImageView img;
    private View themeView, wrap;
    /**
     * The orientation requested before this dialog locked to portrait, restored in onDestroy.
     */
    private int prevOrientation;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before locking, so onDestroy can return the activity to exactly what it requested
        // before.
        prevOrientation = context.getRequestedOrientation();
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle b = getArguments();
        if (b != null) {
            calendarEvent = (CalendarEventWrap) b
                    .getSerializable("eventWrap");
        }
        // No title bar; theme 0 means the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void startBlur(Bitmap bm) {
        if (bm != null) {
            // The blur result arrives in a callback, so setupView runs only after the blurred
            // background is set.
            ImageUtils.getBlurredImage(context, bm, 25, new ImageUtils.BlurEffectListener() {

                @Override
                public void onDone(Bitmap bitmap) {
                    getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(),
                            bitmap));
                    setupView();
                }
            });
        } else {
            // Without a bitmap the window gets a flat dark gray background and the view is
            // revealed immediately.
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.DKGRAY));
            setupView();
        }
    }

    private void setupView() {
        wrap.setVisibility(View.VISIBLE);
        // Without an event the container is shown empty and neither button gets a listener.
        if (calendarEvent != null) {
            getDialog().setTitle(calendarEvent.getTitle());
            img.setImageUrl(calendarEvent.getBanner());
            descTv.setText(Html.fromHtml(calendarEvent.getDescription()));
            LinkedHashMap<Integer, ? extends AbstractModel> themes = AppCache.getInstance()
                    .getResources("calendar_themes");
            Theme t = null;
            // The theme is looked up by the event's theme key in the cached "calendar_themes" map;
            // a missing map, key or entry leaves the theme strip as laid out.
            if (themes != null && calendarEvent.getTheme() != null) {
                t = (Theme) themes.get(calendarEvent.getTheme());
            }
            if (t != null) {
                int color = Color.DKGRAY;
                try {
                    // A value such as "#3366CC" parses; anything unparsable keeps the dark gray
                    // fallback.
                    color = Color.parseColor(t.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                themeView.setBackgroundColor(color);
                themeTv.setText(t.getTitle());
            }

            consultBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // update menu
                    context.setCurrentPos(0);
                    // Resets the host's menu state (current position 0, previous -1, event type
                    // -1) before leaving for the event page.
                    context.setPrevPos(-1);
                    context.setCurrentTypeEvent(-1);

                    String url = calendarEvent.getUrl();
                    // An empty URL leaves the dialog open and does nothing else.
                    if (!url.isEmpty()) {
                        goToEvent(url);
                    }
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_calendar_event_detail_dialog,
                container, false);
        descTv = (TextView) v.findViewById(R.id.desc);
        img = (INetworkImageView) v
                .findViewById(R.id.banner);
        consultBtn = (Button) v.findViewById(R.id.consult);
        closeBtn = (Button) v.findViewById(R.id.close);
        themeTv = (TextView) v.findViewById(R.id.themeTv);
        themeView = v.findViewById(R.id.themeView);
        consultBtn.setText(R.string.consult_web);

        wrap = v.findViewById(R.id.container);
        wrap.setVisibility(View.GONE);
        // The dark window background under the layout's white texts; setupView follows.
        startBlur(null);
        return v;
    }

    private void goToEvent(String url) {

        // Offline, a toast is shown and the dialog stays open; online, the page opens and the
        // dialog is dismissed so it is gone on return.
        if (NetworkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("url", url);
            intent.putExtras(b);
            startActivity(intent);
            getDialog().dismiss();
        } else {
            UIUtil.showNoInternetToast(context);
        }

    }

    @Override
    public void onDestroy() {
        // A restart for a configuration change keeps the lock; the recreated dialog takes it again.
        if (!context.isChangingConfigurations()) {
            context.setRequestedOrientation(prevOrientation);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = getActivity().getClass().getSimpleName() + "/"
                + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }
}
