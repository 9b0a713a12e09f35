/*
 * Static connect, disconnect and isConnected calls hand off to the shared PushServiceHandler
 * instance for the given context. As a started Service, each start intent is turned into a
 * broadcast with the same action and the service id, message and failure extras, limited to this
 * app's package, after which the service stops itself. Receivers such as PushReceiver match on
 * ACTION_PUSH_RECEIVED and ACTION_PUSH_FAILED and read these extras.
 */
package com.ericsson.labs.push.android.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ericsson.labs.push.android.ConnectionListener;

public class PushHandler extends Service {

  private static final String PKG_PREFIX = "com.ericsson.labs.push.android.";

  public static final String ACTION_PUSH_RECEIVED = PKG_PREFIX + "ACTION_PUSH_RECEIVED";
  public static final String ACTION_PUSH_FAILED = PKG_PREFIX + "ACTION_PUSH_FAILED";
  public static final String EVENT_DATA_NAME_MESSAGE = PKG_PREFIX + "EVT_DATA_NAME_TEXT_MESSAGE";
  public static final String EVENT_DATA_NAME_FAILURE = PKG_PREFIX + "EVT_DATA_NAME_FAILED";
  static final String EVENT_DATA_NAME_SERVICE_ID = PKG_PREFIX + "EVT_DATA_NAME_SERVICE_ID";

  private static final String TAG = "PushHandler";
  
  public static boolean isConnected(final Context ctx) {
    return PushServiceHandler.getInstance(ctx).isConnected();
  }
  
  public static void connect(final Context ctx, final String appname, final ConnectionListener cl) {
    PushServiceHandler.getInstance(ctx).connect(cl, appname);
  }

  public static void disconnect(final Context ctx, final ConnectionListener cl) {
    PushServiceHandler.getInstance(ctx).disconnect(cl);
  }
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Received Callback onBind");
		// Returning null means binding is not supported; the service is only used through start
		// intents.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart() Sending Intent " + intent);
		// Only the action is taken over; the three extras are copied one by one below, so any
		// other extras are dropped and absent ones arrive as null.
		Intent broadCastIntent = new Intent(intent.getAction());
		// Restricting the package delivers the broadcast only to receivers in this application.
		broadCastIntent.setPackage(getPackageName());
		broadCastIntent.putExtra(PushHandler.EVENT_DATA_NAME_SERVICE_ID, intent.getStringExtra(PushHandler.EVENT_DATA_NAME_SERVICE_ID));
		broadCastIntent.putExtra(PushHandler.EVENT_DATA_NAME_MESSAGE, intent.getStringExtra(EVENT_DATA_NAME_MESSAGE));
		broadCastIntent.putExtra(PushHandler.EVENT_DATA_NAME_FAILURE, intent.getStringExtra(PushHandler.EVENT_DATA_NAME_FAILURE));
		sendBroadcast(broadCastIntent);
		// The service does one forward per start and then stops.
		stopSelf();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "destroy() called");
		super.onDestroy();
	}  
	
}
