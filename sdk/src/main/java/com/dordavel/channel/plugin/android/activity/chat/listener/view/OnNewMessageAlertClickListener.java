/*
 * A single callback with no arguments, fired when the new-message alert is clicked.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view;

public interface OnNewMessageAlertClickListener
{
    void onNewMessageAlertClick();
}
