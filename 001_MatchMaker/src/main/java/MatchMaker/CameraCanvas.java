package MatchMaker;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera screen that shows the live viewfinder over a background and, on FIRE, stores one snapshot
 * in capturedImg and hands control back to the midlet.
 */
public class CameraCanvas extends Canvas {

	private Image camera;
	private Image gradient;

	private MatchMaker_2 fdMidlet = null;

	/* Mediaplayer variables */
	private Player player = null;
	private VideoControl videoControl = null;
	public byte[] capturedImg;

	/**
	 * Constructor
	 * 
	 * @param fdMidlet
	 *            MatchMaker_2
	 * @throws IOException
	 */
	public CameraCanvas(MatchMaker_2 fdMidlet) throws IOException,
			MediaException {
		this.fdMidlet = fdMidlet;
		camera = Image.createImage("/images/camera.png");
		gradient = Image.createImage("/images/redBackground.jpg");
		repaint();

		// Inside the constructor player is still null, so a new capture player is always created
		// here.
		if (player == null) {
			player = Manager.createPlayer("capture://video"); // create player
																// for
																// capturing
																// video
		}
		// A failure from here on closes the player, so the camera is not left held.
		boolean started = false;
		try {
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			// initDisplayMode must come before setDisplayLocation and setVisible; the video control
			// rejects those calls until a display mode is set.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			try {
				int displayWidth = videoControl.getDisplayWidth();
				// A reported width of 0 puts the video at the origin. Otherwise it is centred
				// horizontally 10 px from the top, e.g. canvas 240 and video 160 give xPos 40.
				if (displayWidth == 0) {
					videoControl.setDisplayLocation(0, 0);

				} else {
					int xPos = ((getWidth() - displayWidth) / 2);
					videoControl.setDisplayLocation(xPos, 10);
				}
			} catch (Exception e) {
			}
			videoControl.setVisible(true);
			player.start();
			started = true;
		} finally {
			if (!started) {
				releasePlayer();
			}
		}
	}

	/*
	 * Release the player completely
	 */
	public void releasePlayer() {
		if (player != null) {
			player.close();
			player = null;
		}
		if (videoControl != null) {
			videoControl = null;
		}
	}

	public void capture() throws IOException {
		// Take a snapshot from the current frame of the camera.

		try {
			// The snapshot must be taken before releasePlayer, which nulls videoControl.
			capturedImg = videoControl.getSnapshot(null);
			releasePlayer();
			// Only reached after a successful snapshot; on MediaException the player stays open,
			// so that FIRE can try again and Back releases it.
			fdMidlet.notifyCaptured();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		int backY = (this.getHeight() - gradient.getHeight()) / 2;
		int backX = (this.getWidth() - gradient.getWidth()) / 2;
		g.drawImage(gradient, backX, backY, 0);
		backY = (this.getHeight() - camera.getHeight()) / 2;
		backX = (this.getWidth() - camera.getWidth()) / 2;
		g.drawImage(camera, backX, backY, 0);
	}

	/**
	 * Capture key listener
	 * 
	 * @param keyCode
	 *            int
	 */
	public void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == FIRE) {
			// Capture the picture
			try {
				capture();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
