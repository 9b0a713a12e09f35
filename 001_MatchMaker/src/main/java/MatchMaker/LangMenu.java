/*
 * Shows a five-row language picker on a full-screen canvas and reports the chosen row to the
 * midlet. Keys move the selection up and down with wrap-around, and pointer presses and drags pick
 * the row under the finger. FIRE or a pointer release passes the selection to notifyLangSelected.
 * paint both draws the rows and recomputes firstButtonY, which the pointer handlers read, so hit
 * testing uses the layout of the last paint and a base of 0 before any paint. All images are
 * loaded once in the constructor.
 */
package MatchMaker;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class LangMenu extends GameCanvas {
	private MatchMaker_2 midlet;

	/**
	 * Row index of the highlight, kept in 1..5: 1 english, 2 french, 3 italian, 4 spanish, 5
	 * german, which is the order paint draws them in.
	 */
	public int selection = 1;
	/**
	 * Top of the first row, written by paint and read by the pointer handlers.
	 */
	private int firstButtonY;
	/**
	 * Vertical pitch in pixels between row tops, and the height of each pointer hit band.
	 */
	private int distance = 50;

	private Image title;
	private Image topBanner;
	private Image bottomBanner;
	private Image gradient;

	/**
	 * Each language has a highlighted image and a bw image; paint uses the highlighted one only
	 * for the selected row.
	 */
	private Image english, englishbw;
	private Image french, frenchbw;
	private Image italian, italianbw;
	private Image spanish, spanishbw;
	private Image german, germanbw;

	/**
	 * midlet stays null until setMidlet is called. A FIRE key or a pointer release before that
	 * throws NullPointerException.
	 */
	public LangMenu() throws IOException {
		// false keeps game key events flowing to keyPressed instead of suppressing them.
		super(false);
		setFullScreenMode(true);

		gradient = Image.createImage("/images/redBackground.jpg");
		topBanner = Image.createImage("/images/steelTitle.png");
		bottomBanner = Image.createImage("/images/steelBottom.png");
		title = Image.createImage("/images/selectlang.png");

		english = Image.createImage("/images/english.png");
		englishbw = Image.createImage("/images/englishbw.png");
		french = Image.createImage("/images/french.png");
		frenchbw = Image.createImage("/images/frenchbw.png");
		italian = Image.createImage("/images/italian.png");
		italianbw = Image.createImage("/images/italianbw.png");
		spanish = Image.createImage("/images/spanish.png");
		spanishbw = Image.createImage("/images/spanishbw.png");
		german = Image.createImage("/images/german.png");
		germanbw = Image.createImage("/images/germanbw.png");
	}

	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		// Wraps past the top: from 1 the decrement gives 0, which becomes 5, the last row.
		case UP:
			selection--;
			if (selection == 0) {
				selection = 5;
			}
			repaint();
			break;
		// Wraps past the bottom: 5 becomes 6, which becomes 1.
		case DOWN:
			selection++;
			if (selection == 6) {
				selection = 1;
			}
			repaint();
			break;
		// Confirms the current row and passes it on as its 1..5 value.
		case FIRE:
			midlet.notifyLangSelected(selection);
			break;
		}
		// Other keys also reach this line, so the canvas repaints on every key press.
		repaint();
	}

	public void setMidlet(MatchMaker_2 mid) {
		midlet = mid;
	}

	/**
	 * Each row's hit band is the open range firstButtonY + distance*(n-1) < y < firstButtonY +
	 * distance*n. A y exactly on a boundary, or outside all five bands, leaves selection
	 * unchanged. With firstButtonY at 32, the first row takes y from 33 to 81. x is ignored.
	 */
	public void pointerPressed(int x, int y) {
		if (y > firstButtonY & y < firstButtonY + distance) {
			selection = 1;
			repaint();
		}
		if (y > firstButtonY + distance & y < firstButtonY + distance * 2) {
			selection = 2;
			repaint();
		}
		if (y > firstButtonY + distance * 2 & y < firstButtonY + distance * 3) {
			selection = 3;
			repaint();
		}
		if (y > firstButtonY + distance * 3 & y < firstButtonY + distance * 4) {
			selection = 4;
			repaint();
		}
		if (y > firstButtonY + distance * 4 & y < firstButtonY + distance * 5) {
			selection = 5;
			repaint();
		}

	}

	/**
	 * Uses the same bands as pointerPressed, so sliding a finger moves the highlight row by row.
	 */
	public void pointerDragged(int x, int y) {
		if (y > firstButtonY & y < firstButtonY + distance) {
			selection = 1;
			repaint();
		}
		if (y > firstButtonY + distance & y < firstButtonY + distance * 2) {
			selection = 2;
			repaint();
		}
		if (y > firstButtonY + distance * 2 & y < firstButtonY + distance * 3) {
			selection = 3;
			repaint();
		}
		if (y > firstButtonY + distance * 3 & y < firstButtonY + distance * 4) {
			selection = 4;
			repaint();
		}
		if (y > firstButtonY + distance * 4 & y < firstButtonY + distance * 5) {
			selection = 5;
			repaint();
		}

	}

	/**
	 * Confirms whatever selection holds at release, even when the release lands outside every
	 * band; in that case the row chosen earlier is used.
	 */
	public void pointerReleased(int x, int y) {
		midlet.notifyLangSelected(selection);
	}

	public void paint(Graphics g) {

		int backY = (this.getHeight() - gradient.getHeight()) / 2;
		int backX = (this.getWidth() - gradient.getWidth()) / 2;
		g.drawImage(gradient, backX, backY, 0);

		g.drawImage(topBanner, (getWidth() - topBanner.getWidth()) / 2, 0, 0);
		g.drawImage(title, (getWidth() - title.getWidth()) / 2, 3, 0);
		g.drawImage(bottomBanner, (getWidth() - bottomBanner.getWidth()) / 2,
				(getHeight() - bottomBanner.getHeight()), 0);

		// Centres a block five image heights tall plus 55 pixels. On a 320-pixel screen with
		// 40-pixel images this gives (320 - 255) / 2 = 32, so the rows sit at 32, 82, 132, 182 and
		// 232.
		firstButtonY = (getHeight() - (english.getHeight() * 5 + 55)) / 2;

		// Only the case matching selection draws any row, so the five rows appear only while
		// selection is in 1..5.
		switch (selection) {
		case (1):
			g.drawImage(english, (getWidth() - english.getWidth()) / 2,
					firstButtonY, 0);
			g.drawImage(frenchbw, (getWidth() - frenchbw.getWidth()) / 2,
					firstButtonY + distance, 0);
			g.drawImage(italianbw, (getWidth() - italianbw.getWidth()) / 2,
					firstButtonY + distance * 2, 0);
			g.drawImage(spanishbw, (getWidth() - spanishbw.getWidth()) / 2,
					firstButtonY + distance * 3, 0);
			g.drawImage(germanbw, (getWidth() - germanbw.getWidth()) / 2,
					firstButtonY + distance * 4, 0);
			break;
		case (2):
			g.drawImage(englishbw, (getWidth() - englishbw.getWidth()) / 2,
					firstButtonY, 0);
			g.drawImage(french, (getWidth() - french.getWidth()) / 2,
					firstButtonY + distance, 0);
			g.drawImage(italianbw, (getWidth() - italianbw.getWidth()) / 2,
					firstButtonY + distance * 2, 0);
			g.drawImage(spanishbw, (getWidth() - spanishbw.getWidth()) / 2,
					firstButtonY + distance * 3, 0);
			g.drawImage(germanbw, (getWidth() - germanbw.getWidth()) / 2,
					firstButtonY + distance * 4, 0);
			break;
		case (3):
			g.drawImage(englishbw, (getWidth() - englishbw.getWidth()) / 2,
					firstButtonY, 0);
			g.drawImage(frenchbw, (getWidth() - frenchbw.getWidth()) / 2,
					firstButtonY + distance, 0);
			g.drawImage(italian, (getWidth() - italian.getWidth()) / 2,
					firstButtonY + distance * 2, 0);
			g.drawImage(spanishbw, (getWidth() - spanishbw.getWidth()) / 2,
					firstButtonY + distance * 3, 0);
			g.drawImage(germanbw, (getWidth() - germanbw.getWidth()) / 2,
					firstButtonY + distance * 4, 0);
			break;
		case (4):
			g.drawImage(englishbw, (getWidth() - englishbw.getWidth()) / 2,
					firstButtonY, 0);
			g.drawImage(frenchbw, (getWidth() - frenchbw.getWidth()) / 2,
					firstButtonY + distance, 0);
			g.drawImage(italianbw, (getWidth() - italianbw.getWidth()) / 2,
					firstButtonY + distance * 2, 0);
			g.drawImage(spanish, (getWidth() - spanish.getWidth()) / 2,
					firstButtonY + distance * 3, 0);
			g.drawImage(germanbw, (getWidth() - germanbw.getWidth()) / 2,
					firstButtonY + distance * 4, 0);
			break;
		case (5):
			g.drawImage(englishbw, (getWidth() - englishbw.getWidth()) / 2,
					firstButtonY, 0);
			g.drawImage(frenchbw, (getWidth() - frenchbw.getWidth()) / 2,
					firstButtonY + distance, 0);
			g.drawImage(italianbw, (getWidth() - italianbw.getWidth()) / 2,
					firstButtonY + distance * 2, 0);
			g.drawImage(spanishbw, (getWidth() - spanishbw.getWidth()) / 2,
					firstButtonY + distance * 3, 0);
			g.drawImage(german, (getWidth() - german.getWidth()) / 2,
					firstButtonY + distance * 4, 0);
			break;
		}
	}
}
