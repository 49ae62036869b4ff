/*
 * Combines the action-button, web page and attachment listener contracts and adds a marketing
 * action callback whose event property may be null.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnActionButtonContentActionListener;
import com.dordavel.channel.plugin.android.model.rest.Marketing;

public interface OnBaseMessageActionListener extends OnActionButtonContentActionListener, OnWebPageActionListener, OnAttachmentActionListener
{
    void onMarketingAction(Marketing marketing, @Nullable String eventProperty);
}
