/*
 * Callbacks for replacing the shown fragment and toggling a loading animation.
 */
package com.taldavel.android.auctions.interfaces;

import android.support.v4.app.Fragment;

public interface OnFragmentInteractionListener {
    void replaceFragment(Fragment fragment);
    void displayLoadingAnimation(Boolean display);
}
