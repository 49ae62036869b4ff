/*
 * Callback that receives the chat id of a clicked popup.
 */
package com.dordavel.channel.plugin.android.view.listener;

import android.support.annotation.NonNull;

public interface OnPopupClickListener {
	void onPopupClick(@NonNull final String chatId);
}
