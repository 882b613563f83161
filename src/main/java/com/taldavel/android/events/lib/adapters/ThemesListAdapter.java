/*
 * Lists themes as an expandable list in which each theme is a group with exactly one child. The
 * group row shows the theme's title, a colour swatch and a plus/minus indicator, and the child row
 * shows its description on the configured content background. getGroup and getChild both return
 * the theme at the group position. Recycled rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.taldavel.android.events.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Theme;
import com.taldavel.android.events.lib.utils.UIUtil;

import java.util.ArrayList;

public class ThemesListAdapter extends BaseExpandableListAdapter {

    /**
     * Used by both row types, each filling only its own fields: group rows set titleTv, themeView
     * and img, and child rows set descTv, themeView and contentLayout.
     */
    static class ViewHolder {
        public View contentLayout;
        public TextView titleTv;
        public TextView descTv;
        public View themeView;
        public ImageView img;
    }

    private Context context;
    private ArrayList<Theme> themes;

    public ThemesListAdapter(Context context, ArrayList<Theme> themes) {
        super();
        this.context = context;
        this.themes = themes;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child position is ignored because each theme has a single child.
        return this.themes.get(groupPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, final ViewGroup parent) {
        final Theme t = (Theme) getChild(groupPosition, childPosition);
        View v = convertView;
        ViewHolder holder = null;
        // A row is inflated when no recycled view is given or the recycled view has no holder in
        // its tag.
        if (v == null || v.getTag() == null) {
            LayoutInflater vi = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_theme_child_row, null);
            holder = new ViewHolder();
            holder.descTv = (TextView) v.findViewById(R.id.line1);
            holder.themeView= (View) v.findViewById(R.id.theme);
            holder.contentLayout = v.findViewById(R.id.content_layout);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();

        Design d = null;
        // Light gray is used when no design is configured or its colour fails to parse.
        int back_color = Color.LTGRAY;

        if (AppCache.getInstance().getConfig() != null)
            d = AppCache.getInstance().getConfig().getDesign();

        if (d != null) {
            try {
                back_color = Color.parseColor(d.getContentBackgroundColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.contentLayout.setBackgroundColor(back_color);

        // Black is used when the theme's colour string makes parseColor throw.
        int color = Color.BLACK;
        try {
            color = Color.parseColor(t.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.themeView.setBackgroundColor(color);
        holder.descTv.setText(t.getDescription());
       
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each theme has exactly one child, its description row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.themes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.themes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        Theme t = (Theme) getGroup(groupPosition);
        ViewHolder holder = null;
        View v = convertView;

        // Same reuse test as the child row: inflate when no recycled view is given or it has no
        // holder.
        if (v == null || v.getTag() == null) {

            LayoutInflater vi = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_theme_group_row, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) v.findViewById(R.id.line1);
            holder.themeView= (View) v.findViewById(R.id.theme);
            holder.img = (ImageView) v.findViewById(R.id.indicator);

            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();

        
        int color = Color.BLACK;
        try {
            color = Color.parseColor(t.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.themeView.setBackgroundColor(color);
        holder.titleTv.setText(t.getTitle());

        Design d = null;
        // Black is the fallback when no design exists or its indicators colour fails to parse.
        int indicatorsColor = Color.BLACK;

        if (AppCache.getInstance().getConfig() != null)
            d = AppCache.getInstance().getConfig().getDesign();

        if (d != null) {
            try {
                indicatorsColor = Color.parseColor(d.getIndicatorsColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The indicator follows the expansion state: minus when expanded, plus when collapsed.
        if (isExpanded) {
            UIUtil.colorizeIcon(R.drawable.ic_minus, indicatorsColor, context);
            holder.img.setImageResource(R.drawable.ic_minus);
        } else {
            UIUtil.colorizeIcon(R.drawable.ic_plus, indicatorsColor, context);
            holder.img.setImageResource(R.drawable.ic_plus);
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Description rows cannot be selected; only the group rows react to taps.
        return false;
    }

}
