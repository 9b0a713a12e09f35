package com.ericsson.labs.push.android;

import android.content.Context;

/**
 * Receiving listener for when a push message is arrives.
 */
public interface PushListener {

  /**
   * When a push message is received.
   * 
   * @param ctx Context for the calling receiver.
   * @param msg The push message.
   */
  public void onPushMessageReceived(final Context ctx, final String msg);

  /**
   * When a failure is detected it notifies the listener about the failure.
   * 
   * @param ctx Context for the calling service.
   * @param exc The exception indicating the cause of the failure.
   */
  public void onPushFailed(final Context ctx, final Exception exc);
}
