package com.ericsson.labs.push.android;

/**
 * Receiving listener for when the requested connect or disconnect action is
 * finished.
 */
public interface ConnectionListener {

  /**
   * When the application is connected to the server.
   */
  public void onConnected();

  /**
   * When the application is disconnected from the server.
   */
  public void onDisconnected();

  /**
   * When the failure is detected from initiate a connection to the server.
   * 
   * @param exc the exception indicating the cause of the failure.
   */
  public void onConnectingFailed(final Exception exc);

  /**
   * When the failure is detected from dis-initiate a connection from the
   * server.
   * 
   * @param exc the exception indicating the cause of the failure.
   */
  public void onDisconnectingFailed(final Exception exc);

  /**
   * Convenience class in case when the application want to ignore some of the
   * methods of the {@link ConnectionListener} interface.
   */
  public class ConnectionListenerAdapter implements ConnectionListener {

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectingFailed(final Exception exc) {
    }

    @Override
    public void onDisconnectingFailed(final Exception exc) {
    }
  }
}
