package com.ericsson.labs.mobilefd;

/**
 * Part of the stand-in for the face-detection library, which can't be had: one face found, in the
 * detector's image, and the scale from there to the given image's pixels.
 */
public class FaceRect {

    private final int x, y, width, height;
    private final float scale;

    public FaceRect(int x, int y, int width, int height, float scale) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }
}
