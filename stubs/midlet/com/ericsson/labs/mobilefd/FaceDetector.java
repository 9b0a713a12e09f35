package com.ericsson.labs.mobilefd;

import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_BGRA2GRAY;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

/**
 * Stand-in for the face-detection library, which can't be had. detectFace works in the
 * background and hands the detection to OpenCV's frontal-face Haar cascade; getPercent reaches 100
 * when it is done, getResult then holds a FaceRect per face, and the canvas is repainted.
 */
public class FaceDetector {

    private static final String CASCADE = "/org/bytedeco/opencv/" + Loader.getPlatform()
            + "/share/opencv4/haarcascades/haarcascade_frontalface_alt2.xml";

    private Image image;
    private Canvas canvas;
    private volatile float percent;
    private volatile Vector result = new Vector();

    public void setFaceDetector(Image image) {
        this.image = image;
    }

    public void setDisplayImageUI(Canvas canvas) {
        this.canvas = canvas;
    }

    public float getPercent() {
        return percent;
    }

    public Vector getResult() {
        return result;
    }

    public void detectFace() {
        percent = 1;
        result = new Vector();
        final Image img = image;
        new Thread(new Runnable() {
            public void run() {
                try {
                    result = detect(img);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    percent = 100;
                    canvas.repaint();
                }
            }
        }).start();
    }

    /** The detector's image is the given image itself, so each FaceRect's scale is 1. */
    private Vector detect(Image img) throws Exception {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        IntPointer pixels = new IntPointer(argb);
        Mat grey = new Mat();
        // An ARGB int is B, G, R, A in little-endian memory.
        cvtColor(new Mat(h, w, opencv_core.CV_8UC4, pixels), grey, COLOR_BGRA2GRAY);
        equalizeHist(grey, grey);
        percent = 30;
        CascadeClassifier cascade = new CascadeClassifier(Loader.cacheResource(CASCADE).getPath());
        percent = 60;
        RectVector faces = new RectVector();
        cascade.detectMultiScale(grey, faces);
        Vector found = new Vector();
        for (long i = 0; i < faces.size(); i++) {
            Rect r = faces.get(i);
            found.addElement(new FaceRect(r.x(), r.y(), r.width(), r.height(), 1f));
        }
        return found;
    }
}
