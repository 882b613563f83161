package com.taldavel.android.events.lib.model;

/**
 * An information item of type About::Page; the page is its "about_pages" dependency. It extends
 * InformationBasic because the informations screen reads every item it shows in the detail pane
 * as an InformationBasic.
 */
public class InformationAbout extends InformationBasic {

	public InformationAbout() {
	}

}
