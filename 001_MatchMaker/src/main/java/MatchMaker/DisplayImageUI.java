/*
 * Drives a full-screen game canvas that takes a photo, looks for two faces in it and then plays a
 * scripted match animation ending in a percentage meter. The image arrives through setImage or
 * fake and is scaled to fit the screen. setMidlet must also run before the first paint, because
 * paint draws the images it loads and reads the midlet's language. A single mode field moves
 * through detect, detecting, analyze, two scanning passes, analyzing and scaling, or fail.
 * keyPressed and pointerReleased start the user-driven stages, while paint advances the rest by
 * requesting another repaint on each frame of an animated stage. The final percentage is drawn at
 * random; the up, left and down keys and the two halves of the decor image only choose a high or
 * low range for it.
 */
package MatchMaker;

import com.ericsson.labs.mobilefd.FaceDetector;
import com.ericsson.labs.mobilefd.FaceRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Keeps all state in instance fields that the input handlers and paint share, so a mode set by a
 * key or touch takes effect on the next paint.
 */
public class DisplayImageUI extends GameCanvas{
    Font smallFont;
    MatchMaker_2 midlet;
    /**
     * Values compared against midlet.language in paint; any other value makes each localized
     * switch draw nothing.
     */
    public final int LANG_EN = 0;
    public final int LANG_FR = 1;
    public final int LANG_IT = 2;
    public final int LANG_SP = 3;
    public final int LANG_DE = 4;
    boolean drawMessage = false;
    /**
     * Stage codes held in mode. paint dispatches on them and moves forward from DETECT to
     * DETECTING, ANALYZE, SCANNING1, SCANNING2, ANALYZING and SCALING, with FAIL reached from
     * ANALYZE when fewer than two faces come back.
     */
    public final int MODE_DETECT = 1;
    public final int MODE_DETECTING = 2;
    public final int MODE_ANALYZE = 3;
    public final int MODE_SCANNING1 = 4;
    public final int MODE_SCANNING2 = 5;
    public final int MODE_ANALYZING = 6;
    public final int MODE_SCALING = 7;
    public final int MODE_FAIL = 8;
    public boolean debug = false;
    private int mode = MODE_DETECT;
    Manipulator manipulator = new Manipulator();
    private Vector faceVector=null;
    /**
     * Last detector progress read by paint in MODE_DETECTING, truncated to an int.
     */
    public int percent;
    /**
     * Counter for the Analyzing progress bar; reset to 1 by resetFaceVector and advanced only by
     * that stage's frames until it reaches 100.
     */
    private int dummyPercent;
    /**
     * Height in pixels of the growing meter fill, stepped by one per frame toward matchPercent; it
     * also selects the tick sound.
     */
    private int scalePercent;
    /**
     * Final score. Every assignment in this class keeps it between 1 and 99, so it always splits
     * into two digit images.
     */
    private int matchPercent;
    private int prevSound = 0;
    private int currSound = 0;
    String errorMsg = "nothing";    
    /**
     * Resource stream and player for the meter sounds; an existing player is closed before a new
     * one replaces it.
     */
    InputStream soundStream;
    Player soundPlayer;

    private FaceDetector faceDetector = null;
    private Random randomGenerator;
    
    private Image title;
    private Image backCmd;
    private Image detectCmd;
    private Image analyzeCmd;
    private Image topBanner;
    private Image rightCmd;
    private Image leftCmd;
    private Image gradient;
    private Image decor;
    private Image[] digits;
    private Image sourceimage = null;
    private Image srcImage = null;

    /**
     * Current top edge of each scanner bar during the two scanning passes; scanDraws counts frames
     * within a pass, from 0 to 35.
     */
    int currY1 = 0;
    int currY2 = 0;
    int scanDraws = 0;
    String message="";
    boolean currYinitialized = false;

    /**
     * Screen-space box of the first detected face, filled in MODE_ANALYZE and reused by both
     * scanning passes; the x2 group holds the second face.
     */
    private int x1;
    private int y1;
    private int winWidth1;
    private int winHeight1;

    private int x2;
    private int y2;
    private int winWidth2;
    private int winHeight2;
    
    private Image scannerL;
    private Image scannerM;
    private Image scannerR;
    private Image empty;
    
    boolean blink = false;
    
    private Image fullBlue;
    private Image fullCyan;
    private Image fullYellow;
    private Image fullOrange;
    private Image fullRed;
    
    /**
     * Vertical step per scan frame for each face, set from the box height divided by 35 in
     * MODE_ANALYZE.
     */
    private float change1;
    private float change2;

