/*
 * Describes an entry that can show a title, a description and an icon, and run an action when
 * chosen.
 */
package com.dordavel.channel.plugin.android.model.entity;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener;

public interface Contact {
    @Nullable
    String getTitle();

    @Nullable
    String getDescription();

    void setIcon(ImageView imageView);

    void doAction(@Nullable OnIntegrationClickListener onIntegrationClickListener);
}
