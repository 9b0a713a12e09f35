package com.ericsson.labs.push.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ericsson.labs.push.android.core.PushHandler;

/** 
 * The Broadcast Receiver that listens for push messages.
 * This class will forward the message to a subclass that overrides its methods. 
 */
public class PushReceiver extends BroadcastReceiver implements PushListener{

	public static final String LOG_TAG = "PushReceiver";
	
	/* 
	 * The actual BroadcastReceiver that listens for service messages and forwards them to the receiver.
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d(LOG_TAG, "onReceive() Intent: " + intent);
		if (intent.getAction().equals(PushHandler.ACTION_PUSH_RECEIVED)) {
			onPushMessageReceived(ctx, intent.getStringExtra(PushHandler.EVENT_DATA_NAME_MESSAGE));
		} else if (intent.getAction().equals(PushHandler.ACTION_PUSH_FAILED)) {
			onPushFailed(ctx, new Exception(intent.getStringExtra(PushHandler.EVENT_DATA_NAME_FAILURE)));
		}
	} 
	
	/*
	 * The default implementation of the PushListener interface.
	 * @see com.ericsson.labs.push.android.PushListener#onPushMessageReceived(android.content.Context, java.lang.String)
	 */
	@Override
	public void onPushMessageReceived(Context ctx, String msg){ // Implement this method in child class
	}

	/*
	 * The default implementation of the PushListener interface.
	 * @see com.ericsson.labs.push.android.PushListener#onPushFailed(android.content.Context, java.lang.Exception)
	 */
	@Override
	public void onPushFailed(Context ctx, Exception exc) { // Implement this method in child class
	}		
}
