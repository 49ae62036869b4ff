/*
 * A click on web page content passes its url; a long-click passes nothing.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.contentview;

public interface OnWebPageContentActionListener
{
    void onWebPageClick(String url);

    void onWebPageLongClick();
}
