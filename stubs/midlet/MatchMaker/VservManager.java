package MatchMaker;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad service, which can't be had. It shows no ad: showAtStart hands control
 * back to the MIDlet by calling its startApp again, and showAtEnd ends the MIDlet.
 */
public class VservManager {

    private MIDlet midlet;
    private Hashtable config;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtStart() {
        System.out.println("VservManager: start ad for app " + config.get("appId_start"));
        ((MatchMaker_2) midlet).startApp();
    }

    public void showAtEnd() {
        System.out.println("VservManager: end ad for app " + config.get("appId_end"));
        midlet.notifyDestroyed();
    }
}
