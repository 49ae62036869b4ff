/*
 * Messenger entry holding an icon key and a name. The icon URL joins the CloudFront base and the
 * key with a slash.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.util.UriUtils;

public class AppMessenger {
  private String iconKey;
  private String name;

  public String getIconKey() {
    return iconKey;
  }

  public String getName() {
    return name;
  }

  public String getIconUrl() {
    return UriUtils.getCloudFrontUrl() + "/" + iconKey;
  }
}
