/*
 * Connects and disconnects the app against the push server and tracks the result in a
 * ServiceDatabase, where being connected means exactly one stored service. Each public call first
 * registers a pair of dynamic receivers, one for success and one for failure, then does the
 * network work on a new thread that reports only by sending a broadcast; the matching receiver
 * calls the ConnectionListener and unregisters its pair. Connecting downloads the service list for
 * the app name, fetches the first entry's USD, registers it on the server under the user's MSISDN
 * and stores it, while disconnecting deregisters and removes the first stored service.
 */
package com.ericsson.labs.push.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.ericsson.labs.push.android.ConnectionListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

final class PushServiceHandler {

  private static final String PREFS_FILENAME = "MyPrefsFile";
  private static final String PREFS_KEY_MSISDN = "msisdn";
  
  private static final String INTENT_ACTION_CONNECTED = "com.ericsson.labs.push.android.ACTION_CONNECTED";
  private static final String INTENT_ACTION_CONNECT_FAILED = "com.ericsson.labs.push.android.ACTION_CONNECT_FAILED";
  private static final String INTENT_ACTION_DISCONNECTED = "com.ericsson.labs.push.android.ACTION_DISCONNECTED";
  private static final String INTENT_ACTION_DISCONNECT_FAILED = "com.ericsson.labs.push.android.ACTION_DISCONNECT_FAILED";
	
  private static final String TAG = "PushServiceHandler";

  /**
   * The server base comes from the push.server system property with a built-in fallback; the
   * relative paths below are appended directly, so the base must end with a slash.
   */
  private static final String SERVER_ADDR = System.getProperty("push.server", "http://mp.push-server.example/");
  private static final String SERVER_ADDR_GET_SERVICES = SERVER_ADDR + "mp/getServices";
  private static final String SERVER_REGISTER_REL_URL = "mp/userRegister";

  /**
   * Created once by getInstance with the first context passed in; contexts given later are
   * ignored.
   */
  private static PushServiceHandler self = null;
  private final Context context;
  /**
   * These fields hold the receivers of the most recent connect or disconnect call, and
   * deregisterBroadcastReceivers unregisters whatever they hold when it runs.
   */
  private BroadcastReceiver connectReceiver;
  private BroadcastReceiver connectFailedReceiver;
  private BroadcastReceiver disconnectReceiver;
  private BroadcastReceiver disconnectFailedReceiver;

  private ServiceDatabase db; // TODO How do we handle multiple service subscriptions for the same application?

  private PushServiceHandler(final Context ctx) {
    context = ctx;
    db = new ServiceDatabase(ctx);
  }
	
  /**
   * Returns the MSISDN cached in preferences, or, when it is absent or empty, obtains one through
   * Registration.doRegister, which blocks until an SMS reply or its timeout; it is called from the
   * worker threads for that reason. A null result throws, while a failed save is only logged and
   * the number is still returned, so registration runs again next time.
   */
  private String getMsisdn() throws Exception {
    SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    String msisdn = settings.getString(PREFS_KEY_MSISDN, null);
    if (msisdn == null || "".equals(msisdn)) {
      Log.i(TAG, "Did not find MSISDN in Preferences, got " + msisdn);
      msisdn = Registration.doRegister();
      if (msisdn != null) {
        if (saveMsisdn(msisdn)) {
          Log.i(TAG, "MSISDN commited to Preferences!");
        } else {
          Log.e(TAG, "Could not commit MSISDN to Preferences, why?");
        }
      } else {
        throw new Exception("Couldn't get users MSISDN");
      }
    } else {
      Log.i(TAG, "MSISDN stored in Preferences: " + msisdn);
    }
    return msisdn;
  }
	
