package com.taldavel.android.auctions.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taldavel.android.auctions.dialog.RegisterDialog;
import com.taldavel.android.auctions.interfaces.OnFragmentInteractionListener;
import com.taldavel.android.auctions.model.Auction;

/**
 * Base of the auction screens: the hosting activity as their listener and context, the drawing of
 * the fetched data (populateView), the refetch (updateScreen), the swap of a child screen into a
 * container of this screen, and the bidder registration dialog.
 */
public abstract class CustomFrag extends Fragment {

    /**
     * The hosting activity (AuctionActivity); set while the screen is attached.
     */
    protected OnFragmentInteractionListener mListener;
    protected Context context;

    /**
     * Draws the screen from the data it holds; rootView is the screen's view.
     */
    abstract void populateView(View rootView);

    /**
     * Fetches the screen's data again and redraws it.
     */
    protected abstract void updateScreen();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Shows the fragment in a container of this screen's view (the product beside the list on
     * two-pane layouts).
     */
    protected void replaceFrag(Fragment fragment, int containerViewId) {
        getChildFragmentManager().beginTransaction()
                .replace(containerViewId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the bidder registration for the auction; nothing before the auction is known, since
     * registering needs its register action.
     */
    protected void showRegisterDialog(Auction auction) {
        if (auction == null || getFragmentManager() == null) {
            return;
        }
        RegisterDialog dialog = RegisterDialog.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("auction", auction);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), RegisterDialog.class.getSimpleName());
    }
}
