/*
 * Holds one push service entry: a fixed title and id plus an optional description, image URL and
 * service URL that package-private setters fill in.
 */
package com.ericsson.labs.push.android.core;

import android.util.Log;

class PushService {

  /**
   * Id given to the placeholder built by getUndefined.
   */
  public static final String SERVICE_ID_UNDEFINED = "-1";
  private static final String TAG = "PushService";
  
  private final String title;
  private final String id;
  private String desc;
  private String imageURL;
  private String serviceURL;
  
  /**
   * Title and id are fixed here; desc, imageURL and serviceURL stay null until their setters run.
   */
  PushService(final String title, final String id, final boolean isPersistent) {
    Log.d(TAG, "Created new service, " + title + ", isPersistent? " + isPersistent);
    this.title = title;
    this.id = id;
  }
  
  PushService(final UserServiceDescription usd) {
    // Name and id come from the USD, and this form always passes true as the persistence flag.
    this(usd.getServiceName(), usd.getServiceId(), true);
  }

  public static PushService getUndefined() {
    return new PushService("Undefined", SERVICE_ID_UNDEFINED, false);
  }
  
  public String getDesc() {
    return desc;
  }
  
  void setDesc(final String desc) {
    this.desc = desc;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getId() {
    return id;
  }
  
  public String getImageLocalPath() {
    return ""; // Do we really need this? If so, how do we get it?
  }

  void setImageURL(final String imageURL) {
    this.imageURL = imageURL;
  }
  
  public String getImageURL() {
    return imageURL;
  }

  void setServiceURL(final String serviceURL) {
    this.serviceURL = serviceURL;
  }

  public String getServiceURL() {
    return serviceURL;
  }
}