    int messageWid;

    /**
     * Loads the digit, meter, scanner and background images. An IOException is printed, leaving
     * that image and every later one in the list null. The starting score comes from nextInt(99) +
     * 1, giving 1 to 99.
     */
    public DisplayImageUI() throws IOException {
        // Passing false keeps key events flowing to keyPressed rather than suppressing them for
        // getKeyStates polling.
        super(false);
        setFullScreenMode(true);
        randomGenerator = new Random();
        try{
            // Indexes 0 to 9 hold the digit images and index 10 the percent sign, so paint can
            // index directly by a decimal digit.
            digits = new Image[11];
            digits[0] = Image.createImage("/images/0.png");
            digits[1] = Image.createImage("/images/1.png");
            digits[2] = Image.createImage("/images/2.png");
            digits[3] = Image.createImage("/images/3.png");
            digits[4] = Image.createImage("/images/4.png");
            digits[5] = Image.createImage("/images/5.png");
            digits[6] = Image.createImage("/images/6.png");
            digits[7] = Image.createImage("/images/7.png");
            digits[8] = Image.createImage("/images/8.png");
            digits[9] = Image.createImage("/images/9.png");
            digits[10] = Image.createImage("/images/percent.png");
            gradient = Image.createImage("/images/redBackground.jpg");
            topBanner = Image.createImage("/images/steelTitle.png");
            rightCmd = Image.createImage("/images/rightCommand.png");
            leftCmd = Image.createImage("/images/leftCommand.png");
            scannerL = Image.createImage("/images/scannerL.png");
            scannerM = Image.createImage("/images/scannerM.png");
            scannerR = Image.createImage("/images/scannerR.png");
            empty = Image.createImage("/images/empty100.png");
            fullBlue = Image.createImage("/images/full100blue.png");
            fullCyan = Image.createImage("/images/full100cyan.png");
            fullYellow = Image.createImage("/images/full100yellow.png");
            fullOrange = Image.createImage("/images/full100orange.png");
            fullRed = Image.createImage("/images/full100red.png");
            decor = Image.createImage("/images/decor.png");
            matchPercent = randomGenerator.nextInt(99) + 1;
            blink = false;
        }catch(IOException ex){
            ex.printStackTrace();
        }

        // The detector is created once here and given the current image again on every detect.
        faceDetector = new FaceDetector();
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Must run before the first paint or touch, because paint draws the title and command images
     * loaded here and the handlers call back into the midlet. Unlike in the constructor, image
     * errors here propagate to the caller.
     */
    public void setMidlet(MatchMaker_2 m) throws IOException {
        midlet = m;

        title = Image.createImage("/images/title.png");
        backCmd = Image.createImage("/images/back.png");
        detectCmd = Image.createImage("/images/detect.png");
        analyzeCmd = Image.createImage("/images/meter.png");

    }

    /**
     * Both switches below run for every key: the first on the raw key code, the second on its game
     * action. One key can therefore both trigger a command and choose the score range.
     */
    protected void keyPressed(int keyCode) {
        drawMessage = false;
        switch (keyCode) {
            // These codes leave the screen through midlet.backToMain in any mode.
            case (-7):
            case (-22):
            case (22):
                midlet.backToMain();
                break;
            // These codes start detection from DETECT or FAIL, or start the scan animation from
            // ANALYZE; in the other modes they do nothing.
            case (-21):
            case (-6):
            case (21):
                switch(mode){
                    case (MODE_DETECT):
                    case (MODE_FAIL):
                        detectClicked();
                        break;
                    case(MODE_ANALYZE):
                        mode = MODE_SCANNING1;
                        break;
                }
                break;
            default:
        }

        switch(getGameAction(keyCode)){
            case(Canvas.LEFT):
            case(Canvas.UP):
            // Once the meter is filling, the range can no longer change here. Otherwise UP or LEFT
            // gives 80 to 99 (80 + nextInt(20)) and sets blink.
            if (mode != MODE_SCALING){
                matchPercent = 80 + randomGenerator.nextInt(20);
                blink = true;
                }
                break;
            case(64):
            case(Canvas.DOWN):
            // Game action 64 or DOWN gives 10 to 20 (10 + nextInt(11)).
            if (mode != MODE_SCALING){
                matchPercent = 10 + randomGenerator.nextInt(11);
                }
                break;
        }
        // Every key requests a repaint, and that repaint is what first draws a newly set mode.
        repaint();
    }

    /**
     * Lets other code force a stage with no range check; an unknown value makes paint draw only
     * the base layout.
     */
    public void setMode(int m){
        mode = m;
    }
    /**
     * Repeats the layout math in paint, so the two must change together. It reads srcImage, decor
     * and detectCmd, so an image must be set first.
     */
    public void pointerReleased(int x, int y){
        int srcY = ((getHeight() - srcImage.getHeight()) / 2) - 50;
        int decorY = srcY + srcImage.getHeight() + 10;
        int decorX = (getWidth() - decor.getWidth()) / 2;
        drawMessage = false;

        int cmdHeight = detectCmd.getHeight();
        int cmdWidth = detectCmd.getWidth();

        // The command band is the bottom strip, as tall as the detect image. Its left end acts
        // like the detect key group in keyPressed, and its right end goes back.
        if (y > (getHeight() - cmdHeight)) {
            System.out.println("command area");
            if (x < cmdWidth) {
                switch (mode) {
                    case (MODE_DETECT):
                    case (MODE_FAIL):
                        detectClicked();
                        break;
                    case (MODE_ANALYZE):
                        mode = MODE_SCANNING1;
                        break;
                }
            }
            if (x > (getWidth() - cmdWidth)) {
                midlet.backToMain();
            }
            repaint();
        }
        
        //if match cmd clicked
        if ((y > decorY)&&(y < (decorY + decor.getHeight()))) {
            // The decor image under the photo is split at the screen's vertical centre line: its
            // left part picks a high score (80 to 99) and its right part a low one (10 to 20).
            // This applies in every mode and requests no repaint.
            if ((x > decorX)&&(x < (getWidth() / 2))) {
                System.out.println("high");
                matchPercent = 80 + randomGenerator.nextInt(20);
            }
            if ((x > (getWidth() / 2))&&(x < (decorX + decor.getWidth()))) {
                System.out.println("low");
                matchPercent = 10 + randomGenerator.nextInt(11);
            }
        }
    }

    /**
     * Restarts the counters, gives the current image and this canvas to the detector, and starts
     * it. The returned vector is read again in MODE_ANALYZE, and paint polls progress while mode
     * is MODE_DETECTING.
     */
    public void detectClicked(){
        mode = MODE_DETECTING;
        resetFaceVector();
        faceDetector.setFaceDetector(srcImage);
        faceDetector.setDisplayImageUI(this);
        faceDetector.detectFace();
        faceVector=faceDetector.getResult();
    }

    /**
     * Redraws the whole screen on each call: a red fill, the centred background, banner, title,
     * command frames, the photo and decor, and then the stage-specific layer. Animated stages call
     * repaint before returning, so paint itself drives the frame loop.
     */
    public void paint(Graphics g) {
        g.setFont(smallFont);
        //clear screen
        g.setColor(0xff0000);
        g.fillRect(0, 0, getWidth(), getHeight());

        int backY = (getHeight() - gradient.getHeight()) / 2;
        int backX = (getWidth() - gradient.getWidth()) / 2;
        // The photo is centred horizontally and raised 50 px above centre, and the decor sits 10
        // px below it. Example: on a 240x320 screen with a 220x160 photo, srcX = 10, srcY = 30 and
        // decorY = 200.
        int srcX = (getWidth() - srcImage.getWidth()) / 2;
        int srcY = ((getHeight() - srcImage.getHeight()) / 2) - 50;
        int decorY = srcY + srcImage.getHeight() + 10;
        int decorX = (getWidth() - decor.getWidth()) / 2;
        g.drawImage(gradient, backX, backY, g.TOP | g.LEFT);
        g.drawImage(topBanner, ((getWidth() - topBanner.getWidth()) / 2), 0, g.TOP | g.LEFT);
        g.drawImage(title, ((getWidth() - title.getWidth()) / 2), 3, g.TOP | g.LEFT);
        g.drawImage(leftCmd, 0, getHeight() - leftCmd.getHeight(), g.TOP | g.LEFT);
        g.drawImage(rightCmd, getWidth() - rightCmd.getWidth(), getHeight() - rightCmd.getHeight(), g.TOP | g.LEFT);
        g.drawImage(srcImage, srcX, srcY, g.TOP | g.LEFT);
        g.drawImage(decor, decorX, decorY, g.TOP | g.LEFT);
        
        // Each stage below assigns errorMsg after this point, so the debug text shown is the one
        // left by the previous frame.
        if (debug){
            messageWid = smallFont.stringWidth(errorMsg);
            g.drawString(errorMsg, (getWidth() - messageWid) / 2, srcY + 10, g.TOP | g.LEFT);
        }
        
        switch (mode) {
            case(MODE_DETECT):
                errorMsg = "in detect";
                scanDraws = 0;
                g.drawImage(detectCmd, 2, getHeight() - detectCmd.getHeight() - 2, g.TOP | g.LEFT);
                g.drawImage(backCmd, getWidth() - backCmd.getWidth() - 2, getHeight() - backCmd.getHeight() - 2, g.TOP | g.LEFT);
                break;
            case(MODE_DETECTING):
                errorMsg = "in mode_detecting";
                // Progress comes from the detector. Above 90 the stage counts as done and the next
                // frame shows the face boxes; until then, repaint keeps the polling going.
                percent = (int) faceDetector.getPercent();
                switch (midlet.language) {
                    case (LANG_EN):
                        drawProgressBar(percent, "scanning...", g);
                        break;
                    case (LANG_FR):
                        drawProgressBar(percent, "Num\u00e9risation...", g);
                        break;
                    case (LANG_IT):
                        drawProgressBar(percent, "Scansione...", g);
                        break;
                    case (LANG_SP):
                        drawProgressBar(percent, "Escaneo...", g);
                        break;
                    case (LANG_DE):
                        drawProgressBar(percent, "Untersuchen...", g);
                        break;
                }
                g.drawImage(detectCmd, 2, getHeight() - detectCmd.getHeight() - 2, g.TOP | g.LEFT);
                errorMsg = "percent is " + percent;
                if (percent > 90) {
                    errorMsg = "100 percent!!!!!!!!!!!";
                    mode = MODE_ANALYZE;
                }
                repaint();
                break;
            case MODE_ANALYZE:
                errorMsg = "in mode_analyze";
                g.drawImage(analyzeCmd, 2, getHeight() - analyzeCmd.getHeight() - 2, g.TOP | g.LEFT);
                g.drawImage(backCmd, getWidth() - backCmd.getWidth() - 2, getHeight() - backCmd.getHeight() - 2, g.TOP | g.LEFT);

                // The result is read again on each ANALYZE frame. Only the first two rectangles
                // are used, and fewer than two leads to MODE_FAIL.
                faceVector = faceDetector.getResult();

                if (faceVector.size()>=2){
            
                FaceRect faceRect1 = (FaceRect) faceVector.elementAt(0);
                FaceRect faceRect2 = (FaceRect) faceVector.elementAt(1);

                    // Detector coordinates are multiplied by each rectangle's own scale and offset
                    // by the photo's origin. Example: getX 20 with scale 1.5 and srcX 10 gives x1
                    // = 40.
                    x1 = (int) (faceRect1.getX() * faceRect1.getScale()) + srcX;
                    y1 = (int) (faceRect1.getY() * faceRect1.getScale()) + srcY;
                    winWidth1 = (int) (faceRect1.getWidth() * faceRect1.getScale());
                    winHeight1 = (int) (faceRect1.getHeight() * faceRect1.getScale());

                    x2 = (int) (faceRect2.getX() * faceRect2.getScale()) + srcX;
                    y2 = (int) (faceRect2.getY() * faceRect2.getScale()) + srcY;
                    winWidth2 = (int) (faceRect2.getWidth() * faceRect2.getScale());
                    winHeight2 = (int) (faceRect2.getHeight() * faceRect2.getScale());

                    g.setColor(255, 51, 51);
                    // Two nested round rectangles, the inner one inset by 1 px, give a 2 px
                    // outline.
                    g.drawRoundRect(x1, y1, winWidth1, winHeight1, 10, 10);
                    g.drawRoundRect(x1 + 1, y1 + 1, winWidth1 - 2, winHeight1 - 2, 8, 8);

                    g.drawRoundRect(x2, y2, winWidth2, winHeight2, 10, 10);
                    g.drawRoundRect(x2 + 1, y2 + 1, winWidth2 - 2, winHeight2 - 2, 8, 8);

                    //set increments
                    change1 = winHeight1 / 35;
                    // Both steps come from integer division before being stored as floats: a 100
                    // px tall face gives 100 / 35 = 2, so 35 steps move its bar 70 px. Each scan
                    // then starts at its box's top edge.
                    change2 = winHeight2 / 35;
                    currY1 = y1;
                    currY2 = y2;
                }
                else{
                    // With fewer than two faces, the fail stage shows its message and lets detect
                    // run again.
                    mode = MODE_FAIL;
                    repaint();
                }
                break;
            // First pass: 35 frames that move each scanner bar down by its step per frame and
            // redraw the face boxes each time, then MODE_SCANNING2 with scanDraws reset.
            case MODE_SCANNING1:
                if (scanDraws < 35) {
                    g.setColor(255, 51, 51);
                    g.drawRoundRect(x1, y1, winWidth1, winHeight1, 10, 10);
                    g.drawRoundRect(x1 + 1, y1 + 1, winWidth1 - 2, winHeight1 - 2, 8, 8);
                    g.drawRoundRect(x2, y2, winWidth2, winHeight2, 10, 10);
                    g.drawRoundRect(x2 + 1, y2 + 1, winWidth2 - 2, winHeight2 - 2, 8, 8);

                    // Each bar is a left cap, a right cap flush with the box's right edge, and
                    // whole middle tiles between them.
                    g.drawImage(scannerL, x1, currY1, g.TOP | g.LEFT);
                    g.drawImage(scannerR, x1 + winWidth1 - scannerR.getWidth(), currY1, g.TOP | g.LEFT);
                    // Integer division drops any remainder, so one more middle tile is drawn
                    // ending at the right cap to close the gap. Example: width 100, caps of 10
                    // each and tile 15 give five tiles covering 10 to 85, and the extra tile
                    // covers 75 to 90.
                    int numOfMiddleParts1 = (winWidth1 - scannerL.getWidth() - scannerR.getWidth()) / scannerM.getWidth();
                    for (int tile = 0; tile < numOfMiddleParts1; tile++) {
                        g.drawImage(scannerM, x1 + scannerL.getWidth() + (tile * scannerM.getWidth()), currY1, g.TOP | g.LEFT);
                    }
                    g.drawImage(scannerM, x1 + winWidth1 - scannerR.getWidth() - scannerM.getWidth(), currY1, g.TOP | g.LEFT);
                    // The position for the next frame is computed after drawing, so each frame
                    // shows the value set on the frame before.
                    currY1 = (int) (y1 + (change1 * scanDraws));

                    g.drawImage(scannerL, x2, currY2, g.TOP | g.LEFT);
                    g.drawImage(scannerR, x2 + winWidth2 - scannerR.getWidth(), currY2, g.TOP | g.LEFT);
                    int numOfMiddleParts2 = (winWidth2 - scannerL.getWidth() - scannerR.getWidth()) / scannerM.getWidth();
                    for (int tile = 0; tile < numOfMiddleParts2; tile++) {
                        g.drawImage(scannerM, x2 + scannerL.getWidth() + (tile * scannerM.getWidth()), currY2, g.TOP | g.LEFT);
                    }
                    g.drawImage(scannerM, x2 + winWidth2 - scannerR.getWidth() - scannerM.getWidth(), currY2, g.TOP | g.LEFT);
                    currY2 = (int) (y2 + (change2 * scanDraws));
                    scanDraws++;
                } else {
                    scanDraws = 0;
                    mode = MODE_SCANNING2;
                }
                repaint();
                break;

            // The second pass mirrors the first but multiplies by 35 minus scanDraws, walking each
            // bar back toward its box's top, and then hands over to MODE_ANALYZING.
            case MODE_SCANNING2:
                if (scanDraws < 35) {
                    g.setColor(255, 51, 51);
                    g.drawRoundRect(x1, y1, winWidth1, winHeight1, 10, 10);
                    g.drawRoundRect(x1 + 1, y1 + 1, winWidth1 - 2, winHeight1 - 2, 8, 8);

                    g.drawRoundRect(x2, y2, winWidth2, winHeight2, 10, 10);
                    g.drawRoundRect(x2 + 1, y2 + 1, winWidth2 - 2, winHeight2 - 2, 8, 8);

                    g.drawImage(scannerL, x1, currY1, g.TOP | g.LEFT);
                    g.drawImage(scannerR, x1 + winWidth1 - scannerR.getWidth(), currY1, g.TOP | g.LEFT);
                    int numOfMiddleParts1 = (winWidth1 - scannerL.getWidth() - scannerR.getWidth()) / scannerM.getWidth();
                    for (int tile = 0; tile < numOfMiddleParts1; tile++) {
                        g.drawImage(scannerM, x1 + scannerL.getWidth() + (tile * scannerM.getWidth()), currY1, g.TOP | g.LEFT);
                    }
                    g.drawImage(scannerM, x1 + winWidth1 - scannerR.getWidth() - scannerM.getWidth(), currY1, g.TOP | g.LEFT);
                    currY1 = (int) (y1 + (change1 * (35 - scanDraws)));

                    g.drawImage(scannerL, x2, currY2, g.TOP | g.LEFT);
                    g.drawImage(scannerR, x2 + winWidth2 - scannerR.getWidth(), currY2, g.TOP | g.LEFT);
                    int numOfMiddleParts2 = (winWidth2 - scannerL.getWidth() - scannerR.getWidth()) / scannerM.getWidth();
                    for (int tile = 0; tile < numOfMiddleParts2; tile++) {
                        g.drawImage(scannerM, x2 + scannerL.getWidth() + (tile * scannerM.getWidth()), currY2, g.TOP | g.LEFT);
                    }
                    g.drawImage(scannerM, x2 + winWidth2 - scannerR.getWidth() - scannerM.getWidth(), currY2, g.TOP | g.LEFT);

                    currY2 = (int) (y2 + (change2 * (35 - scanDraws)));
                    scanDraws++;
                } else {
                    scanDraws = 0;
                    mode = MODE_ANALYZING;
                }
                repaint();
                break;
            // Shows a localized progress bar that counts dummyPercent up from 1, one step per
            // frame; once it reaches 100 the stage switches to the meter.
            case MODE_ANALYZING:
                if (dummyPercent<100){
                    switch (midlet.language) {
                        case (LANG_EN):
                            drawProgressBar(dummyPercent++, "Analyzing...", g);
                            break;
                        case (LANG_FR):
                            drawProgressBar(dummyPercent++, "Analyse...", g);
                            break;
                        case (LANG_IT):
                            drawProgressBar(dummyPercent++, "Analisi...", g);
                            break;
                        case (LANG_SP):
                            drawProgressBar(dummyPercent++, "Analizando...", g);
                            break;
                        case (LANG_DE):
                            drawProgressBar(dummyPercent++, "Analysieren...", g);
                            break;
                    }
                }
                else{
                    mode = MODE_SCALING;
                }
                repaint();
                break;
            case MODE_SCALING:
                // Centres the empty meter plus room for three glyphs (two digits and the percent
                // sign), using the width of digit 0 for all three.
                int scaleX = (getWidth()-(empty.getWidth() + (digits[0].getWidth() * 3)))/2;
                g.drawImage(empty, scaleX, getHeight() - 100, g.TOP | g.LEFT);

                //sound stuff
                 try{
                        // The tick sound follows the current fill: up to 15 picks 1.wav, 16 to 35
                        // picks 2.wav, 36 to 55 picks 3.wav, 56 to 75 picks 4.wav, and above 75
                        // picks 5.wav.
                        if(scalePercent<=15){
                            soundStream = this.getClass().getResourceAsStream("/sounds/1.wav");
                            currSound = 1;
                        }
                        if(scalePercent > 15 && scalePercent<=35){
                            soundStream = this.getClass().getResourceAsStream("/sounds/2.wav");
                            currSound = 2;
                        }
                        if(scalePercent > 35 && scalePercent<=55){
                            soundStream = this.getClass().getResourceAsStream("/sounds/3.wav");
                            currSound = 3;
                        }
                        if(scalePercent > 55 && scalePercent<=75){
                            soundStream = this.getClass().getResourceAsStream("/sounds/4.wav");
                            currSound = 4;
                        }
                        if(scalePercent > 75){
                            soundStream = this.getClass().getResourceAsStream("/sounds/5.wav");
                            currSound = 5;
                        }

                        // A stream is opened on every frame, but a player is only created when
                        // scalePercent is a multiple of 6 (6, 12, 18, ...), giving a tick every
                        // sixth step; the other frames close their stream, and a new player closes
                        // the one before. Failures here are silently ignored.
                        if ((scalePercent%6)==0){
                            if (soundPlayer != null) {
                                soundPlayer.close();
                            }
                            soundPlayer = null;
                            System.gc();
                            soundPlayer = Manager.createPlayer(soundStream, "audio/X-wav");
                            soundPlayer.start();
                        } else {
                            soundStream.close();
                        }
                } catch (IOException ex) {

                } catch (MediaException ex) {

                }
                //full blue scaled
                g.drawRegion(fullBlue, 0, fullBlue.getHeight() - scalePercent,
                fullBlue.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                //full cyan scaled
                if (scalePercent>20){
                // Each layer copies the bottom scalePercent rows of its full image onto the bottom
                // scalePercent rows of the screen, so the fill grows upward 1 px per percent.
                // Later colours are drawn over earlier ones; for example, at 45 the blue, cyan and
                // yellow layers are drawn and yellow shows.
                g.drawRegion(fullCyan, 0, fullCyan.getHeight() - scalePercent,
                fullCyan.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full yellow scaled
                if (scalePercent>40){
                g.drawRegion(fullYellow, 0, fullYellow.getHeight() - scalePercent,
                fullYellow.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full orange scaled
                if (scalePercent>60){
                g.drawRegion(fullOrange, 0, fullOrange.getHeight() - scalePercent,
                fullOrange.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full red scaled
                if (scalePercent>80){
                g.drawRegion(fullRed, 0, fullRed.getHeight() - scalePercent,
                fullRed.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }


                // While the fill is below the target, it grows by one and the frame is held for 50
                // ms, so a score of 87 spends 86 steps, at least 4.3 s, filling. The break skips
                // the digits until the target is reached.
                if (scalePercent < matchPercent) {
                    scalePercent++;
                    if (scalePercent > matchPercent) {
                        scalePercent = matchPercent;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    repaint();
                    break;
                }
                else {
                    // Final frame: scores above 80 play one sound, scores below 40 play another,
                    // and 40 to 80 play none. Nothing here requests a repaint, so this branch runs
                    // again only when something else asks for one.
                    g.drawImage(backCmd, getWidth() - backCmd.getWidth() - 2, getHeight() - backCmd.getHeight() - 2, g.TOP | g.LEFT);
                    //play the result sound
                    if (matchPercent>80){
                        soundStream = this.getClass().getResourceAsStream("/sounds/Oh yeah.wav");
                        if (soundPlayer != null) {
                            soundPlayer.close();
                        }
                        soundPlayer = null;
                        System.gc();
                        try {
                            soundPlayer = Manager.createPlayer(soundStream, "audio/X-wav");
                            soundPlayer.start();
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        } catch (MediaException ex){
                            ex.printStackTrace();
                        }
                    }
                    if (matchPercent<40){
                        soundStream = this.getClass().getResourceAsStream("/sounds/Awww.wav");
                        if (soundPlayer != null) {
                            soundPlayer.close();
                        }
                        soundPlayer = null;
                        System.gc();
                        try {
                            soundPlayer = Manager.createPlayer(soundStream, "audio/X-wav");
                            soundPlayer.start();
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        } catch (MediaException ex){
                            ex.printStackTrace();
                        }
                    }
                }

                //now deal with scale image
                //empty scale
                g.drawImage(empty, scaleX, getHeight() - 100, g.TOP | g.LEFT);
                //full blue scaled
                g.drawRegion(fullBlue, 0, fullBlue.getHeight() - scalePercent,
                fullBlue.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                //full cyan scaled
                if (scalePercent>20){
                g.drawRegion(fullCyan, 0, fullCyan.getHeight() - scalePercent,
                fullCyan.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full yellow scaled
                if (scalePercent>40){
                g.drawRegion(fullYellow, 0, fullYellow.getHeight() - scalePercent,
                fullYellow.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full orange scaled
                if (scalePercent>60){
                g.drawRegion(fullOrange, 0, fullOrange.getHeight() - scalePercent,
                fullOrange.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }
                //full red scaled
                if (scalePercent>80){
                g.drawRegion(fullRed, 0, fullRed.getHeight() - scalePercent,
                fullRed.getWidth(), scalePercent, 0, scaleX, (getHeight() - scalePercent), g.TOP | g.LEFT);
                    }

                //now draw digits
                int tens = matchPercent/10;
                int ones = matchPercent%10;
                // The score is split into tens and ones to pick the digit images, each placed
                // right after the previous glyph's width. A score under 10 shows a leading zero;
                // for example, 7 draws 0, 7 and the percent sign.
                g.drawImage(digits[tens], scaleX + empty.getWidth(), getHeight() - 75, g.TOP | g.LEFT);
                g.drawImage(digits[ones], scaleX + empty.getWidth() + digits[tens].getWidth(), getHeight() - 75, g.TOP | g.LEFT);
                g.drawImage(digits[10], scaleX + empty.getWidth() + digits[tens].getWidth() + digits[ones].getWidth(), getHeight() - 75, g.TOP | g.LEFT);
                break;
            // Offers detect again and shows a localized message, 30 px above the photo, that two
            // faces were not found.
            case MODE_FAIL:
                g.drawImage(detectCmd, 2, getHeight() - detectCmd.getHeight() - 2, g.TOP | g.LEFT);
                g.drawImage(backCmd, getWidth() - backCmd.getWidth() - 2, getHeight() - backCmd.getHeight() - 2, g.TOP | g.LEFT);
                switch (midlet.language) {
                    case (LANG_EN):
                        messageWid = smallFont.stringWidth("Two faces not detected");
                        g.drawString("Two faces not detected", (getWidth() - messageWid) / 2, srcY - 30, g.TOP | g.LEFT);
                        break;
                    case (LANG_FR):
                        messageWid = smallFont.stringWidth("Deux visages pas trouvé");
                        g.drawString("Deux visages pas trouvé", (getWidth() - messageWid) / 2, srcY - 30, g.TOP | g.LEFT);
                        break;
                    case (LANG_IT):
                        messageWid = smallFont.stringWidth("Doe voltos non trovato");
                        g.drawString("Doe voltos non trovato", (getWidth() - messageWid) / 2, srcY - 30, g.TOP | g.LEFT);
                        break;
                    case (LANG_SP):
                        messageWid = smallFont.stringWidth("Dos rostro no se encontró");
                        g.drawString("Dos rostro no se encontró", (getWidth() - messageWid) / 2, srcY - 30, g.TOP | g.LEFT);
                        break;
                    case (LANG_DE):
                        messageWid = smallFont.stringWidth("Zwei gesicht nicht gefunden");
                        g.drawString("Zwei gesicht nicht gefunden", (getWidth() - messageWid) / 2, srcY - 30, g.TOP | g.LEFT);
                        break;
                }

                break;

        }

    }

    //loads up a sample image
    void fake(){
        // Loads a bundled sample photo in place of a supplied one, then fits it to the screen the
        // same way as setImage.
        try{
        sourceimage = Image.createImage("/images/couple.jpg");
        }catch(IOException ex){ex.printStackTrace();}
        // Landscape screens ask the manipulator for the screen width less 80 px, and other screens
        // for the width less 20 px; for example, 320x240 asks for 240.
        if (getWidth()>getHeight()){
        srcImage = manipulator.scaleImage(sourceimage, getWidth() - 80);
        }
        else{
            srcImage = manipulator.scaleImage(sourceimage, getWidth() - 20);
        }
        // Dropping the full-size image and calling gc asks the VM to reclaim its memory before the
        // detection stages run.
        sourceimage = null;
        System.gc();
    }

    /**
     * Clears the previous result and starts both counters at 1. drawProgressBar draws nothing at
     * 0, and the meter begins 1 px tall.
     */
    private void resetFaceVector() {
        faceVector=null;
        dummyPercent = 1;
        scalePercent = 1;
    }

    /**
     * Decodes encoded image bytes and scales them as fake does. A malformed array makes
     * createImage throw IllegalArgumentException to the caller.
     */
    public void setImage(byte[] image) {
        sourceimage = Image.createImage(image, 0, image.length);
        if (getWidth()>getHeight()){
            srcImage = manipulator.scaleImage(sourceimage, getWidth() - 80);
            }
        else{
            srcImage = manipulator.scaleImage(sourceimage, getWidth() - 20);
            }
        sourceimage = null;
        System.gc();

    }

    /**
     * Draws a 150x40 framed gauge 50 px above the bottom: black, grey, white and grey layers inset
     * by 0, 2, 3 and 5 px, then a blue fill of 140 * percent / 100 px (50 gives 70 px), then
     * yellow centred text. Values outside 1 to 100 draw nothing.
     */
    private void drawProgressBar(int percent, String text, Graphics g){
        if (percent>0 && percent<=100){
        int gaugeY = getHeight() - 50;
        int gaugeX = (getWidth() - 150) / 2;
        int messageWid;
        g.setColor(0x000000);
        g.fillRect(gaugeX, gaugeY, 150, 40);
        g.setColor(169,169,169);
        g.fillRect(gaugeX+2,gaugeY+2,146,36);
        g.setColor(255, 255, 255);
        g.fillRect(gaugeX+3,gaugeY+3,144,34);
        g.setColor(169,169,169);
        g.fillRect(gaugeX+5,gaugeY+5,140,30);
        g.setColor(100, 149, 237);
        g.fillRect(gaugeX+5,gaugeY+5,(140*percent)/100,30);
        g.setColor(0xffff00);
        messageWid = smallFont.stringWidth(text);
        g.drawString(text, (getWidth() - messageWid) / 2, getHeight() - 40, Graphics.TOP | Graphics.LEFT);
        }
    }
}
