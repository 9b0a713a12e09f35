/*
 * Drives the MIDlet end to end inside MicroEmulator's headless emulator. start launches it on a
 * separate thread and polls until the language menu shows, noting each new screen on the way.
 * mainMenu, photo and detected build on start, so each test begins on a deeper screen. Keys and
 * taps go in as press-and-release pairs through the emulator's DisplayAccess, and settle follows
 * each pair so later assertions see its effect. Screen state is read by reflection. end undoes
 * what a test changed and destroys the MIDlet if it is still running.
 */
package MatchMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

/**
 * Runs the MIDlet in MicroEmulator's headless emulator on a 240x320 device, as the README's start
 * command runs it in the Swing one, and plays the user's keys, taps and commands through the
 * emulator's display.
 */
public class MatchMakerTest {

    /**
     * Raw key codes for the soft keys, passed straight to press because they are not reached
     * through a game action.
     */
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    /**
     * Each distinct Displayable seen while starting, in the order first seen.
     */
    private final List<Displayable> screens = new ArrayList<Displayable>();
    /**
     * A Vector because the appender adds from emulator threads while the test thread reads.
     */
    private final List<String> messages = new Vector<String>();
    /**
     * Keeps every log message, so a test can check for a platform request that shows up only in
     * the log.
     */
    private final LoggerAppender appender = event -> messages.add(event.getMessage());
    private MatchMaker_2 midlet;
    private DisplayAccess display;

