package MatchMaker;

import com.ericsson.labs.mobilefd.util.ImageUtil;

import javax.microedition.lcdui.Image;

public class Manipulator {

	/**
	 * Passes img and mFaceSize unchanged to ImageUtil.scaleImage and returns its result.
	 */
	public Image scaleImage(Image img, int mFaceSize) {
		Image retImg = null;

		// Use the API to scale it.
		retImg = ImageUtil.scaleImage(img, mFaceSize);
		return retImg;
	}

}
