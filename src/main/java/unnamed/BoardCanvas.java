/*
 * Draws a backgammon game on a fixed 120 by 160 canvas: the loading and splash screens, the title,
 * the main menu, the board with stones, dice, doubling cube and a blinking point cursor, help
 * images, paged text boxes and option dialogs. loadGameAssets reads layout numbers from a text
 * resource, one per CR LF line, and cuts the dice and cube sprites from a shared sheet.
 * setGameState must supply the board before any board mode is painted. paint picks a screen from
 * the controller's menu flag and the move handler's mode, draws it into an offscreen image and
 * copies that to the display. The board is cached in backBuffer and rebuilt only while
 * needsBoardRedraw is set, with the cursor drawn over it each frame; the text for drawTextPage is
 * prepared by setText, which wraps, paginates and then merges pages.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import morpheme.backgammon.Backgammon;

public class BoardCanvas extends Canvas {
	
	/**
	 * Screen size assumed for every buffer, background clear and full-screen clip in this class;
	 * the device's real size is not queried.
	 */
	public static int screenWidth = 120;
	public static int screenHeight = 160;
	/**
	 * Set to make the next board paint rebuild backBuffer with drawBoard; paint clears it after
	 * the rebuild.
	 */
	public boolean needsBoardRedraw = true;
	public boolean titleLoaded =  false;
	public int bufferWidth, bufferHeight;
	public int pieceWidth, pieceHeight;
	private int blackOffsetX, blackOffsetY, whiteOffsetX, whiteOffsetY;
	public int[] pieceX;
	public int topPointY, bottomPointY, maxStackHeight;
	public int barSpacing, topBarY, bottomBarY, barStackLimit;
	public int pointRowTop, pointRowBottom, pointWidth, pointHeight;
    public int cubeFaceX, cubeFaceY, cubeX, cubeY;
    private int cubeCellHeight, cubeCellWidth, cubeCellSpacing;
    private int cubeSrcX, cubeSrcY;
    private int dieCellHeight, dieCellWidth, dieCellSpacing;
    private int dieSrcX, dieSrcY;
    public int cubeBoxWidth, cubeBoxHeight;
    public int[] dieX = new int[4];
    public int dieY;
    public int[] pointX, leftSequence, rightSequence, labelX;
	public int[] highlightX, upSequence, downSequence;
	public int youLabelX;
	public int youLabelY, oppLabelX;
	public int oppLabelY;
	public int pageIndex, menuX, menuY, menuIndent;
	private int arrowOffset, textPadding, arrowWidth, boxX, boxY;
	public int menuLineHeight, cursorOffsetY, menuWidth;
	public int arrowGap = 2, menuHeight;
	public static int boardX, boardY;
	private int boxHeight;
	
	private Font titleFont, labelFont;
	public static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Height of one text row, the font height plus 2 pixels of spacing, used by pagination and by
	 * the sizing of text boxes and dialogs.
	 */
	public static int lineHeight = textFont.getHeight() + 2;

	private Image piecesImage, boardImage, blackPieceImage, whitePieceImage;
	private Image backBuffer, maskImage, splashImage, titleImage;
	private Image currentPieceImage, offscreenImage;
	private Image[] diceFaces, cubeFaces;
    private Image cursorImage;

	private Graphics maskGraphics, backGraphics, offGraphics;
	private Graphics[] diceGraphics, cubeGraphics;
	public boolean ready = true;
	/**
	 * Held as left, top, right, bottom edges, not as width and height; resetDirtyRegion sets it to
	 * the whole screen.
	 */
	public int[] dirtyRegion = new int[4];
	public GameController game;
	public int linesPerPage;
	public Vector pages;
	public long startTime = 0;

	public int lastKeyCode = -500;
	private Backgammon app;
	private GameState state;
	private Board board;
	public int statusOffsetY = 0;
	private int dialogX, dialogY, dialogWidth;
	public String lineBreak = "\n";
	/**
	 * loadTotal equals the sum of every advanceLoading step in loadGameAssets (five steps of 10,
	 * then 10, 15, 15 and eight more of 10, giving 170), so the bar reaches full width at the last
	 * step.
	 */
	private int loadProgress, loadTotal = 170;
	public Image textBuffer = Image.createImage(screenWidth, screenHeight);
	private int boxWidth; 
	private int pressedKey;
	public boolean pieceSelected, redrawPending, turnPending, splashLoaded;
	/**
	 * blinkFrame cycles 0 to 3 as the cursor animation frame; selectedPoint is the point of a
	 * picked stack and cursorPoint the point under the cursor, both in 0 to 25.
	 */
	public int blinkFrame, selectedPoint, cursorPoint;
	
	public BoardCanvas (Backgammon midlet) {
		app = midlet;
		
		// calculate some values based on what we know
		linesPerPage = screenHeight - lineHeight - 24 - 3;
		linesPerPage /= lineHeight;
		dialogX = 2;
		dialogY = 2;
		// Leaves 2 pixels on each side plus 3 for the drop shadow: 120 - 4 - 3 = 113 pixels, the
		// same as boxWidth below.
		dialogWidth = screenWidth - dialogX * 2 - 3;
		arrowWidth = textFont.stringWidth(">>");
		arrowOffset = 3;
		textPadding = 2;
		boxX = 2;
		boxY = 2;
		boxWidth = screenWidth - boxX * 2 - 3;

		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Every screen is composed in this image and copied to the display at the end of paint, so
		// each frame appears in one copy.
		offscreenImage = Image.createImage(screenWidth, screenHeight);
		offGraphics = offscreenImage.getGraphics();
		
		// don't allow errant values for linesPerPage to screw up 
		// the pagination algorithm later on
		if(linesPerPage < 3) {
			linesPerPage = 3;
		}
		// Loaded at construction so the splash mode can show it while loadGameAssets is still
		// running.
		loadSplash();
		resetDirtyRegion();
	}

	/**
	 * Must be called before any board mode is painted; drawBoard reads state.board and drawDie
	 * reads the cached board field.
	 */
	public void setGameState(GameState gameState) {
		this.state = gameState;
		board = state.board;
	}

	/**
	 * A held key is handled as a release each time it repeats.
	 */
	public void keyRepeated(int keyCode) {
	    keyReleased(keyCode);
	  }

	public void keyPressed(int keyCode) {
		// Both fields record the raw key code for later reads by other code.
		lastKeyCode = keyCode;
		pressedKey = keyCode;
		getGameAction(keyCode);
	}

	/**
	 * Resets the clip to the whole screen first, so a clip left by earlier drawing cannot limit
	 * the white fill.
	 */
	public void clearBackground(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public void paint(Graphics g) {
		// Nothing is drawn until a controller is attached, since every branch reads its state.
		if (game == null) {
			return;
		}

		Runtime.getRuntime().freeMemory();

		try {
			// The main menu takes precedence over whatever mode the move handler is in.
			if (game.inMenu) {
				drawMainMenu(offGraphics);
			}

			else {
				// Modes not listed here draw nothing new, so the previous offscreen contents are
				// copied to the display again.
				switch (game.moveHandler.getMode()) {

				case 0: // loading
					clearBackground(offGraphics);
					offGraphics.setColor(0x000000);
					offGraphics.drawString("Loading....", 20, 10, Graphics.TOP | Graphics.LEFT);
					break;

				case 1: // splash screen with progress bar
					clearBackground(offGraphics);
					offGraphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					offGraphics.setColor(0xffffff);
					offGraphics.drawString("Loading....", 20, 10, Graphics.TOP | Graphics.LEFT);
					offGraphics.setColor(0xffffff);
					offGraphics.drawRect(5, 80, 110, 8);
					// The bar width scales 110 pixels by loadProgress / loadTotal; halfway, 110 *
					// 85 / 170 = 55 pixels. Multiplying before dividing keeps integer division
					// from rounding the fraction down to zero.
					offGraphics.fillRect(5, 80, (110 * loadProgress) / loadTotal, 8);
					break;

				case 2: // title screen
					System.gc();
					clearBackground(offGraphics);
					offGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;

				case 4: // board

					// The board mode draws nothing new unless a game is running; the offscreen
					// image then keeps its last contents.
					if (game.gameInProgress) {
						if (game.moveInProgress && cursorPoint == selectedPoint) {
							drawCursor(g, cursorPoint, 4);
							game.moveInProgress = false;
						}

						// Stones, dice, cube and labels are redrawn only when flagged; otherwise
						// the cached backBuffer is reused and only the cursor changes between
						// frames.
						if (needsBoardRedraw) {
							drawBoard(backBuffer.getGraphics());
							needsBoardRedraw = false;
						}

						markPointDirty(cursorPoint);
						offGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
						// Drawn after the board copy so the cursor sits on top of it.
						drawMovingPiece(offGraphics);
						clearDirtyRegion();
					}
					break;

				case 5: // text page over the board
					// revert repaint area
					if (needsBoardRedraw) {
						drawBoard(backBuffer.getGraphics());
						needsBoardRedraw = false;
					}
					// The whole board image is copied under the text box each frame, so the box is
					// drawn over a clean board.
					resetDirtyRegion();
					offGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					drawTextPage(offGraphics);
					clearDirtyRegion();
					break;

				case 7:

					System.gc();
					// revert repaint area
					if (needsBoardRedraw) {
						drawBoard(backBuffer.getGraphics());
						needsBoardRedraw = false;
					}
					resetDirtyRegion();
					offGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					// Shows the cursor at the handler's point and frame, with the handler's option
					// dialog over the board.
					drawCursor(offGraphics, game.moveHandler.getCursorPoint(), game.moveHandler.getCursorIndex());
					drawDialog(offGraphics, game.moveHandler.getMenuItems(), game.moveHandler.getSelection());
					clearDirtyRegion();
					break;
				
				// Modes 13 to 16 show instruction images 1 to 4, and mode 19 shows the credits
				// image.
				case 13:
					drawHelpScreen(offGraphics, 1);
					System.gc();
					break;

				case 14:
					drawHelpScreen(offGraphics, 2);
					System.gc();
					break;

				case 15:
					drawHelpScreen(offGraphics, 3);
					System.gc();
					break;

				case 16:
					drawHelpScreen(offGraphics, 4);
					System.gc();
					break;

				case 19: // credits
					drawHelpScreen(offGraphics, -1);
					System.gc();
					break;

				}
			}

			g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Loads the image from resources on every call and keeps no reference to it afterwards; an
	 * imageNumber above 0 picks an instruction page, and any other value picks the credits image.
	 */
	private void drawHelpScreen(Graphics g, int imageNumber) {
        try {
            Image image;

            if (imageNumber > 0) {
                image = Image.createImage("/instructions" + imageNumber + ".png");
            } else {
                image = Image.createImage("/credits.png");
            }

            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }
		
	/**
	 * Draws a shadow, a border and a face as round rectangles, then the title on row 0 and the
	 * items on rows 2 to 7 of menuLineHeight, with Exit on row 7. The filled circle marks
	 * game.menuIndex at row menuIndex + 1, so index 1 is the first item.
	 */
	public void drawMainMenu(Graphics g) {
		int leftX = 3;
		int menuItem = 0;
		
		g.setColor(0x000000);
		g.fillRoundRect(menuX + 5, menuY + 5, menuWidth, menuHeight, 12, 12);
		g.setColor(0x8c1414);
		g.fillRoundRect(menuX - 4, menuY - 4, menuWidth - 2, menuHeight - 2, 12, 12);
		g.setColor(0x049749);
		g.fillRoundRect(menuX, menuY, menuWidth - 10, menuHeight - 10, 12, 12);
		g.setColor(0xffffff);
		g.setFont(titleFont);
		g.drawString("-Main Menu-", menuX - 4 + menuWidth/2, menuY+(menuLineHeight*menuItem), Graphics.TOP | Graphics.HCENTER);
		g.setFont(labelFont);
		
		// draw "Continue" or "Start" menu item
		if (!game.gameInProgress) {
			g.drawString("Start", menuX + menuIndent, menuY + (menuLineHeight*2), Graphics.TOP | Graphics.LEFT);
			
			// Extra height added only when the arrow is on the last index, to jump over the empty
			// rows before Exit.
			int arrowY = 0;
			
			// draw "Load" menu item
			if (game.hasSavedGame()) {
				g.drawString("Load", menuX + menuIndent, menuY + (menuLineHeight*3), Graphics.TOP | Graphics.LEFT);
				g.drawString("Help", menuX + menuIndent, menuY + (menuLineHeight*4), Graphics.TOP | Graphics.LEFT);
				g.drawString("Credits", menuX + menuIndent, menuY + (menuLineHeight*5), Graphics.TOP | Graphics.LEFT);
				menuItem = 5;
				// With a saved game, index 5 is Exit: row 5 + 1 plus one extra row reaches row 7,
				// skipping the empty row 6.
				arrowY = menuLineHeight;
			}
			else {
				g.drawString("Help", menuX + menuIndent, menuY + (menuLineHeight*3), Graphics.TOP | Graphics.LEFT);
				g.drawString("Credits", menuX + menuIndent, menuY + (menuLineHeight*4), Graphics.TOP | Graphics.LEFT);
				menuItem = 4;
				// Without a saved game, index 4 is Exit: row 4 + 1 plus two extra rows reaches row
				// 7.
				arrowY = (menuLineHeight*2);
			}
			
			// draw the arrow icon
			if (game.menuIndex == menuItem) {
				g.fillArc(menuX + leftX, menuY + cursorOffsetY + (menuLineHeight*(game.menuIndex + 1)) + arrowY, 8, 8, 0, 360);
			}
			else g.fillArc(menuX + leftX, menuY + cursorOffsetY + (menuLineHeight*(game.menuIndex + 1)), 8, 8, 0, 360);
		}
		
		else {
			// draw "Continue" menu item
			g.drawString("Continue", menuX + menuIndent, menuY + (menuLineHeight*2), Graphics.TOP | Graphics.LEFT);
			
			// draw "New Game" menu item
			g.drawString("New Game", menuX + menuIndent, menuY + (menuLineHeight*3), Graphics.TOP | Graphics.LEFT);
			
			// draw "Help" menu item
			g.drawString("Help", menuX + menuIndent, menuY + (menuLineHeight*4), Graphics.TOP | Graphics.LEFT);
			
			// draw "Credits" menu item
			g.drawString("Credits", menuX + menuIndent, menuY + (menuLineHeight*5), Graphics.TOP | Graphics.LEFT);
			
			// draw "Save and Exit" menu item
			g.drawString("Save and Exit", menuX + menuIndent, menuY + (menuLineHeight*6), Graphics.TOP | Graphics.LEFT);
			
			// draw the arrow icon
			g.fillArc(menuX + leftX, menuY + cursorOffsetY + (menuLineHeight*(game.menuIndex + 1)), 8, 8, 0, 360);
		}
		
		// draw "Exit" menu item
		g.drawString("Exit", menuX + menuIndent, menuY + (menuLineHeight*7), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Rebuilds the whole board image: background art, stacks for points 0 to 25, four dice, the
	 * cube at the board's doublings index, then stone and pip counts for 'W' beside You and 'B'
	 * beside Opp.
	 */
	public void drawBoard(Graphics g) {
		clearBackground(g);
		g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < 26; i++) {
			drawCheckerStack (g, state.board.colorAt (i), state.board.countAt (i), i, false);
		}

		for (int i = 0; i < 4; i++) {
			drawDie (g, i);
		}

		drawCube (g, state.board.doublings);

		g.setFont(labelFont);
		g.setColor (0xffffff);
		g.drawString("You:  ", youLabelX, youLabelY + statusOffsetY, Graphics.TOP | Graphics.LEFT);
		g.drawString("Opp:  ", oppLabelX, oppLabelY + statusOffsetY, Graphics.TOP | Graphics.LEFT);
		g.setFont(labelFont);
		g.drawString (state.board.checkerCount ('W') + " stones " + state.board.pipCount ('W') + " pips", youLabelX + 25, youLabelY + statusOffsetY, Graphics.TOP|Graphics.LEFT);
		g.drawString (state.board.checkerCount ('B') + " stones " + state.board.pipCount ('B') + " pips", oppLabelX + 25, oppLabelY + statusOffsetY, Graphics.TOP|Graphics.LEFT);
		// (blinkFrame + 3) % 4 is the frame drawMovingPiece drew last, since it advances
		// blinkFrame after drawing; for a blinkFrame of 0 this gives 3.
		if(pieceSelected) {
			drawCursor(g, selectedPoint, (blinkFrame + 3)%4);
		}
	}
		
	/**
	 * Returns early when the image is already held, so repeated calls don't reload it; a failed
	 * load leaves splashLoaded false.
	 */
	public void loadSplash() {
		try {
			if (splashImage != null) {
				return;
			}
			splashImage = Image.createImage("/morpheme_splash.png");
			splashLoaded = true;
		} 
		catch(Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
	}
	
	/**
	 * Skipped only when both the image and the flag are set; a failed load leaves titleLoaded
	 * false.
	 */
	public void loadTitle() {
		try{
			if(titleImage != null && titleLoaded) {
				return;
			}
			titleImage = Image.createImage("/title.png");
			titleLoaded = true;
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
	}
	/**
	 * serviceRepaints blocks until the requested paint is done, so the progress bar updates while
	 * loading runs on the calling thread.
	 */
	private void advanceLoading(int val) {
		loadProgress += val;
		repaint();
		serviceRepaints();
	}

	/**
	 * The resource is read strictly in order: each readLine skips one section header line and each
	 * readInt takes one number from its own line, so the calls must match the file's layout
	 * exactly. Any exception, such as a missing image or a line that is not a number, stops
	 * loading at that point and leaves the later fields unset.
	 */
	public void loadGameAssets() {
		try {
			DataInputStream input = openResource("Backgammon.txt");

			piecesImage = Image.createImage("/pieces.png");
			advanceLoading(10);

			boardImage = Image.createImage("/board.png");
			advanceLoading(10);

			cursorImage = Image.createImage("/cursors.png");
			advanceLoading(10);

			readLine(input);
			bufferWidth = readInt(input);
			bufferHeight = readInt(input);
			maskImage = Image.createImage(bufferWidth, bufferHeight);
			maskGraphics = maskImage.getGraphics();
			advanceLoading(10);
			/*
			 * Create the back buffer image and its Graphics
			 */
			backBuffer = Image.createImage(screenWidth, screenHeight);

			backGraphics = backBuffer.getGraphics();
			advanceLoading(10);

			boardX = readInt(input);
			boardY = readInt(input);
			// Values this class does not use are still read, to keep the stream in step with the
			// file.
			readInt(input);
			readInt(input);
			readInt(input);
			maxStackHeight = readInt(input);
			readInt(input);
			readInt(input);
			readInt(input);
			barSpacing = readInt(input);

			// mask drawing
			readLine(input);

			maskGraphics.setColor(0xffffff);
			// Whites the mask before two black lines are drawn on it; the fill uses the screen
			// size while the mask image uses the buffer size read from the file.
			maskGraphics.fillRect(0, 0, screenWidth, screenHeight);
			readInt(input);
			readInt(input);
			readInt(input);
			readInt(input);
			readInt(input);

			readLine(input);
			int line1x = readInt(input);
			int line1y = readInt(input);
			int line2x = readInt(input);
			int line2y = readInt(input);
			int line3x = readInt(input);
			int line3y = readInt(input);
			int line4x = readInt(input);
			int line4y = readInt(input);
			maskGraphics.setColor(0x000000);
			maskGraphics.drawLine(line1x, line1y, line2x, line2y);
			maskGraphics.drawLine(line3x, line3y, line4x, line4y);

			readLine(input);
			readInt(input);
			readInt(input);
			readInt(input);
			readInt(input);
			readInt(input);

			readLine(input);
			pieceWidth = readInt(input);
			pieceHeight = readInt(input);
			whiteOffsetX = readInt(input);
			whiteOffsetY = readInt(input);
			blackOffsetX = readInt(input);
			blackOffsetY = readInt(input);

			readLine(input);
			readLine(input);

			// Each per-point table holds 26 entries, one line each, indexed by point 0 to 25 with
			// 24 and 25 as the bars.
			pieceX = new int[26];
			for (int i = 0; i < 26; i++) {
				pieceX[i] = readInt(input);
			}
			advanceLoading(10);

			readLine(input);
			topPointY = readInt(input);
			bottomPointY = readInt(input);

			readLine(input);

			dieCellWidth = readInt(input);
			dieCellHeight = readInt(input);
			dieCellSpacing = readInt(input);

			dieSrcX = readInt(input);
			dieSrcY = readInt(input);

			// Each die face is cut from the sheet by drawing the sheet shifted by the cell's
			// source corner into a cell-sized image; dieSrcY then moves down one spacing, so face
			// k comes from the start Y plus k * dieCellSpacing. Face 0 shows the value 1.
			diceFaces = new Image[6];
			diceGraphics = new Graphics[6];

			for (int i = 0; i < 6; i++) {
				diceFaces[i] = Image.createImage(dieCellWidth, dieCellHeight);
				diceGraphics[i] = diceFaces[i].getGraphics();
				diceGraphics[i].drawImage(piecesImage, -dieSrcX, -dieSrcY, Graphics.TOP | Graphics.LEFT);
				dieSrcY += dieCellSpacing;
			}
			advanceLoading(15);

			readLine(input);
			dieX[0] = readInt(input);
			dieX[1] = readInt(input);
			dieX[2] = readInt(input);
			dieX[3] = readInt(input);
			dieY = readInt(input);

			// cube setup
			readLine(input);
			cubeCellWidth = readInt(input);
			cubeCellHeight = readInt(input);
			cubeCellSpacing = readInt(input);
			cubeSrcX = readInt(input);
			cubeSrcY = readInt(input);

			// Seven cube faces are cut the same way as the dice and are picked by the board's
			// doublings count in drawCube.
			cubeFaces = new Image[7];
			cubeGraphics = new Graphics[7];

			for (int i = 0; i < 7; i++) {
				cubeFaces[i] = Image.createImage(cubeCellWidth, cubeCellHeight);
				cubeGraphics[i] = cubeFaces[i].getGraphics();
				cubeGraphics[i].drawImage(piecesImage, -cubeSrcX, -cubeSrcY, Graphics.TOP | Graphics.LEFT);
				cubeSrcY += cubeCellSpacing;
			}
			advanceLoading(15);

			readLine(input);
			cubeFaceX = readInt(input);
			cubeFaceY = readInt(input);

			readLine(input);
			topBarY = readInt(input);
			bottomBarY = readInt(input);

			readLine(input);
			barStackLimit = readInt(input);

			// point drawing
			readLine(input);
			pointWidth = readInt(input);
			pointHeight = readInt(input);

			readLine(input);
			pointX = new int[26];

			for (int i = 0; i < 26; i++) {
				pointX[i] = readInt(input);

			}
			pointRowTop = readInt(input);
			pointRowBottom = readInt(input);
			advanceLoading(10);

			// the point the left key goes to from each point
			readLine(input);
			leftSequence = new int[26];

			for (int i = 0; i < 26; i++) {
				leftSequence[i] = readInt(input);

			}
			advanceLoading(10);

			// the point the right key goes to from each point
			readLine(input);
			rightSequence = new int[26];

			for (int i = 0; i < 26; i++) {
				rightSequence[i] = readInt(input);

			}
			advanceLoading(10);

			// Label Offsets
			readLine(input);
			labelX = new int[26];

			for (int i = 0; i < 26; i++) {
				labelX[i] = readInt(input);

			}
			advanceLoading(10);

			// Low Contrast Highlighting X
			readLine(input);
			highlightX = new int[26];

			for (int i = 0; i < 26; i++) {
				highlightX[i] = readInt(input);

			}
			advanceLoading(10);

			// the point the up key goes to from each point
			readLine(input);
			upSequence = new int[26];

			for (int i = 0; i < 26; i++) {
				upSequence[i] = readInt(input);

			}
			advanceLoading(10);

			// the point the down key goes to from each point
			readLine(input);
			downSequence = new int[26];

			for (int i = 0; i < 26; i++) {
				downSequence[i] = readInt(input);

			}
			advanceLoading(10);

			readLine(input);
			cubeX = readInt(input);
			cubeY = readInt(input);
			cubeBoxWidth = readInt(input);
			cubeBoxHeight = readInt(input);
			
			readLine(input);
			menuX = readInt(input);
			menuY = readInt(input);
			menuIndent = readInt(input);
			menuLineHeight = readInt(input);
			cursorOffsetY = readInt(input);
			menuWidth = readInt(input);
			menuHeight = readInt(input);
			
			readLine(input);
			youLabelX = readInt(input);
			youLabelY = readInt(input);
			oppLabelX = readInt(input);
			oppLabelY = readInt(input);

			advanceLoading(10);
			input.close();
			input = null;
			System.gc();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Clips to one stone's rectangle and draws the whole sheet shifted by the colour's offset, so
	 * only that stone shows; the caller's clip is restored afterwards. Colours other than 'W' and
	 * 'B' draw nothing.
	 */
	public void drawPiece(Graphics g, char color, int xPos, int yPos) {
		int lastClipX = g.getClipX();
		int lastClipY = g.getClipY();
		int lastClipW = g.getClipWidth();
		int lastClipH = g.getClipHeight();

		g.setClip(xPos, yPos, pieceWidth, pieceHeight);
		if (color == 'W') {
			g.drawImage(piecesImage, xPos - whiteOffsetX, yPos - whiteOffsetY, Graphics.TOP | Graphics.LEFT);
		} else if (color == 'B') {
			g.drawImage(piecesImage, xPos - blackOffsetX, yPos - blackOffsetY, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setClip(lastClipX, lastClipY, lastClipW, lastClipH);
	}

	/**
	 * Points 0 to 11 stack downward from topPointY, points 12 to 23 upward from bottomPointY, bar
	 * 24 downward from topBarY and bar 25 upward from bottomBarY; the bars use barStackLimit
	 * instead of maxStackHeight. With bMarkDirty the drawing is clipped to the inner area of the
	 * point and the clip is restored after.
	 */
	public void drawCheckerStack(Graphics g, char color, int count, int point, boolean bMarkDirty) {

		// Empty points and indices outside 0 to 25 draw nothing, and neither does a colour other
		// than 'W' or 'B'.
		if (count==0 || point>25 || point < 0) return;

        if (color=='W') {
            currentPieceImage = whitePieceImage;
        } else if (color == 'B') {
        	currentPieceImage = blackPieceImage;
        } else return;

		int lastClipX = g.getClipX();
		int lastClipY = g.getClipY();
		int lastClipW = g.getClipWidth();
		int lastClipH = g.getClipHeight();

		int xPos = pieceX[point];
		int yPos = 0;
		int maxPieceY = maxStackHeight - 1;
		int dir = 1;

		if (point < 12) {
			if (bMarkDirty) {		
				g.setClip(pointX[point] + 1, pointRowTop + 1, pointWidth - 2, pointHeight - 2);
			}
			yPos = topPointY;
		} else if (point < 24) {
			if (bMarkDirty) {
				g.setClip(pointX[point] + 1, pointRowBottom - pointHeight + 1, pointWidth - 2, pointHeight - 2);
			}
			
			yPos = bottomPointY;
			dir = -1;
		} else if (point == 24) {
			if (bMarkDirty) {
				g.setClip(pointX[point] + 1, topBarY + 1, pointWidth - 2, pointHeight - 2);
			}
			yPos = topBarY;
			maxPieceY = barStackLimit - 1;
		} else if (point == 25) {
			if (bMarkDirty) {
				g.setClip(pointX[point] + 1, pointRowBottom - pointHeight + 1, pointWidth - 2, pointHeight - 2);
			}
			yPos = bottomBarY;
			maxPieceY = barStackLimit - 1;
			dir = -1;
		}
		
					// Calculate gap between pieces
						int gap = maxPieceY - pieceHeight;
						int pieceYSpacing = 0;
						int count2;

						if (count > 1) {
							gap /= (count - 1);
						}
						if (gap > pieceHeight) {
							gap = pieceHeight;
						}
						pieceYSpacing = gap;
						pieceYSpacing *= dir;
						
						for (count2 = 0; count2 < count; count2++) {
							drawPiece(g, color, xPos, yPos);
							yPos += pieceYSpacing;
						}

		if (bMarkDirty) {
			g.setClip(lastClipX, lastClipY, lastClipW, lastClipH);
		}
	}
	
	/**
	 * dieAt gives the die's value, and a negative value means that slot has no die; values 1 to 6
	 * map to faces 0 to 5.
	 */
	public void drawDie (Graphics g, int dieIdx) {
		int i = board.dieAt (dieIdx);
		if (i < 0) return;
		g.drawImage (diceFaces[i - 1], dieX[dieIdx], dieY, Graphics.TOP | Graphics.LEFT);
	}

	public void drawCube (Graphics g, int faceIndex) {
		// draws the doubling cube face for the given index
		// from the pre-cut sprite images
		g.drawImage (cubeFaces[faceIndex], cubeFaceX, cubeFaceY, Graphics.TOP | Graphics.LEFT);
	}

	/*
	 * just to denote the point when selecting a stack
	 */
	public void drawCursor(Graphics g, int pointNum, int frame) {
		// Frames sit side by side in the cursor sheet, each pointWidth wide, so frame 2 shifts the
		// sheet left by 2 * pointWidth inside a point-sized clip. Frames 0 to 3 are the blink
		// cycle and 4 is the fixed selected look; the clip is then reset to the full screen, not
		// to the caller's clip.
		if (pointNum > 25 || pointNum < 0 || frame > 5) {
			return;
		}
		
		int x = pointX[pointNum];
		int rowTop = pointRowTop;
		int flags = Graphics.TOP | Graphics.LEFT;
		
		// Points 12 to 23 and bar 25 use the bottom row's rectangle; all other points use the top
		// row's.
		if (pointNum > 11 && pointNum < 24 || pointNum == 25) {
			rowTop = pointRowBottom - pointHeight;
		}
		
		g.setClip(x, rowTop, pointWidth, pointHeight);

		g.drawImage(cursorImage, x - (frame * pointWidth), rowTop, flags);

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Each call advances the blink cycle 0-3 unless the selected point is under the cursor, in
	 * which case the fixed frame 4 is drawn. turnPending is handled once at the start of a turn. A
	 * disabled current player has the cursor moved to 0 unless it is on bar 24. Otherwise, if the
	 * cursor is not on a 'W' stack, it moves to the next entry in upSequence.
	 */
	public void drawMovingPiece (Graphics g) {
		// When it is neither ready nor the player's turn, only a selected point under the cursor
		// is drawn, using the fixed frame.
		if (ready || game.playerTurn) {
			if (!pieceSelected || cursorPoint != selectedPoint) {
				if (turnPending) {
					if (!game.players.currentPlayer().enabled) {
						if (cursorPoint != 24) cursorPoint = 0;
					} else if (state.board.colorAt (cursorPoint) != 'W') {
						game.findNextPoint (upSequence, 'W', cursorPoint);
					}
					turnPending = false;
				}
				drawCursor(g, cursorPoint, blinkFrame);
				// Wraps 3 back to 0, so four board paints make one blink cycle.
				blinkFrame = (blinkFrame + 1) % 4;
			} else if (cursorPoint == selectedPoint) {
				drawCursor (g, cursorPoint, 4);
			}
		} else {
			if (cursorPoint == selectedPoint) {
				drawCursor (g, cursorPoint, 4);
			}
		}
	}

	/*
	 * methods for dirty rectangle calculation
	 */

	public int[] pointBounds(int point) {
		// Returns the left, top, right and bottom of the point's row rectangle; points below 12
		// and bar 24 use the top row, and the rest use the bottom row.
		int[] bounds = new int[4];

		if ((point < 12 || point == 24)) {
			bounds[0] = pointX[point];
			bounds[1] = pointRowTop;
			bounds[2] = pointX[point] + pointWidth;
			bounds[3] = pointRowTop + pointHeight;
		} else if (point > 11 || point == 25) {
			bounds[0] = pointX[point];
			bounds[1] = pointRowBottom - pointHeight;
			bounds[2] = pointX[point] + pointWidth;
			bounds[3] = pointRowBottom;
		}

		return bounds;
	}

	/**
	 * Called after each frame; it sets the whole screen, the same as resetDirtyRegion.
	 */
	public void clearDirtyRegion() {
		resetDirtyRegion();
	}

	public void resetDirtyRegion() {
		dirtyRegion[0] = 0;
		dirtyRegion[1] = 0;
		dirtyRegion[2] = screenWidth;
		dirtyRegion[3] = screenHeight;
	}

	/**
	 * An all-zero region adopts the given array itself, not a copy; otherwise the region grows to
	 * the union, taking the smaller left and top and the larger right and bottom. Synchronized so
	 * that the four updates are not interleaved with another caller's.
	 */
	public synchronized void expandDirtyRegion(int[] bounds) {
		if (dirtyRegion[0] == 0 && dirtyRegion[1] == 0 && dirtyRegion[2] == 0
				&& dirtyRegion[3] == 0) {
			dirtyRegion = bounds;
		} else {
			dirtyRegion[0] = dirtyRegion[0] < bounds[0] ? dirtyRegion[0]
					: bounds[0];
			dirtyRegion[1] = dirtyRegion[1] < bounds[1] ? dirtyRegion[1]
					: bounds[1];
			dirtyRegion[2] = dirtyRegion[2] > bounds[2] ? dirtyRegion[2]
					: bounds[2];
			dirtyRegion[3] = dirtyRegion[3] > bounds[3] ? dirtyRegion[3]
					: bounds[3];
		}
	}

	
	/**
	 * Grows the dirty region to cover the given point's row rectangle.
	 */
	public void markPointDirty(int point) {
		expandDirtyRegion(pointBounds(point));
	}

	/**
	 * The leading slash makes the name absolute from the root of the classpath.
	 */
	public DataInputStream openResource(String resourceName) {
		return new DataInputStream(getClass().getResourceAsStream("/" + resourceName));
	}

	/**
	 * Collects bytes until a carriage return (13), then drops one more byte, the line feed of a CR
	 * LF ending. At end of stream the read fails, the error is printed and the bytes read so far
	 * are returned.
	 */
	public byte[] readLine(DataInputStream in) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte b;
			while ((b = in.readByte()) != 13) {
				buf.write(b);
			}

			in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toByteArray();
	}

	public String readString(DataInputStream in) {
		return new String(readLine(in));
	}

	/**
	 * A line that is not a plain decimal number throws NumberFormatException to the caller.
	 */
	public int readInt(DataInputStream in) {
		return Integer.parseInt(readString(in));
	}


	public boolean hasPreviousPage() {
        return pageIndex > 0;
    }

    /**
     * Has no bounds check; callers must test hasNextPage first, since drawTextPage reads the page
     * at pageIndex.
     */
    public void nextPage() {
        pageIndex++;
    }

    public boolean hasNextPage() {
        return (pageIndex < pages.size() - 1);
    }

    public void previousPage() {
        pageIndex--;
    }
    
	/**
	 * Runs wrap, paginate and balance in that order and starts again at the first page; boxWidth
	 * is the same width that drawTextPage draws.
	 */
	public void setText (String s) {
		pageIndex = 0;
		pages = balancePages (paginate (wrapText (s, boxWidth)));
	}

	/**
	 * Wraps a chunk of text. This method takes a string and returns a Vector
	 * containing the lines of text.
	 */
	public Vector wrapText(String text, int width) {
		// Because of this reset, any wrap call, including the one in drawDialog, sends the text
		// box back to its first page.
		pageIndex = 0;
		int nextSpace = 0, spcWidth;
		String tok = "", wrappedTextLine = "";
		// The added space makes the last word end with a separator, so it is taken as a token.
		text = text + " ";
		Vector lines = new Vector();
		while (nextSpace != -1) {
			nextSpace = text.indexOf(" ");
			if (nextSpace != -1) {
				tok = text.substring(0, nextSpace);
				text = text.substring(nextSpace + 1, text.length());
				// A lineBreak token counts only when it stands alone between spaces; it closes the
				// current line even when that line is empty, so "a \n b" gives the lines "a " and
				// "b ".
				if (tok.equals(lineBreak)) {
					// line break
					lines.addElement(wrappedTextLine);
					wrappedTextLine = "";
					continue;
				} 

				// The measure covers the current line plus the token and a space, and must stay 20
				// pixels under width. A token that doesn't fit starts a new line, so a first token
				// wider than the limit goes on its own line with an empty line before it.
				spcWidth = textFont.stringWidth(tok + " " + wrappedTextLine);
				if (spcWidth < width - 20) {
					wrappedTextLine = wrappedTextLine + tok + " ";
				} else {
					lines.addElement(wrappedTextLine);
					wrappedTextLine = tok + " ";
				}
			}
		}

		// add the last line, if not empty
		if (!wrappedTextLine.trim().equals("")) {
			lines.addElement(wrappedTextLine);
		}
		return lines;
	}

	/**
	 * Breaks the wrapped text into pages that are each long enough to fit on
	 * the screen.
	 */
	public Vector paginate(Vector wrappedText) {
		Vector pages = new Vector();
		Vector currentPage = new Vector();
		for (int i = 0; i < wrappedText.size(); i++) {
			String currentLine = (String) wrappedText.elementAt(i);

			// A line with lineBreak inside one of its tokens is not kept; it only closes the
			// current page if that page has lines.
			if (currentLine.indexOf(lineBreak) != -1) {
				if (currentPage.size() > 0) {
					pages.addElement(currentPage);
					currentPage = new Vector();
				}
			} else {
				// Pages hold at most linesPerPage lines, so with 8 lines per page, 20 lines become
				// pages of 8, 8 and 4.
				if (currentPage.size() >= linesPerPage) {
					pages.addElement(currentPage);
					currentPage = new Vector();
				}
				currentPage.addElement(currentLine);
			}
		}

		if (currentPage.size() > 0) {
			pages.addElement(currentPage);
		}
		return pages;
	}

	/*
	 * This method balances pages that were broken up by paginate(). It works
	 * in the following fashion:
	 * 1. grab the next page of text
	 * 2. can it fit into the current buffer page?
	 * 3. append the lines, separated from earlier ones by a line break
	 * 4. otherwise store the buffer in the result and start a new one
	 * 5. append the last buffer to the result
	 */
	public Vector balancePages(Vector paginated) {
		Vector page;
		int lines = 0, maxLines = linesPerPage, j = 0;
		Vector buffer = new Vector();
		Vector result = new Vector();
		for (int i = 0; i < paginated.size(); i++) {
			page = (Vector) paginated.elementAt(i);

			// can it fit?
			int nLineCount = page.size();
			// Consecutive pages are merged while their line counts and the lineBreak entry between
			// them fit. For example, with 7 lines per page, pages of 3 and 2 become 3 + 1 + 2 = 6
			// entries.
			if (lines + nLineCount + ((lines > 0) ? 1 : 0) <= maxLines) {
				if (lines > 0) {
					buffer.addElement(lineBreak);
					lines++;
				}

				for (j = 0; j < page.size(); j++) {
					buffer.addElement(page.elementAt(j));
				}

				lines += nLineCount;
			} else {
				// add what we have so far
				result.addElement(buffer);
				buffer = new Vector();

				for (j = 0; j < page.size(); j++) {
					buffer.addElement(page.elementAt(j));
				}
				lines = page.size();
			}
		}

		// For empty input the result still holds one empty page, so after setText pages always has
		// at least one entry.
		result.addElement(buffer);
		return result;
	}

	/**
	 * Draws the page at pageIndex centred in a rounded box sized to its line count: with 4 lines
	 * and a lineHeight of 14 the height is 56 + 6 + 4 + 4 = 70. A down arrow appears when a later
	 * page exists and "<OK>" otherwise, an up arrow when an earlier page exists, and an "n/m"
	 * counter when there are several pages.
	 */
	public void drawTextPage(Graphics g) {
		if (pages == null) {
			return;
		}

		int arrowSize = 3;
		int thickness = 2;
		int boxCenterX = boxX + (boxWidth >> 1);
		int topArrowY = boxY + thickness;

		Vector currentPage = ((Vector) pages.elementAt(pageIndex));
		g.setColor(0xffffff);
		g.setFont(textFont);

		boxHeight = (lineHeight * currentPage.size()) + (arrowOffset << 1) + (thickness << 1) + (textPadding << 1);
		int bottomArrowY = boxY + boxHeight - thickness;
		// Copies textBuffer into the box area, clipped to it, then restores the full-screen clip
		// for drawing the box.
		g.setClip(boxX+2, boxY+2, boxWidth+3, boxHeight+3);
		g.drawImage(textBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0x000000);
		g.fillRoundRect(boxX+5, boxY+5, boxWidth+5, boxHeight+5, 12, 12);
		g.setColor(0x8c1414);
		g.fillRoundRect(boxX - 2, boxY-2, boxWidth+6, boxHeight+6, 12, 12);
		g.setColor(0x049749);
		g.fillRoundRect(boxX, boxY, boxWidth, boxHeight+1, 12, 12);
		g.setColor(0x000000);
		g.drawRoundRect(boxX, boxY, boxWidth, boxHeight+1, 12, 12);
		g.setColor(0xffffff);

		if (hasNextPage()) {
			g.drawLine(boxCenterX, bottomArrowY, boxCenterX - arrowSize,
					bottomArrowY - arrowSize);
			g.drawLine(boxCenterX, bottomArrowY, boxCenterX + arrowSize,
					bottomArrowY - arrowSize);
		} else {
				g.drawString("<OK>", boxCenterX, boxY + boxHeight, Graphics.BOTTOM
						| Graphics.HCENTER);
		}
		if (pages.size() > 1) {
			g.drawString(""+(pageIndex+1)+"/"+pages.size(), boxX + boxWidth - 3, boxY + boxHeight, Graphics.BOTTOM
					| Graphics.RIGHT);
		}

		if (hasPreviousPage()) {
			g.drawLine(boxCenterX, topArrowY, boxCenterX - arrowSize,
					topArrowY + arrowSize);
			g.drawLine(boxCenterX, topArrowY, boxCenterX + arrowSize,
					topArrowY + arrowSize);
		}

		for (int i = 0; i < currentPage.size(); i++) {
			g.drawString((String) currentPage.elementAt(i), boxCenterX, boxY + textPadding + (thickness << 1)
					+ (lineHeight * i), Graphics.TOP | Graphics.HCENTER);
		}		
	}

	/**
	 * items[0] is the title, wrapped to dialogWidth and drawn in bold, and items from 1 onward are
	 * the options; option is zero-based, so the arrow goes beside items[option + 1].
	 */
	public void drawDialog(Graphics g, String items[], byte option) {
		g.setFont(textFont);
		// compute layout
		Vector titleLines = wrapText(items[0], dialogWidth);
		// One row for each title line and each option: a 2-line title with 3 options (items.length
		// 4) gives 5 rows.
		int boxHeight = (lineHeight * (items.length + titleLines.size() - 1));
		g.setClip(dialogX,dialogY,dialogWidth,boxHeight+1);
		g.drawImage(textBuffer,0,0,Graphics.LEFT|Graphics.TOP);
		g.setClip(0,0,screenWidth,screenHeight);
		// draw dialog box
		g.setColor(0x000000);
		g.fillRoundRect(dialogX+5, dialogY+5, dialogWidth+5, boxHeight+5, 12, 12);
		g.setColor(0x8c1414);
		g.fillRoundRect(dialogX-2, dialogY-2, dialogWidth+6, boxHeight+6, 12, 12);
		g.setColor(0x049749);
		g.fillRoundRect(dialogX, dialogY, dialogWidth, boxHeight+1, 12, 12);
		g.setColor(0x000000);
		g.drawRoundRect(dialogX, dialogY, dialogWidth, boxHeight+1, 12, 12);
		//center text, increment y position
		int xPos = dialogX + (dialogWidth >> 1);
		g.setColor(0xffffff);
		
		// draw the title in bold to separate from questions and menu items
		g.setFont(titleFont);
		
		for (int i = 0; i < titleLines.size(); i++) {
			g.drawString((String) titleLines.elementAt(i), xPos, dialogY + textPadding
					+ (lineHeight * i), Graphics.TOP | Graphics.HCENTER);
		}
		
		// go back to plain text
		g.setFont(textFont);

		// Set so that option i lands on row titleLines + i - 1, just under the title: with a
		// 2-line title, option 1 is on row 2.
		int yPos = dialogY + textPadding + (lineHeight * (titleLines.size() - 1));
		// draw menu items

		for (int i = 1; i < items.length; i++) {
			g.drawString(items[i], xPos, yPos + (lineHeight * i), Graphics.TOP | Graphics.HCENTER);
			if (option + 1 == i) {
				g.drawString(">>", dialogX + arrowOffset, yPos + (lineHeight * i),
						Graphics.LEFT | Graphics.TOP);
			}
		}
		
	}
	
}
