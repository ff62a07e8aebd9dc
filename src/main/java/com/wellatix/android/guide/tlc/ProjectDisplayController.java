package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

/**
 * Extension point for app-specific routing, consulted by {@link DisplayController} before its
 * built-in rules.
 */
public interface ProjectDisplayController {

	/**
	 * Returns the Intent to start for the item, or null when the project leaves it to the default
	 * rules.
	 */
	Intent handle(Context pContext, TravelItem pTravelItem) throws Exception;
}
