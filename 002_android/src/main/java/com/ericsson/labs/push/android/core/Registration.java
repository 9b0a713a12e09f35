/*
 * Obtains the user's MSISDN by sending a registration SMS and blocking the calling thread until
 * onRegistrationSuccessful or onRegistrationFailed notifies the shared lock, or a timer fails the
 * attempt after REG_TIMEOUT. The result travels back through the static msisdn field.
 * isRegistrationPending is cleared by either outcome, so a failure arriving after a success, such
 * as a late timeout, changes nothing.
 */
package com.ericsson.labs.push.android.core;

import android.telephony.SmsManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class Registration {

	private static final String TAG = "Registration";
	
	private static final String SMS_REGISTR_NR = "+15550100000";
	private static final String SMS_REG_PREFIX = "labs mjp REG:";
	private static final long REG_TIMEOUT = 60000;
	private static boolean isRegistrationPending = false;
	
	private static Object LOCK = new Object();
	private static String msisdn;
	
	/**
	 * Block until registration process is finished
	 * @return the MSISDN, or null if registration failed
	 */
	public static String doRegister() {
		// Cleared first so a failed attempt never returns the number from an earlier one.
		msisdn = null;
		final String regMsg = SMS_REG_PREFIX + 0; // Ping-pong
		isRegistrationPending = true;
		sendMessage(SMS_REGISTR_NR, regMsg);
		
		Timer timer = new Timer();
		TimerTask timeoutTask = new TimerTask() {
			
			@Override
			public void run() {
				onRegistrationFailed(new Exception("Timeout after " + REG_TIMEOUT/1000 + " sec"));
			}
		};
		// REG_TIMEOUT is in milliseconds, so 60000 gives the 60 sec named in the timeout message.
		timer.schedule(timeoutTask, REG_TIMEOUT);
		
		synchronized (LOCK) {
			try {
				Log.i(TAG, "Waiting for (SMS) notification");
				LOCK.wait();
			} catch (InterruptedException e) {
				Log.e(TAG, "Thread lock error", e);
			}
		}
		// Cancelling stops the timeout from firing after a result and ends the timer's thread.
		timer.cancel();
		
		return msisdn;
	}

	private Registration() {
		// Static utility class, not instantiable
	}
	
	public static boolean isRegistrationPending() {
		return isRegistrationPending;
	}
	
	public static void onRegistrationSuccessful(final String msisdn) {
		Log.i(TAG, "Registration successful, msisdn: " + msisdn);
		Registration.msisdn = msisdn;
		isRegistrationPending = false;
		synchronized (LOCK) {
			LOCK.notify();
		}
	}
	
	public static void onRegistrationFailed(final Exception exc) {
		if (isRegistrationPending) { // Check if a receiver already has notified anything
			Log.e(TAG, "Failed to get MSISDN from SMS ping-pong", exc);
			msisdn = null;
			isRegistrationPending = false;
			synchronized (LOCK) {
				LOCK.notify();
			}
		}
	}
	
	private static void sendMessage(final String receiverNumber, final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {				
				Log.i(TAG, "Sending SMS: " + msg);
				SmsManager sm = SmsManager.getDefault();
				// No sent or delivery intents are passed, so a failed send is noticed only through
				// the timeout.
				sm.sendTextMessage(receiverNumber, null, msg, null, null);
			}}).start();
	}
	
}
