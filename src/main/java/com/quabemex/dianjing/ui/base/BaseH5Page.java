package com.quabemex.dianjing.ui.base;

/**
 * Names shared by the H5 (web) news pages.
 */
public class BaseH5Page {

	/** Broadcast when the user comes back from the "add channel" (getMore) H5 page. */
	public static final String ISBACKGETMORE = "dianjing.intent.action.ISBACKGETMORE";
}
