/*
 * Reports the int position of the newly selected reactions tab.
 */
package com.dordavel.channel.plugin.android.activity.chat.dialog;

public interface OnReactionsTabChangeListener
{
    void onTabChanged(int position);
}
