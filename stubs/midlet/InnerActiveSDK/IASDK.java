package InnerActiveSDK;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the InnerActive ad service, which can't be had: it shows no ads and only prints
 * one line for each call.
 */
public class IASDK {

    public static void start(MIDlet midlet) {
        System.out.println("IASDK: ad service started for " + midlet.getClass().getName());
    }

    public static void displayAd() {
        System.out.println("IASDK: ad shown");
    }
}
