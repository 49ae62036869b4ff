/*
 * Builds an alert dialog showing an HTML-formatted working-time message and one OK button.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;

public class WorkingTimeDialog extends AlertDialog.Builder {
  public WorkingTimeDialog(@NonNull Context context, String workingTime) {
    super(context);
    setMessage(Html.fromHtml(workingTime));
    // A null listener means tapping OK simply dismisses the dialog.
    setPositiveButton(android.R.string.ok, null);
  }
}
