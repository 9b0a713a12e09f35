/*
 * Runs the app's screen flow as a MIDlet that is also the shared command listener. The first
 * startApp call only hands a settings table to VservManager. A later call runs startMainApp, which
 * shows two splash screens, starts IASDK and opens the language menu. Choosing a language builds
 * localized Command objects that later screens reuse, and the main menu leads to the camera, the
 * captured-image screen and back. Each screen is built when it is needed, and the field for the
 * screen being left is nulled before System.gc.
 */
package MatchMaker;

import InnerActiveSDK.IASDK;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class MatchMaker_2 extends MIDlet implements CommandListener {

    /**
     * Zero-based language index, set in notifyLangSelected by subtracting one from the menu value.
     */
    public int language;
    /**
     * Index constants that match the cases of the switch in notifyLangSelected, for example
     * LANG_DE is 4.
     */
    public int LANG_EN, LANG_FR, LANG_IT, LANG_SP, LANG_DE;
    /**
     * Short language codes, in the same order as the LANG_ index constants.
     */
    public String[] languages;
    private MainMenu mainMenu;
    private LangMenu langMenu;
    private Command exitCommand;
    public Command backCommand;
    public Command backToCamCommand;
    public Command tattooCommand;
    public Command saveCommand;
    private Command captureCommand;
    private Display display;
    private DisplayImageUI displayImageUI;
    private CameraCanvas camera;
    private SplashCanvas splash;
    /**
     * Static, so each ad call replaces the table built by the one before it.
     */
    static Hashtable configHashTable;
    /**
     * Static flag that makes only the first startApp call take the VservManager path.
     */
    static boolean isStartInstanceRunning;

    public MatchMaker_2() {
        constructorMainApp();
    }

    public void setCurrent(Displayable disp) {
        display.setCurrent(disp);
    }

    /**
     * Shows two splash screens for about two seconds each, then starts IASDK and shows the
     * language menu. The thread sleeps inside this call, so the screen stays on each splash until
     * that sleep ends.
     */
    public void startMainApp() {
        display = Display.getDisplay(this);
        try {
            splash = new SplashCanvas("mumblefish.png", 0x000000);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

        display.setCurrent(splash);
        // run only asks for a repaint, so the splash is drawn by the display system and not inside
        // this call.
        splash.run();
        System.gc();

        //Let the splash screen display for a few seconds.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        try {
            splash = new SplashCanvas("splash.jpg", 0xffffff);
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

        display.setCurrent(splash);
        splash.run();
        System.gc();

        //Let the splash screen display for a few seconds.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        try {
            // Throwable is caught so that a failure in the SDK still lets the language menu
            // appear.
            IASDK.start(this);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            langMenu = new LangMenu();
            langMenu.setMidlet(this);
            display.setCurrent(langMenu);
            // The language menu is now on screen, so the last splash can be released before
            // collection.
            splash = null;
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * Schedules the ad 150 ms later on a new Timer thread and returns at once, so "after
     * displaying ad" prints first. Each call creates another Timer, which ends after its one run.
     */
    public void displayAd() {
        final Timer t = new Timer();
        TimerTask startTask = new TimerTask() {

            public void run() {
                try {
                    System.out.println("Trying to display ad");
                    IASDK.displayAd();
                } catch (Throwable e) {
                    System.out.println("exception");
                }
                t.cancel();
            }
        };

        t.schedule(startTask, 150L);
        System.out.println("after displaying ad");
    }

    /**
     * Builds an end-of-app settings table with both display points, an app id and
     * viewMandatory_end set to true, then shows the VservManager end screen.
     */
    public void destroyApp(boolean unconditional) {
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId_end", "3288");
        configHashTable.put("viewMandatory_end", "true");
        VservManager vservManager = new VservManager(this, configHashTable);

        vservManager.showAtEnd();
    }

    /**
     * Matches commands by reference, so only the Command objects created in notifyLangSelected are
     * recognized. Tattoo and Save fall through with no action.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            try {
                camera.capture();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (c == backCommand) {
            // The camera player is released before the camera field is nulled in backToMain.
            camera.releasePlayer();
            backToMain();
        } else if (c == tattooCommand || c == saveCommand) {
            // do nothing

        } else if (c == backToCamCommand) {
            viewCamera();
        } else if (c == exitCommand) {
            destroyApp(true);

        }
    }

    /**
     * Rebuilds the main menu, drops the camera and then schedules an ad through displayAd.
     */
    public void backToMain() {
        try {
            mainMenu = new MainMenu();
            mainMenu.setMidlet(this);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        display.setCurrent(mainMenu);
        camera = null;
        System.gc();
        displayAd();
    }

    /**
     * Puts the captured image on a new image screen that uses this class as its command listener.
     */
    public void notifyCaptured() throws IOException {
        displayImageUI = new DisplayImageUI();
        displayImageUI.setMidlet(this);
        // The image is read here, before camera is set to null below, because the image is taken
        // from the camera.
        displayImageUI.setImage(camera.capturedImg);
        displayImageUI.setCommandListener(this);
        display.setCurrent(displayImageUI);
        camera = null;
        System.gc();
    }

    /**
     * Menu values start at one: a lang of 2 gives language 1, which builds the French commands.
     * Values outside 1 to 5 match no case, so the commands keep their earlier values.
     */
    public void notifyLangSelected(int lang) {
        language = lang - 1;
        switch (language) {
            case 0: //English
                exitCommand = new Command("Exit", Command.EXIT, 1);
                backCommand = new Command("Back", Command.BACK, 1);
                backToCamCommand = new Command("Back", Command.BACK, 1);
                tattooCommand = new Command("Tattoo", Command.OK, 1);
                saveCommand = new Command("Save", Command.OK, 1);
                captureCommand = new Command("Capture", Command.OK, 1);
                break;
            case 1: //French
                exitCommand = new Command("Sortir", Command.EXIT, 1);
                backCommand = new Command("Retour", Command.BACK, 1);
                backToCamCommand = new Command("Retour", Command.BACK, 1);
                tattooCommand = new Command("Tatouer", Command.OK, 1);
                saveCommand = new Command("Enregistrer", Command.OK, 1);
                captureCommand = new Command("Capture", Command.OK, 1);
                break;
            case 2: //Italian
                exitCommand = new Command("Esci", Command.EXIT, 1);
                backCommand = new Command("Indietro", Command.BACK, 1);
                backToCamCommand = new Command("Indietro", Command.BACK, 1);
                tattooCommand = new Command("Tatuare", Command.OK, 1);
                saveCommand = new Command("Salva", Command.OK, 1);
                captureCommand = new Command("Cattura", Command.OK, 1);
                break;
            case 3: //Spanish
                exitCommand = new Command("Salir", Command.EXIT, 1);
                backCommand = new Command("Atras", Command.BACK, 1);
                backToCamCommand = new Command("Atras", Command.BACK, 1);
                tattooCommand = new Command("Tatuar", Command.OK, 1);
                saveCommand = new Command("Guardar", Command.OK, 1);
                captureCommand = new Command("Capturar", Command.OK, 1);
                break;
            case 4: //German
                exitCommand = new Command("Beeden", Command.EXIT, 1);
                backCommand = new Command("Zur\u00fcck", Command.BACK, 1);
                backToCamCommand = new Command("Zur\u00fcck", Command.BACK, 1);
                tattooCommand = new Command("T\u00e4towieren", Command.OK, 1);
                saveCommand = new Command("Speichern", Command.OK, 1);
                captureCommand = new Command("Erfassen", Command.OK, 1);
                break;
        }

        // The main menu is built only after the commands exist, so later screens can attach them.
        try {
            mainMenu = new MainMenu();
            mainMenu.setMidlet(this);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        display.setCurrent(mainMenu);
        langMenu = null;
        System.gc();
    }

    /**
     * Value 5 runs the exit ad path and value 1 opens the camera; any other value is ignored.
     */
    public void notifyMainMenuSelected(int sel) {
        if (sel == 5) {
            destroyApp(true);

            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId_end", "3288");
            configHashTable.put("viewMandatory_end", "true");
            VservManager vservManager = new VservManager(this, configHashTable);

            vservManager.showAtEnd();

            return;
        } else if (sel == 1) {
            viewCamera();
        }
    }

    /**
     * Needs notifyLangSelected to have run first, because backCommand and captureCommand are
     * created there. Passing a null command to addCommand throws a NullPointerException.
     */
    public void viewCamera() {
        try {
            camera = new CameraCanvas(this);
            camera.addCommand(backCommand);
            camera.addCommand(captureCommand);
            camera.setCommandListener(this);
            display.setCurrent(camera);
            // The camera is on screen now, so the main menu reference is released.
            mainMenu = null;
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the language fields to English and leaves display unset until startMainApp gets it.
     */
    public void constructorMainApp() {
        language = 0;
        LANG_EN = 0;
        LANG_FR = 1;
        LANG_IT = 2;
        LANG_SP = 3;
        LANG_DE = 4;

        languages = new String[]{"en", "fr", "it", "sp", "de"};
        display = null;

    }

    /**
     * On the first call it only sets the flag and passes the start settings to
     * VservManager.showAtStart. Any later call runs startMainApp.
     */
    protected void startApp() {
        if (isStartInstanceRunning) {
            startMainApp();
        } else {
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId_start", "3288");
            configHashTable.put("viewMandatory_start", "true");
            VservManager vservManager = new VservManager(this, configHashTable);
            vservManager.showAtStart();

        }
    }
}
