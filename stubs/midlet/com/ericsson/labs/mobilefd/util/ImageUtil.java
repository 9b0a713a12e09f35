package com.ericsson.labs.mobilefd.util;

import javax.microedition.lcdui.Image;

/**
 * Part of the stand-in for the face-detection library, which can't be had: image scaling.
 */
public class ImageUtil {

    /** Returns img scaled to width pixels wide, its aspect kept (nearest pixel). */
    public static Image scaleImage(Image img, int width) {
        int w = img.getWidth();
        int h = img.getHeight();
        int height = h * width / w;
        int[] src = new int[w * h];
        img.getRGB(src, 0, w, 0, 0, w, h);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[(y * h / height) * w + x * w / width];
            }
        }
        return Image.createRGBImage(dst, width, height, true);
    }
}
