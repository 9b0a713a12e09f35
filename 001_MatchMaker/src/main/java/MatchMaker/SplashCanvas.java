/*
 * Draws a full-screen splash screen: a solid background colour with an image from the images
 * resource folder centred on it. If the image fails to load, only the background is painted.
 */
package MatchMaker;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

class SplashCanvas extends Canvas {

    private Image mJavaImage;
    private int backgroundColor;

    /** Constructor */
    public SplashCanvas(String imageName, int color) throws IOException, MediaException {
        // Load the splash image.
        try {
            backgroundColor = color;
            mJavaImage = Image.createImage("/images/" + imageName);
        } catch (Exception err) {
            System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Exception Details !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            err.printStackTrace();
            System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Exception End Details !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        setFullScreenMode(true);
    }

    /**
     * Paint the screen.
     */
    public void paint(Graphics graphics) {
        // Fill the background with the background color.
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Draw the splash image, if it loaded
        if (mJavaImage != null) {
            // Centres the image: on a 240 by 320 screen, a 200 by 100 image gets x = 20 and y =
            // 110. An anchor of 0 places it by its top-left corner.
            graphics.drawImage(mJavaImage, (getWidth() - mJavaImage.getWidth()) / 2, (getHeight() - mJavaImage.getHeight()) / 2, 0);
        }
    }

    /**
     * Provide a method to repaint.
     */
    public void run() {
        repaint();
    }
}
