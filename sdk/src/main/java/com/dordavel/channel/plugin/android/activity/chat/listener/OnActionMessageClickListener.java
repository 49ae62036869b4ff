package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.WebPage;

/**
 * A tap on the web page card a message offers for a link it holds.
 */
public interface OnActionMessageClickListener {

    void onWebPageClick(WebPage webPage);
}
