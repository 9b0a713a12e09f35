package com.ericsson.labs.push.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Listens for incoming SMS messages and tries to parse them to see if they were 
 * sent from the network in order to activate a service. 
 *
 */
public class SmsIntentHandler extends BroadcastReceiver {

    /** Log tag. */
    public static final String LOG_TAG = "SmsIntentHandler";
    private Context ctx;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Received SMS! Action: "+ intent.getAction().toString());
        
        this.ctx = context; // Store context
        SmsMessage[] sms = intent2SMS(intent);
        StringBuilder body = new StringBuilder(); // The parts of a multipart SMS
        for (SmsMessage part : sms) {
            body.append(part.getMessageBody());
        }
        try {
            processReceivedMessage(body.toString());
        } catch (IncorrectFormatException e) {
            Log.e(LOG_TAG, "Failed to process SMS", e);
        }
    }

    /**
     * Converts an intent to one or several SMS messages.
     *  
     * @param intent an {@link Intent} from an {@link BroadcastReceiver}
     * @return a list of {@link SmsMessage} objects
     */
    private SmsMessage[] intent2SMS(Intent intent){
        SmsMessage[] result = null;

        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[])bundle.get("pdus");
        result = new SmsMessage[pdus.length];
        for (int i=0;i<pdus.length;i++){
            byte[] pduData = (byte[])pdus[i];
            result[i] = SmsMessage.createFromPdu(pduData);
        }
        return result;
    }

   
    /**
     * Reads a received message and tries to interpret it
     * 
     * @param message the message to be interpreted.
     */
    private void processReceivedMessage(String message) throws IncorrectFormatException {
        Log.i(LOG_TAG, "Processing incoming SMS: "+message);

        
        if (Registration.isRegistrationPending() && message != null && message.startsWith("ACK:")) {
            // An acknowledgement from the gateway; the MSISDN following "ACK:" completes the pending registration.
            try {
                String msisdn = message.substring(4);
                Registration.onRegistrationSuccessful(msisdn);
            } catch (Exception e) {
                Registration.onRegistrationFailed(e);
            }
            
            // We do not want other apps to know about this message.
            abortBroadcast();
        } else if(message != null && message.startsWith("t")){
            // Format should be t <32 char service id> | then final message.
            if(message.length() < 34){
                throw new IncorrectFormatException("Less than 34 chars", message);
            }
            if (message.charAt(33) != '|') {
                throw new IncorrectFormatException("Char 33 is not '|'", message);
            }
            
            String sid = message.substring(1, 33);
            String msg = message.substring(34);
            PushService service = PushServiceHandler.getInstance(ctx).getServiceById(sid);
            if(service == null){
                throw new IncorrectFormatException("Correct format, but not beloning to this application", message);
            }
            triggerServiceLaunch(PushHandler.ACTION_PUSH_RECEIVED, service, msg);
        }else {
            throw new IncorrectFormatException("Does not start with 't'", message);
        }
    }

    /**
     * Starts the PushHandler service with the received message.
     */
    private void triggerServiceLaunch(String action, PushService service, String textMessage) {

        Intent i = new Intent(ctx, PushHandler.class);
        i.setAction(action);
        i.putExtra(PushHandler.EVENT_DATA_NAME_SERVICE_ID, service.getId());
        i.putExtra(PushHandler.EVENT_DATA_NAME_MESSAGE, textMessage);
        ctx.startService(i);
        
        // We do not want other apps to know about this message.
        abortBroadcast();
    }

    /**
     * Used when an incorrect formatted message is received
     * could be due to error in sending server or some foreign sender.
     */
    static class IncorrectFormatException extends Exception { 
        private static final long serialVersionUID = -1878124536238325928L;

        public IncorrectFormatException(String errorMsg, String fullMsg){
            super(errorMsg + ", msg: " + fullMsg);
        }
    }
}
