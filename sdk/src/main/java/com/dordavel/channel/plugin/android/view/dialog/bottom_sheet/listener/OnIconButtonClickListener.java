/*
 * Callback with no arguments, invoked when an icon button is clicked.
 */
package com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.listener;

public interface OnIconButtonClickListener {
    void onButtonClick();
}