  private boolean saveMsisdn(String msisdn) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(PREFS_KEY_MSISDN, msisdn);
    // commit writes synchronously and reports whether the write succeeded.
    return (editor.commit());
  }
	
  public boolean isConnected() {
    // Zero stored services and more than one both count as not connected.
    if (getNrOfServicesInSubscription() == 1) {
      return true;
    } 
    return false;
  }
	
  public void disconnect(final ConnectionListener cl) {
    // With a null listener this check does not return, so the disconnect continues even when not
    // connected.
    if (!isConnected() && cl != null) {
      cl.onDisconnectingFailed(new Exception("Not connected"));
      return;
    }
    
    // Receivers registered without a handler run on the main thread, so listener callbacks are
    // delivered there rather than on the worker thread.
    disconnectReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
        if (cl != null) {
          cl.onDisconnected();
        }
        deregisterBroadcastReceivers(false);
      }
    };
    context.registerReceiver(disconnectReceiver, new IntentFilter(INTENT_ACTION_DISCONNECTED));
        
    disconnectFailedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
        String errorMsg = intent.getStringExtra("errorMsg");
        if (cl != null) {
          cl.onDisconnectingFailed(new Exception(errorMsg));
        }

        deregisterBroadcastReceivers(false);
      }
    };
    context.registerReceiver(disconnectFailedReceiver, new IntentFilter(INTENT_ACTION_DISCONNECT_FAILED));
    
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // get(0) throws when nothing is stored; this and any other exception become a generic
          // disconnect failure.
          PushService service = db.getPushServices().get(0);
          removeServiceFromSubscription(service);
        } catch (Exception ex) {
            broadcastFailure(false, "Unexpected error");
        }
      }
    }).start();
  }

  public void connect(final ConnectionListener cl, final String appName) {
    // An existing connection is reported at once, before any receiver is registered, so there is
    // nothing to unregister.
    if (isConnected()) {
      Log.w(TAG, "Application already connected to push server");
      if (cl != null) {
        cl.onConnectingFailed(new Exception("Already connected"));
      }
      return;
    }
		
    // Both receivers are registered before the worker starts so the result broadcast cannot arrive
    // before a receiver exists.
    connectReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
        if (cl != null) {
          cl.onConnected();
        }
        deregisterBroadcastReceivers(true);
      }
    };
    context.registerReceiver(connectReceiver, new IntentFilter(INTENT_ACTION_CONNECTED));

    connectFailedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
        String errorMsg = intent.getStringExtra("errorMsg");
        if (cl != null) {
          cl.onConnectingFailed(new Exception(errorMsg));
        }
          
        deregisterBroadcastReceivers(true);
      }
    };
    context.registerReceiver(connectFailedReceiver, new IntentFilter(INTENT_ACTION_CONNECT_FAILED));
    
    new Thread(new Runnable() {
      
      @Override
      public void run() {
        ServiceListDownloadListener sldl = new ServiceListDownloadListener() {

          @Override
          public void onServiceListDownloaded(final ArrayList<PushService> services) {
            // With an empty list no broadcast is sent, so neither receiver of this call fires.
            if (services.size() > 0) {
              addServiceToSubscription(services.get(0)); // For now we only handle the first service in the list
            }
          }

          @Override
          public void onServiceListDownloadFailed(final Exception exc) {  
            Log.e(TAG, "Could not get available services", exc);
            broadcastFailure(true, "Could not connect to server");
          }
        };

        getServiceListFromServer(appName, sldl);
      }
    }).start();
  }

  /**
   * isConnecting picks the pair to remove; either outcome of a call unregisters both of its
   * receivers, since only one of them will fire.
   */
  private void deregisterBroadcastReceivers(final boolean isConnecting) {
    if (isConnecting) {
      context.unregisterReceiver(connectReceiver);
      context.unregisterReceiver(connectFailedReceiver);
    } else {
      context.unregisterReceiver(disconnectReceiver);
      context.unregisterReceiver(disconnectFailedReceiver);
    }
  }

  /**
   * Failures travel as broadcasts so the receivers, not the worker thread, call the listener;
   * isConnecting picks the connect or disconnect failure action, and the errorMsg extra is what
   * the receivers read back.
   */
  private void broadcastFailure(final boolean isConnecting, final String msg) {
    final String action = isConnecting ? INTENT_ACTION_CONNECT_FAILED : INTENT_ACTION_DISCONNECT_FAILED;
    Intent connectFailedIntent = new Intent(action);
    connectFailedIntent.putExtra("errorMsg", msg);
    context.sendBroadcast(connectFailedIntent);
  }
	
  public static PushServiceHandler getInstance(final Context ctx) {
    if (self == null) {
      self = new PushServiceHandler(ctx);
    }
    return self;
  }
	
  private void getServiceListFromServer(final String appName, final ServiceListDownloadListener listener) {
    String url = SERVER_ADDR_GET_SERVICES + "?" + "appName=" + Utils.URLEncode(appName);
    Log.d(TAG, "getServiceListFromServer(), URL: " + url);
    new ServiceListGetter(url, listener).start();
  }
	
  public PushService getServiceById(final String id) {
    return db.getPushService(id);
  }
  
  private final void addServiceToSubscription(final PushService service) {
    // A null entry or one without a service URL fails, since the USD is fetched from that URL.
    final boolean subscriptionIsMissingData = (service == null 
        || service.getServiceURL() == null);
    
    if (subscriptionIsMissingData) {
      broadcastFailure(true, "Got invalid data from server, push service undefined");
    } else {
      addDownloadServiceFromUsd(service);
    }
  }
	
  /**
   * The USD supplies the new service's name and id, while description, image URL and service URL
   * are copied from the listed entry. The server registration runs before the local store, so if
   * it throws nothing is stored and isConnected stays false; any exception becomes a connect
   * failure carrying the URL and message.
   */
  private void addDownloadServiceFromUsd(final PushService service) {
    String usdFileUrl = service.getServiceURL();
    try {
      UserServiceDescription usd = UserServiceDescription.getUSDFromURL(new URL(usdFileUrl));
      PushService pushService = new PushService(usd);
      pushService.setDesc(service.getDesc());
      pushService.setImageURL(service.getImageURL());
      pushService.setServiceURL(service.getServiceURL());
      registerService(usd.getServiceId(), getMsisdn(), true);
      serviceCreated(pushService);
    } catch (Exception ex) {
      Log.e(TAG, "Error when downloading USD", ex);
      broadcastFailure(true, "Error while adding service from USD @ " + usdFileUrl + ", " + ex.getMessage());
    }
  }
	
  /**
   * Builds the request from the server base, path, action, encoded service id, MSISDN and port. A
   * leading plus is stripped from the MSISDN, so +123 is sent as msisdn=123, while 123 stays as it
   * is.
   */
  private static void registerService(final String serviceId, final String msisdn, final boolean isRegistering) throws IllegalArgumentException, IOException {
    if (msisdn == null || serviceId == null) {
      throw new IllegalArgumentException("MSISDN or ServiceID is null");
    }
    
    Log.d(TAG, "Preparing to " + (isRegistering ? "register" : "de-register") + " service: " + serviceId);
    
    StringBuffer buf = new StringBuffer();
    buf.append(SERVER_ADDR);
    buf.append(SERVER_REGISTER_REL_URL);
    
    final String action = (isRegistering ? "register": "deregister");
    buf.append("?action=" + action);
    buf.append("&serviceId=" + Utils.URLEncode(serviceId));
    
    final String tmpMsisdn;
    if (msisdn.startsWith("+")) {
      tmpMsisdn = msisdn.substring(1);
    } else {
      tmpMsisdn = msisdn;
    }
    
    buf.append("&msisdn=" + tmpMsisdn);
    
    final int mock_port = 0;
    buf.append("&port=" + mock_port);
    
    final String registrationURL = buf.toString();
    Log.d(TAG, "REG request to: " + registrationURL);
    // The request is made just by opening the connection; the returned object is closed without
    // reading it, and an IOException reaches the caller.
    Utils.openHttpConnection(registrationURL).close();
  }

  private void serviceCreated(final PushService service) {
    // A false result from addService is reported as a connect failure saying the service already
    // exists.
    boolean serviceAdded = db.addService(service);
    Log.d(TAG, "Service added successfully? " + serviceAdded);
    
    if (serviceAdded) {
      final Intent returnIntent = new Intent(INTENT_ACTION_CONNECTED);
      context.sendBroadcast(returnIntent); 
    } else {
      broadcastFailure(true, "Service already exist");
    }
  }

  private int getNrOfServicesInSubscription() {
    return db.getNumberOfServices();
  }
  
  private boolean isSubscribing(final PushService service) {
    return db.storedService(service);
  }

  private void removeServiceFromSubscription(final PushService service) {
    if (!isSubscribing(service)) {
      broadcastFailure(false, "Push service not in registered");
      return;
    }
    
    // The local entry is removed before the server request, so the app counts as disconnected even
    // when deregistration then throws and a failure is broadcast.
    removeServiceFromDB(service);
    
    try {
      registerService(service.getId(), getMsisdn(), false);
      // NOTE We assume that the deregister request was successful.
      // ... and even if it was not successful it will do us no good to know. 
      final Intent returnIntent = new Intent(INTENT_ACTION_DISCONNECTED);
      context.sendBroadcast(returnIntent); 
    } catch (Exception ex) {
      broadcastFailure(false, ex.getMessage());      
    }
  }
  
  private boolean removeServiceFromDB(final PushService service) {
    return db.removeService(service);
  }

}
