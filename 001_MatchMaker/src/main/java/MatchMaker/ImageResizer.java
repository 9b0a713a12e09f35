package MatchMaker;

import com.ericsson.labs.mobilefd.util.ImageUtil;

import javax.microedition.lcdui.Image;

public class ImageResizer {

  /**
   * Passes img and mFaceSize unchanged to ImageUtil.scaleImage and returns its result.
   */
  public Image ResizeImage(Image img, int mFaceSize) {
    // Use the API to scale it.
    return ImageUtil.scaleImage(img, mFaceSize);
  }
}
