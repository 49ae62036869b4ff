/*
 * Callbacks for the lounge header's settings and exit actions.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view;

public interface LoungeHeaderInteractionListener {

    void onSettingsClick();

    void onExitClick();
}
