/*
 * Shows one directory item passed in the arguments under "directoryItem": logo, name, description,
 * subtitle and a column of action rows, one for each non-empty contact field. populateView builds
 * the rows with UIUtil in a fixed order, with a divider before the first row and after every row.
 * The rows are tinted with a color derived from the item's logo colors. When isTwoPane is set, it
 * serves as the detail pane beside DirectoryFrag's list and draws a left border; otherwise it
 * locks the host's right drawer.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.UIUtil;

public class DirectoryItemFrag extends CustomFrag {

    /**
     * Null when no arguments were set or the key holds null; then only the employees and subtitle
     * checks run, and both skip.
     */
    private DirectoryItem org;
    private LinearLayout actionsContainer;
    /**
     * True until the first action row is added; it makes the first row get a leading divider as
     * well as a trailing one.
     */
    boolean isFirst = true;
    /**
     * Opaque white, used unless the item supplies logo colors.
     */
    int iconColor = 0xFFFFFFFF;
    private boolean isTwoPane;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle b = super.getArguments();
        if (b != null) {
            org = (DirectoryItem) b.getSerializable("directoryItem");
            // getBoolean returns false when the key is absent, as in the single-pane launch path.
            isTwoPane = b.getBoolean("isTwoPane");
        }
    }

    @Override
    void populateView (View v) {

        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView nameTv = (TextView) v.findViewById(R.id.name);
        TextView descTv = (TextView) v.findViewById(R.id.description);
        TextView subtitleTv = (TextView) v.findViewById(R.id.subtitle);

        Design design = null;

        if (AppCache.getInstance().getCatalogueConfig() != null) {
            design = AppCache.getInstance().getCatalogueConfig().getDesign();
        }

        // Black unless the catalogue design gives a parsable label color; this value only colors
        // the two-pane left border.
        int txtColor = Color.BLACK;

        if (design != null) {
            try {

                txtColor = Color.parseColor(design.getLabelPrimaryColor());

            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        actionsContainer = (LinearLayout) v.findViewById(R.id.actionsContainer);
        // Reset on each view build so the leading divider is added again when the view is
        // recreated.
        isFirst = true;

        if (org != null) {

            UIUtil.loadImageFromCache(img, org.getLogo(), context, 0, 0);

            if (org.getLogoColors() != null) {
                // Row icons take the primary accent picked from the item's logo colors.
                iconColor = UIUtil.getPrimaryAccentColor(org.getLogoColors());
            }

            nameTv.setText(org.getName());

            descTv.setText(org.getDescription());

            // Each block below follows the same pattern: skip null or empty values, otherwise add
            // an ActionItem row with a numeric type code, then a divider. Address, phone, website
            // and email also set a URL; contact and fax set only a label.
            if (org.getAddress() != null && !org.getAddress().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setUrl(org.getAddress());
                item.setType(11);
                item.setLabel(org.getAddress());
                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor, true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }
            if (org.getContact() != null && !org.getContact().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setType(14);
                item.setLabel(org.getContact());

                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }
            if (org.getTel() != null && !org.getTel().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setUrl(org.getTel());
                item.setType(4);
                item.setLabel(org.getTel());

                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }

            if (org.getFax() != null && !org.getFax().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setType(16);
                item.setLabel(org.getFax());

                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }

            if (org.getWebsite() != null && !org.getWebsite().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setUrl(org.getWebsite());
                item.setType(2);
                item.setLabel(org.getWebsite());

                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }

            if (org.getEmail() != null && !org.getEmail().equals("")) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setUrl(org.getEmail());
                item.setType(3);
                item.setLabel(org.getEmail());

                actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }

            // The add-to-contacts row appears if any of email, name or phone is non-empty. Its
            // click handler reads org when tapped and passes empty strings for the last two
            // arguments.
            if ((org.getEmail() != null && !org.getEmail().equals("")) || (org.getName() != null && !org.getName().equals("")) || (org.getTel() != null && !org
                    .getTel().equals(""))) {
                if (isFirst) {
                    actionsContainer.addView(UIUtil.getActionRowDivider(context));
                }
                ActionItem item = new ActionItem();
                item.setType(10);
                item.setLabel(getString(R.string.label_add_to_contacts));

                actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        IntentManager.addAsContactConfirmed(context, org.getName(), org.getTel(), org.getEmail(), "", "");
                    }
                }, iconColor,true));
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
                isFirst = false;

            }

        }
        // The label is the employees string resource, a colon and the item's employee value.
        if (org != null && org.getEmployees() != null && !org.getEmployees().equals("")) {
            if (isFirst) {
                actionsContainer.addView(UIUtil.getActionRowDivider(context));
            }
            ActionItem item = new ActionItem();
            item.setType(15);
            item.setLabel(getString(R.string.employees) + ": " + org.getEmployees());

            actionsContainer.addView(UIUtil.getActionRow(item, context, null, iconColor,true));
            actionsContainer.addView(UIUtil.getActionRowDivider(context));
            isFirst = false;

        }
        // The subtitle changes only when quality standards are present; otherwise it keeps the
        // layout's text.
        if (org != null && org.getQualityStandards() != null && !org.getQualityStandards().equals("")) {

            subtitleTv.setText(org.getQualityStandards());

        }
        if (isTwoPane) {
            v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
            v.findViewById(R.id.left_border).setBackgroundColor(txtColor);
        }
        else if ( context instanceof MainActivity ){
            ((MainActivity)context).lockRightDrawer();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_directory_item, container, false);
        populateView(v);
        return v;
    }

    public void addFloorplanAction(){

    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed key/value pair is written first, so the saved state bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override public void onResume(){
        super.onResume();
        // For example, "DirectoryItemActivity/DirectoryItemFrag" when opened from the single-pane
        // list.
        String screenName=super.getActivity().getClass().getSimpleName()+"/"+this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }
}