    @After
    public void end() {
        // Removed so a later test's start does not add a second appender to a list that is still
        // being filled.
        Logger.removeAppender(appender);
        // Puts back the default two-face picture, since a test may point camera.picture at another
        // file.
        System.setProperty("camera.picture", picture("two-faces.jpg"));
        // The exit test has already ended the MIDlet, so it is destroyed only while it is still
        // the current one.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.notifyDestroyed();
        }
    }

    @Test
    public void startShowsTwoSplashScreensThenTheLanguageMenu() throws Exception {
        start();
        // Exactly three screens are seen: two splash canvases, then the language menu.
        assertEquals(3, screens.size());
        assertTrue(screens.get(0) instanceof SplashCanvas);
        assertTrue(screens.get(1) instanceof SplashCanvas);
        assertTrue(screens.get(2) instanceof LangMenu);
    }

    @Test
    public void languageKeysWrapAndFireOpensTheMainMenuInThatLanguage() throws Exception {
        start();
        LangMenu menu = (LangMenu) display.getCurrent();
        // From row 1, UP wraps to row 5 and DOWN wraps back to 1; the next DOWN selects row 2,
        // which FIRE opens in French.
        key(Canvas.UP);
        assertEquals(5, menu.selection);
        key(Canvas.DOWN);
        assertEquals(1, menu.selection);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        await(MainMenu.class);
        assertEquals(midlet.LANG_FR, midlet.language);
        assertEquals("Retour", midlet.backCommand.getLabel());
    }

    @Test
    public void languageTapPicksItsRowAndOpensTheMainMenu() throws Exception {
        start();
        // y = 32 + 2 * 50 + 20 = 152, the middle of the third 50-pixel row counted from y 32,
        // which picks Italian.
        tap(120, 32 + 2 * 50 + 20);
        await(MainMenu.class);
        assertEquals(midlet.LANG_IT, midlet.language);
        assertEquals("Indietro", midlet.backCommand.getLabel());
    }

    @Test
    public void mainMenuOpensInstructionsAndAboutAndComesBack() throws Exception {
        MainMenu menu = mainMenu();
        // The main menu wraps the same way: 1 → 5 → 1 → 2, and row 2 opens the instructions. Each
        // later FIRE moves on from page 1 to page 2, then back to the menu.
        key(Canvas.UP);
        assertEquals(5, menu.selection);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(menu.STATUS_INSTRUCTIONS1, menu.status);
        key(Canvas.FIRE);
        assertEquals(menu.STATUS_INSTRUCTIONS2, menu.status);
        key(Canvas.FIRE);
        assertEquals(menu.STATUS_MENU, menu.status);
        // y = 35 + 3 * 50 + 20 = 205 lands in the fourth row, which both selects row 4 and opens
        // About in one tap.
        tap(120, 35 + 3 * 50 + 20);
        assertEquals(4, menu.selection);
        assertEquals(menu.STATUS_ABOUT, menu.status);
        // A tap on the first row leaves About without moving the selection.
        tap(120, 35 + 20);
        assertEquals(menu.STATUS_MENU, menu.status);
        assertEquals(4, menu.selection);
    }

    @Test
    public void moreAppsAsksThePlatformForTheStoreAndExitEndsTheMidlet() throws Exception {
        mainMenu();
        // y = 155 is the third row. Its request to the platform is seen only in the log, so the
        // test waits on the messages.
        tap(120, 35 + 2 * 50 + 20);
        waitUntil(() -> messages.toString().contains("store.ovi.com/search?q=examplestudio"));
        // Two DOWNs from row 3 reach row 5, the exit row.
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        // Exit ends the MIDlet, whose display then handles nothing more.
        display.keyPressed(((Canvas) display.getCurrent()).getKeyCode(Canvas.FIRE));
        // The emulator has ended the MIDlet once another one, or none, is current.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void captureShowsThePictureScaledToTheScreenAndBackReleasesTheCamera() throws Exception {
        DisplayImageUI photo = photo();
        // srcImage is the copy on screen; 220 by 110 keeps the picture's two-to-one shape.
        Image shown = (Image) field(photo, "srcImage");
        assertEquals(220, shown.getWidth());
        assertEquals(110, shown.getHeight());

        // A tap in the bottom-right corner leaves the photo for the main menu, where FIRE reopens
        // the camera.
        tap(230, 310);
        await(MainMenu.class);
        key(Canvas.FIRE);
        CameraCanvas camera = await(CameraCanvas.class);
        display.commandAction(midlet.backCommand, camera);
        await(MainMenu.class);
        // A null player shows that Back released the camera.
        assertNull(field(camera, "player"));
    }

    @Test
    public void detectBoxesTwoFaces() throws Exception {
        DisplayImageUI photo = photo();
        // The left soft key starts detection.
        press(LEFT_SOFT_KEY);
        // The wait needs winWidth2 as well as the mode, so the second face's box is sized before
        // the faces are counted.
        waitUntil(() -> mode(photo) == photo.MODE_ANALYZE && (Integer) field(photo, "winWidth2") > 0);
        assertEquals(2, ((Vector) field(photo, "faceVector")).size());
        assertTrue((Integer) field(photo, "winWidth1") > 20);
    }

    @Test
    public void detectFailsOnOneFaceAndDetectTriesAgain() throws Exception {
        // Set before photo(), so the snapshot taken is the one-face picture.
        System.setProperty("camera.picture", picture("one-face-wide.jpg"));
        DisplayImageUI photo = photo();
        // A tap in the bottom-left corner starts detection, as the left soft key does.
        tap(10, 310);
        waitUntil(() -> mode(photo) == photo.MODE_FAIL);
        // Kept so the next wait can tell the retry's vector from this one by identity.
        Vector first = (Vector) field(photo, "faceVector");
        assertEquals(1, first.size());
        press(LEFT_SOFT_KEY);
        waitUntil(() -> mode(photo) == photo.MODE_FAIL && field(photo, "faceVector") != first);
        assertEquals(1, ((Vector) field(photo, "faceVector")).size());
    }

    @Test
    public void matchRunsTheScansThenTheScaleUpToAHighMatch() throws Exception {
        DisplayImageUI photo = detected();
        // UP sets a high match, 80 to 99.
        key(Canvas.UP);
        int match = (Integer) field(photo, "matchPercent");
        assertTrue(match >= 80 && match <= 99);
        // The left soft key runs the scans, then the scale-up, which the wait follows until
        // scalePercent equals the match.
        press(LEFT_SOFT_KEY);
        waitUntil(() -> mode(photo) == photo.MODE_SCALING
                && (Integer) field(photo, "scalePercent") == match);
        assertEquals(100, field(photo, "dummyPercent"));
    }

    @Test
    public void matchKeysAndDecorTapsSetHighOrLow() throws Exception {
        DisplayImageUI photo = detected();
        // 190 = 55 + 110 + 10 + 15, where 110 is the shown image's height. On that row, x 180
        // gives a low match and x 60 a high one.
        int decorY = 55 + 110 + 10 + 15;
        tap(180, decorY);
        assertTrue((Integer) field(photo, "matchPercent") <= 20);
        tap(60, decorY);
        assertTrue((Integer) field(photo, "matchPercent") >= 80);
        // DOWN gives a low match and LEFT a high one, the same as the two taps.
        key(Canvas.DOWN);
        assertTrue((Integer) field(photo, "matchPercent") <= 20);
        key(Canvas.LEFT);
        assertTrue((Integer) field(photo, "matchPercent") >= 80);
    }

    @Test
    public void rightSoftKeyOnThePhotoGoesBackToTheMainMenu() throws Exception {
        DisplayImageUI photo = photo();
        press(RIGHT_SOFT_KEY);
        await(MainMenu.class);
    }

    /** Starts the MIDlet as the emulator does, noting each screen until the language menu. */
    private void start() throws Exception {
        // Added before launch so messages from start-up are caught too.
        Logger.addAppender(appender);
        // "--appclassloader system" loads the MIDlet with the test's class loader, which the
        // instanceof checks and casts to MatchMaker_2 need. The device is 240 by 320.
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                "--resizableDevice", "240", "320", "MatchMaker.MatchMaker_2"})).start();
        // Each poll records a screen not seen before and stops at the language menu.
        waitUntil(() -> {
            Displayable screen = screen();
            if (screen != null && !screens.contains(screen)) {
                screens.add(screen);
            }
            return screen instanceof LangMenu;
        });
        midlet = (MatchMaker_2) MIDletBridge.getCurrentMIDlet();
        // All input and screen reads from here on go through this DisplayAccess.
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        settle();
    }

    /** The MIDlet's screen, or null before it has one; Display.getDisplay here would race its own. */
    private static Displayable screen() {
        // Each step is null-checked, since before the MIDlet is created the bridge has no context,
        // access or display for it. A current MIDlet that is not a MatchMaker_2 gives null.
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        MIDletContext context = current instanceof MatchMaker_2 ? MIDletBridge.getMIDletContext(current) : null;
        MIDletAccess access = context == null ? null : context.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    private MainMenu mainMenu() throws Exception {
        start();
        key(Canvas.FIRE);
        return await(MainMenu.class);
    }

    private DisplayImageUI photo() throws Exception {
        mainMenu();
        key(Canvas.FIRE);
        await(CameraCanvas.class);
        key(Canvas.FIRE);
        return await(DisplayImageUI.class);
    }

    private DisplayImageUI detected() throws Exception {
        DisplayImageUI photo = photo();
        press(LEFT_SOFT_KEY);
        waitUntil(() -> mode(photo) == photo.MODE_ANALYZE);
        return photo;
    }

    private <T> T await(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(display.getCurrent()));
        settle();
        return type.cast(display.getCurrent());
    }

    private void key(int gameAction) throws Exception {
        // Maps the game action to the current canvas's key code, so the current screen must be a
        // Canvas.
        press(((Canvas) display.getCurrent()).getKeyCode(gameAction));
    }

    private void press(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    private void tap(int x, int y) throws Exception {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle();
    }

    /** Waits until the emulator has handled the events and repaints asked for so far. */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the countdown only after the events and repaints already queued, so
        // the wait marks them as handled.
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 60 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static int mode(DisplayImageUI photo) throws Exception {
        return (Integer) field(photo, "mode");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String picture(String name) {
        // The picture is a test resource, passed on as a file path.
        return MatchMakerTest.class.getResource("/" + name).getPath();
    }
}
