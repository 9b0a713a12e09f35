package MatchMaker;

import com.ericsson.labs.mobilefd.util.ImageUtil;

import javax.microedition.lcdui.Image;

public class Manipulator {

	/**
	 * Passes img and mFaceSize unchanged to ImageUtil.scaleImage and returns its result.
	 */
	public Image scaleImage(Image img, int mFaceSize) {
		// Use the API to scale it.
		return ImageUtil.scaleImage(img, mFaceSize);
	}

}
