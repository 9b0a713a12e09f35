/*
 * Runs the main menu canvas as a small state machine over four screens: the five-row menu, two
 * instruction pages shown in sequence, and an about page. In the menu, keys and the pointer move
 * the selection, and FIRE or a pointer release acts on it. Rows 1 and 5 go to the midlet, row 3
 * opens a store search through platformRequest, and rows 2 and 4 switch status to a page. On any
 * page, FIRE or a release moves to the next page or back to the menu. paint reads status and
 * selection and, in the menu state, also sets firstButtonY for the pointer handlers. The
 * language-specific images come from setMidlet, which must run before the first paint.
 */
package MatchMaker;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class MainMenu extends GameCanvas {

	/**
	 * Values of status; paint and both input paths switch on them.
	 */
	final int STATUS_MENU = 1;
	final int STATUS_INSTRUCTIONS1 = 2;
	final int STATUS_INSTRUCTIONS2 = 3;
	final int STATUS_ABOUT = 4;
	int status = STATUS_MENU;
	/**
	 * Highlighted menu row, 1..5: start camera, instructions, more apps, about and quit, which is
	 * the order paint draws them in.
	 */
	public int selection = 1;
	/**
	 * Written by paint in the menu state and read by the pointer handlers; it stays 0 until the
	 * first menu paint.
	 */
	private int firstButtonY;
	private int distance = 50;

	private Image title;
	private Image topBanner;
	private Image bottomBanner;
	private Image gradient;

	private Image startCam, startCamBW;
	private Image instructions, instructionsBW;
	private Image about, aboutBW;
	private Image quit, quitBW;
	private Image moreApps, moreAppsBW;

	private Image whattodo1, whattodo2;
	private Image about_mumblefish;

	private MatchMaker_2 midlet;

	/**
	 * Loads only the language-neutral background and banners; every row and page image waits for
	 * setMidlet.
	 */
	public MainMenu() throws IOException {
		super(false);
		setFullScreenMode(true);

		gradient = Image.createImage("/images/redBackground.jpg");
		topBanner = Image.createImage("/images/steelTitle.png");
		bottomBanner = Image.createImage("/images/steelBottom.png");
	}

	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// Every branch of the STATUS_MENU inner switch returns, so control never falls through
		// into the STATUS_INSTRUCTIONS1 case below it.
		switch (status) {
		case STATUS_MENU: // MAIN MENU
			switch (gameAction) {
			// Wraps from 1 to 5 going up and from 5 to 1 going down.
			case UP:
				selection--;
				if (selection == 0) {
					selection = 5;
				}
				repaint();
				return;
			case DOWN:
				selection++;
				if (selection == 6) {
					selection = 1;
				}
				repaint();
				return;
			case FIRE:
				// Rows 1 and 5 are the only ones the midlet handles; the other rows change status
				// or open the store search here.
				if (selection == 1 || selection == 5) {
					midlet.notifyMainMenuSelected(selection);
				}
				if (selection == 2) {
					status = STATUS_INSTRUCTIONS1;
				}
				// If no connection can be made, the exception is printed and the menu stays as it
				// is.
				if (selection == 3) {
					try {
						midlet
								.platformRequest("http://store.ovi.com/search?q=examplestudio");
					} catch (ConnectionNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				if (selection == 4) {
					status = STATUS_ABOUT;
				}
				repaint();
				return;
			default:
				repaint();
				return;
			}
		// First instruction page: FIRE moves to the second page, and other keys only repaint.
		case STATUS_INSTRUCTIONS1: // WHAT TO DO - MAIN
			if (gameAction == FIRE) {
				status = STATUS_INSTRUCTIONS2;
			}
			break;
		// The second instruction page and the about page share one exit: FIRE returns to the menu
		// with selection unchanged.
		case STATUS_INSTRUCTIONS2: // WHAT TO DO - CL
		case STATUS_ABOUT: // ABOUT
			if (gameAction == FIRE) {
				status = STATUS_MENU; // GO BACK TO MENU
			}
			break;
		}
		repaint();
	}

	/**
	 * Builds each path from the chosen language folder, for example /images/ + languages[language]
	 * + /about.png, so midlet.language must be a valid index into languages before this runs. A
	 * missing resource throws IOException and leaves the images after it unloaded.
	 */
	public void setMidlet(MatchMaker_2 mid) throws IOException {
		midlet = mid;
		title = Image.createImage("/images/title.png");

		startCam = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/startcam.png");
		startCamBW = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/startcambw.png");

		instructions = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/instructions.png");
		instructionsBW = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/instructionsbw.png");

		about = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/about.png");
		aboutBW = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/aboutbw.png");

		quit = Image.createImage("/images/" + midlet.languages[midlet.language]
				+ "/exit.png");
		quitBW = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/exitbw.png");

		moreApps = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/moreapps.png");
		moreAppsBW = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/moreappsbw.png");

		about_mumblefish = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/about_mumblefish.png");

		whattodo1 = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/whattodo1.png");
		whattodo2 = Image.createImage("/images/"
				+ midlet.languages[midlet.language] + "/whattodo2.png");
	}

	/**
	 * Hit bands are the open ranges firstButtonY + distance*(n-1) < y < firstButtonY + distance*n,
	 * and a y that is off-band or on a boundary keeps the old selection. Outside the menu nothing
	 * changes, but the canvas still repaints.
	 */
	public void pointerPressed(int x, int y) {
		if (status == STATUS_MENU) {
			if (y > firstButtonY & y < firstButtonY + distance) {
				selection = 1;
			}
			if (y > firstButtonY + distance & y < firstButtonY + distance * 2) {
				selection = 2;
			}
			if (y > firstButtonY + distance * 2
					& y < firstButtonY + distance * 3) {
				selection = 3;
			}
			if (y > firstButtonY + distance * 3
					& y < firstButtonY + distance * 4) {
				selection = 4;
			}
			if (y > firstButtonY + distance * 4
					& y < firstButtonY + distance * 5) {
				selection = 5;
			}
		}
		repaint();

	}

	/**
	 * Uses the same bands as pointerPressed, so a drag slides the highlight.
	 */
	public void pointerDragged(int x, int y) {
		if (status == STATUS_MENU) {
			if (y > firstButtonY & y < firstButtonY + distance) {
				selection = 1;
			}
			if (y > firstButtonY + distance & y < firstButtonY + distance * 2) {
				selection = 2;
			}
			if (y > firstButtonY + distance * 2
					& y < firstButtonY + distance * 3) {
				selection = 3;
			}
			if (y > firstButtonY + distance * 3
					& y < firstButtonY + distance * 4) {
				selection = 4;
			}
			if (y > firstButtonY + distance * 4
					& y < firstButtonY + distance * 5) {
				selection = 5;
			}
		}
		repaint();

	}

	/**
	 * Mirrors the FIRE handling in keyPressed, using the selection left by the last press or drag.
	 * On the pages, any release advances, wherever it lands.
	 */
	public void pointerReleased(int x, int y) {
		switch (status) {
		case STATUS_MENU:
			if (selection == 1 || selection == 5) {
				midlet.notifyMainMenuSelected(selection);
			}
			if (selection == 2) {
				status = STATUS_INSTRUCTIONS1;
			}
			if (selection == 3) {
				try {
					midlet
							.platformRequest("http://store.ovi.com/search?q=examplestudio");
				} catch (ConnectionNotFoundException ex) {
					ex.printStackTrace();
				}
			}
			if (selection == 4) {
				status = STATUS_ABOUT;
			}
			break;
		case STATUS_ABOUT:
		case STATUS_INSTRUCTIONS2:
			status = STATUS_MENU;
			break;
		case STATUS_INSTRUCTIONS1:
			status = STATUS_INSTRUCTIONS2;
			break;
		}
		repaint();
	}

	public void paint(Graphics g) {
		int backY = (this.getHeight() - gradient.getHeight()) / 2;
		int backX = (this.getWidth() - gradient.getWidth()) / 2;
		g.drawImage(gradient, backX, backY, 0);

		g.drawImage(topBanner, (getWidth() - topBanner.getWidth()) / 2, 0, 0);
		g.drawImage(title, (getWidth() - title.getWidth()) / 2, 3, 0);
		g.drawImage(bottomBanner, (getWidth() - bottomBanner.getWidth()) / 2,
				(getHeight() - bottomBanner.getHeight()), 0);

		switch (status) {
		case STATUS_MENU:
			// Centres five rows of distance pixels each. On a 320-pixel screen, (320 - 250) / 2 =
			// 35, which gives row tops 35, 85, 135, 185 and 235 and a first hit band of 36 to 84.
			firstButtonY = (getHeight() - (distance * 5)) / 2;
			// The selected row uses its highlighted image and the other rows their BW images; in
			// every case the x offset is computed from the BW image's width.
			switch (selection) {
			case (1):
				g.drawImage(startCam, (getWidth() - startCamBW.getWidth()) / 2,
						firstButtonY, 0);
				g.drawImage(instructionsBW, (getWidth() - instructionsBW
						.getWidth()) / 2, firstButtonY + distance, 0);
				g.drawImage(moreAppsBW,
						(getWidth() - moreAppsBW.getWidth()) / 2, firstButtonY
								+ distance * 2, 0);
				g.drawImage(aboutBW,
						(getWidth() - aboutBW.getWidth()) / 2, firstButtonY
								+ distance * 3, 0);
				g.drawImage(quitBW, (getWidth() - quitBW.getWidth()) / 2,
						firstButtonY + distance * 4, 0);
				break;
			case (2):
				g.drawImage(startCamBW,
						(getWidth() - startCamBW.getWidth()) / 2, firstButtonY,
						0);
				g.drawImage(instructions,
						(getWidth() - instructionsBW.getWidth()) / 2,
						firstButtonY + distance, 0);
				g.drawImage(moreAppsBW,
						(getWidth() - moreAppsBW.getWidth()) / 2, firstButtonY
								+ distance * 2, 0);
				g.drawImage(aboutBW,
						(getWidth() - aboutBW.getWidth()) / 2, firstButtonY
								+ distance * 3, 0);
				g.drawImage(quitBW, (getWidth() - quitBW.getWidth()) / 2,
						firstButtonY + distance * 4, 0);
				break;
			case (3):
				g.drawImage(startCamBW,
						(getWidth() - startCamBW.getWidth()) / 2, firstButtonY,
						0);
				g.drawImage(instructionsBW, (getWidth() - instructionsBW
						.getWidth()) / 2, firstButtonY + distance, 0);
				g.drawImage(moreApps,
						(getWidth() - moreAppsBW.getWidth()) / 2, firstButtonY
								+ distance * 2, 0);
				g.drawImage(aboutBW,
						(getWidth() - aboutBW.getWidth()) / 2, firstButtonY
								+ distance * 3, 0);
				g.drawImage(quitBW, (getWidth() - quitBW.getWidth()) / 2,
						firstButtonY + distance * 4, 0);
				break;
			case (4):
				g.drawImage(startCamBW,
						(getWidth() - startCamBW.getWidth()) / 2, firstButtonY,
						0);
				g.drawImage(instructionsBW, (getWidth() - instructionsBW
						.getWidth()) / 2, firstButtonY + distance, 0);
				g.drawImage(moreAppsBW,
						(getWidth() - moreAppsBW.getWidth()) / 2, firstButtonY
								+ distance * 2, 0);
				g.drawImage(about,
						(getWidth() - aboutBW.getWidth()) / 2, firstButtonY
								+ distance * 3, 0);
				g.drawImage(quitBW, (getWidth() - quitBW.getWidth()) / 2,
						firstButtonY + distance * 4, 0);
				break;
			case (5):
				g.drawImage(startCamBW,
						(getWidth() - startCamBW.getWidth()) / 2, firstButtonY,
						0);
				g.drawImage(instructionsBW, (getWidth() - instructionsBW
						.getWidth()) / 2, firstButtonY + distance, 0);
				g.drawImage(moreAppsBW,
						(getWidth() - moreAppsBW.getWidth()) / 2, firstButtonY
								+ distance * 2, 0);
				g.drawImage(aboutBW,
						(getWidth() - aboutBW.getWidth()) / 2, firstButtonY
								+ distance * 3, 0);
				g.drawImage(quit, (getWidth() - quitBW.getWidth()) / 2,
						firstButtonY + distance * 4, 0);
				break;
			}

			break;
		// Each page image is centred on both axes, over the background and banners already drawn.
		case STATUS_INSTRUCTIONS1:
			g.drawImage(whattodo1, (getWidth() - whattodo1.getWidth()) / 2,
					(getHeight() - whattodo1.getHeight()) / 2, 0);
			break;
		case STATUS_INSTRUCTIONS2:
			g.drawImage(whattodo2, (getWidth() - whattodo2.getWidth()) / 2,
					(getHeight() - whattodo2.getHeight()) / 2, 0);
			break;
		case STATUS_ABOUT:
			g.drawImage(about_mumblefish, (getWidth() - about_mumblefish
					.getWidth()) / 2,
					(getHeight() - about_mumblefish.getHeight()) / 2, 0);
			break;
		}
	}
}
