/*
 * Drives the MIDlet through Phone's headless emulator, pressing keys and waiting for the
 * controller's loop to reach a screen mode, message or menu before checking the board, the cube
 * and the turn. Each test starts a fresh emulator at the main menu. Tests that need a known
 * position reach the turn menu with youStart, roll from it, and then set dice or points directly
 * on the board, so play goes on from that hand-made position. Modes are MoveHandler's numbers: 4
 * board, 5 message, 7 option menu, 13-16 help, 19 credits, 20 main menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the game, each played with the handset's keys in the running MIDlet.
 */
class JobsTest
{
	@BeforeEach
	void startPhone()
	{
		// start stops any game left running by the test before, then opens an emulator with
		// in-memory record stores, so no saved game carries over between tests.
		start();
	}

	@Test
	void startShowsMainMenuWhoseMarkerWraps()
	{
		// The marker opens on 1, and UP from there lands on 4, so it wraps within entries 1 to 4.
		assertEquals(1, game.menuIndex);
		press(UP);
		await(() -> game.menuIndex == 4);
		press(DOWN);
		await(() -> game.menuIndex == 1);
	}

	@Test
	void startingAGameSaysWhoBegins()
	{
		press(SELECT);
		// Who begins is not fixed here, so the expected text is read from the turn order; the
		// enabled player is the human one, as RulesTest.newState adds it.
		String first = game.players.currentPlayer().enabled ? "You start" : "Opponent starts";
		awaitMessage(first);
		assertTrue(game.gameInProgress);
		press(SELECT);
		// After the start message, the player gets the turn menu, while the opponent plays at once
		// and reports its turn's end.
		if (first.equals("You start"))
			awaitMenu("Your turn");
		else
			awaitMessage("Opponent's Turn ends");
	}

	@Test
	void turnMenuOffersRollAndDoubleAndWraps()
	{
		youStart();
		// items[0] is the title, so the two choices sit at 1 and 2, and selection 0 is the first
		// of them.
		assertEquals("Roll dice", game.moveHandler.getMenuItems()[1]);
		assertEquals("Offer double", game.moveHandler.getMenuItems()[2]);
		assertEquals(0, game.moveHandler.getSelection());
		press(DOWN);
		// With two choices, selectNext takes (0 + 1) % 2 = 1 and then (1 + 1) % 2 = 0;
		// selectPrevious from 0 takes (0 + 3 - 2) % 2 = 1.
		await(() -> game.moveHandler.getSelection() == 1);
		press(DOWN);
		await(() -> game.moveHandler.getSelection() == 0);
		press(UP);
		await(() -> game.moveHandler.getSelection() == 1);
	}

	@Test
	void cursorWalksStacksAndSelectPlaysTheChosenTarget()
	{
		youStart();
		roll(5, 3);
		assertEquals(23, view.cursorPoint);
		press(RIGHT);
		await(() -> view.cursorPoint == 7);
		press(LEFT);
		await(() -> view.cursorPoint == 23);
		playTwelveToFour();
		// Point 12 held five White checkers at the start, so one has left it, and 12 to 4 cuts
		// White's count by 8: 167 - 8 = 159.
		assertEquals(4, game.board.countAt(12));
		assertEquals('W', game.board.colorAt(4));
		assertEquals(159, game.board.pipCount('W'));
		assertTrue(game.board.noDiceLeft());
	}

	@Test
	void movesThatCannotBePlayedAreExplained()
	{
		youStart();
		roll(5, 3);
		game.board.setPoint(20, 'B', 2); // 23 can reach neither 20 nor 18
		// The cursor's start, 23, has no target with 5-3, so a message shows and nothing stays
		// selected.
		press(SELECT);
		awaitMessage("No moves possible for this stone");
		assertFalse(view.pieceSelected);
		press(SELECT);
		// No menu was waiting, so closing the message returns to the board, mode 4.
		await(() -> game.moveHandler.getMode() == 4);

		// Two on the bar: the second step of 25-23-17 is not from the bar
		game.board.setPoint(25, 'W', 2);
		// White's bar, 25, counts as position 24 in Rules, so 25 to 23 spends the 1 and 23 to 17
		// the 6; the second step leaves a checker on the bar, so the whole path is refused and
		// both counts stay as they were.
		game.board.setDice(6, 1);
		press(LEFT);
		await(() -> view.cursorPoint == 25);
		press(SELECT, LEFT);
		await(() -> view.cursorPoint == 17);
		press(SELECT);
		awaitMessage("Invalid move!");
		assertEquals(2, game.board.countAt(25));
		assertEquals(0, game.board.countAt(17));
		press(SELECT);
		await(() -> game.moveHandler.getMode() == 4);

		game.board.setDice(6, 6); // 18 is Black's
		press(SELECT, SELECT); // the first drops the selection kept after the invalid move
		// With every die a 6, entering from 25 (position 24) lands on 18, which Black holds, so no
		// die can be played.
		awaitMessage("No moves possible");
	}

	@Test
	void aLongMessageShowsItsDownArrowAtTheFootOfItsBox()
	{
		String text = "";
		for (int i = 0; i < 40; i++)
			text += "word" + i + " ";
		view.setText(text);
		assertTrue(view.hasNextPage());
		// The first page is drawn into an off-screen image of the screen's size so one pixel can
		// be read back.
		Image screen = Image.createImage(BoardCanvas.screenWidth, BoardCanvas.screenHeight);
		view.drawTextPage(screen.getGraphics());
		// The box is 14 px taller than its lines, and the arrow's tip is 2 px above its foot
		int lines = ((Vector) view.pages.elementAt(0)).size();
		int[] tip = new int[1];
		// The column is the box's centre, 2 px margin plus (screenWidth - 7) / 2; the row is 2 px
		// margin plus the lines' height plus 14 minus 2, so with lineHeight 10 and 5 lines it
		// would be 2 + 50 + 12 = 64.
		screen.getRGB(tip, 0, 1, 2 + (BoardCanvas.screenWidth - 7) / 2,
			2 + BoardCanvas.lineHeight * lines + 14 - 2, 1, 1);
		// The mask drops the alpha byte, so only the colour is compared with white.
		assertEquals(0xffffff, tip[0] & 0xffffff);
	}

	@Test
	void hitSendsBlotToBarAndTheBarEntersFirst()
	{
		youStart();
		roll(5, 3);
		// A lone Black checker on 9 is three pips from 12, so the 3 hits it and it goes to Black's
		// bar, 24.
		game.board.setPoint(9, 'B', 1);
		press(LEFT);
		await(() -> view.cursorPoint == 12);
		press(SELECT, LEFT);
		await(() -> view.cursorPoint == 9);
		press(SELECT);
		await(() -> game.board.countAt(24) == 1);
		assertEquals('W', game.board.colorAt(9));

		// A White checker on 25 must enter before any other step; 25 counts as 24, so 21 is
		// reached with the 3.
		game.board.setPoint(25, 'W', 1);
		game.board.setDice(5, 3);
		press(RIGHT);
		await(() -> view.cursorPoint == 25);
		press(SELECT, RIGHT);
		await(() -> view.cursorPoint == 21);
		press(SELECT);
		await(() -> game.board.countAt(25) == 0);
		assertEquals('W', game.board.colorAt(21));
	}

	@Test
	void bearingOffAsksFirst()
	{
		youStart();
		roll(5, 2);
		RulesTest.emptyBoard(game.board);
		// White on 1 and 4 with Black on 20 keeps the board two-coloured; White bears off to
		// position -1, so 4 needs exactly the 5 and 1 exactly the 2.
		game.board.setPoint(1, 'W', 2);
		game.board.setPoint(4, 'W', 1);
		game.board.setPoint(20, 'B', 2);
		press(LEFT);
		await(() -> view.cursorPoint == 1);
		press(LEFT);
		await(() -> view.cursorPoint == 4);
		press(SELECT);
		awaitMenu("Bear Off?");
		press(SELECT);
		await(() -> game.board.countAt(4) == 0 && game.moveHandler.getMode() == 4);
		// Two checkers remain on 1, and the cursor moves on to that stack.
		assertEquals(2, game.board.checkerCount('W'));
		await(() -> view.cursorPoint == 1);

		press(SELECT);
		awaitMenu("Bear Off?");
		// DOWN picks the second choice, so the checker stays on 1 and the selection is dropped.
		press(DOWN, SELECT);
		await(() -> game.moveHandler.getMode() == 4 && !view.pieceSelected);
		assertEquals(2, game.board.countAt(1));
	}

	@Test
	void opponentPlaysItsDiceThenTheTurnComesBack()
	{
		youStart();
		roll(5, 3);
		playTwelveToFour();
		press(SELECT);
		awaitMessage("Opponent's Turn ends");
		// Black starts at 167 pips, so any step it played lowers the count.
		assertTrue(game.board.pipCount('B') < 167);
		press(SELECT);
		awaitMenu("Your turn");
	}

	@Test
	void offeredDoubleIsTaken()
	{
		youStart();
		// DOWN then SELECT offers the cube; both counts are 167, and 167 * 4 <= 167 * 5, so
		// acceptsDouble takes it.
		press(DOWN, SELECT);
		awaitMessage("You offered a cube value of 2. Your opponent accepts.");
		assertEquals('B', game.board.cubeOwner);
		press(SELECT);
		awaitMenu("Your turn");
		assertEquals(2, game.moveHandler.getMenuItems().length); // no double while Black owns it
	}

	@Test
	void refusedDoubleWinsAndOffersNewGameAfterTheMessage()
	{
		youStart();
		game.board.setPoint(12, ' ', 0);
		// Ten White checkers on 5 in place of five there and five on 12 bring White to 132 pips;
		// 167 * 4 = 668 exceeds 132 * 5 = 660, so the opponent refuses and the player wins.
		game.board.setPoint(5, 'W', 10);
		press(DOWN, SELECT);
		awaitMessage("You have won");
		press(SELECT);
		awaitMenu("Start new game?");
		press(SELECT);
		// Either player may begin the new game, so either start message is accepted.
		await(() -> game.moveHandler.getMode() == 5 && game.moveHandler.getMessage().endsWith("start")
			|| game.moveHandler.getMessage().equals("Opponent starts"));
		// The new game sets the cube back to 1.
		assertEquals(1, game.board.cubeValue);
	}

	/** Leaves White far behind in the race and ends the turn: the opponent offers the cube. */
	private void toOpponentsDoubleOffer()
	{
		youStart();
		roll(5, 3);
		// Seven White checkers on 23 in place of five on 5 give White 257 pips, 249 after 12 to 4;
		// Black's 167 * 10 = 1670 is at most 249 * 9 = 2241, so wantsToDouble holds.
		game.board.setPoint(5, ' ', 0);
		game.board.setPoint(23, 'W', 7);
		playTwelveToFour();
		press(SELECT);
		awaitMenu("Opponent offers a double of 2");
	}

	@Test
	void opponentsDoubleTakenGivesYouTheCube()
	{
		toOpponentsDoubleOffer();
		press(SELECT);
		awaitMessage("Double accepted");
		assertEquals(2, game.board.cubeValue);
		// Taking the cube doubles it to 2 and hands it to White.
		assertEquals('W', game.board.cubeOwner);
	}

	@Test
	void opponentsDoubleRefusedLosesTheGame()
	{
		toOpponentsDoubleOffer();
		press(DOWN, SELECT);
		awaitMessage("You have lost");
		press(SELECT);
		awaitMenu("Start new game?");
	}

	@Test
	void diceATurnCouldNotUseAreSpentWhenItEnds()
	{
		youStart();
		roll(5, 3);
		playTwelveToFour();
		press(SELECT);
		awaitMessage("Opponent's Turn ends");
		RulesTest.emptyBoard(game.board); // White on the bar, Black's home closed
		game.board.setPoint(25, 'W', 15);
		// Black holds 17 to 23, so every entry from 25 (position 24 less a die, 18 to 23) is
		// closed.
		for (int i = 17; i < 24; i++)
			game.board.setPoint(i, 'B', 2);
		game.board.setDice(6, 6); // left over by the opponent, and of no use to White
		press(SELECT);
		awaitMenu("Your turn");
		press(DOWN);
		// Selection 1 can be reached, so the turn menu offers the double beside the roll.
		await(() -> game.moveHandler.getMode() == 7 && game.moveHandler.getSelection() == 1);

		press(UP, SELECT);
		awaitMessage("No moves possible");
		// Closing the message passes the turn, and the opponent's turn opens with its cube offer.
		press(SELECT);
		awaitMenu("Opponent offers a double of 2");
		press(DOWN, SELECT);
		awaitMessage("You have lost");
	}

	@Test
	void lastCheckerOffWinsAndNoGoesToTheMainMenu()
	{
		youStart();
		roll(2, 1);
		RulesTest.emptyBoard(game.board);
		// From 0 the distance to -1 is 1, so the 1 bears off White's last checker.
		game.board.setPoint(0, 'W', 1);
		game.board.setPoint(20, 'B', 2);
		press(LEFT);
		await(() -> view.cursorPoint == 0);
		press(SELECT);
		awaitMenu("Bear Off?");
		press(SELECT);
		awaitMessage("You have won");
		press(SELECT);
		awaitMenu("Start new game?");
		// The second choice declines, which leaves the game and returns to the main menu.
		press(DOWN, SELECT);
		await(() -> game.inMenu && game.moveHandler.getMode() == 20);
		assertFalse(game.gameInProgress);
	}

	@Test
	void inGameMenuContinuesOrAsksBeforeANewGame()
	{
		youStart();
		roll(5, 3);
		press(MENU);
		await(() -> game.inMenu);
		press(UP);
		// The in-game menu's marker wraps upward to 6.
		await(() -> game.menuIndex == 6);
		press(DOWN, SELECT);
		await(() -> !game.inMenu && game.moveHandler.getMode() == 4);
		press(MENU, DOWN, SELECT);
		awaitMenu("Start new game?");
		press(DOWN, SELECT);
		await(() -> game.moveHandler.getMode() == 4);
		assertTrue(game.gameInProgress);
		// Declining the new game keeps the dice already rolled, so the 5 is still first.
		assertEquals(5, game.board.dieAt(0));
	}

	@Test
	void helpPagesAndCreditsReturnToTheMenu()
	{
		press(DOWN, SELECT);
		await(() -> game.moveHandler.getMode() == 13);
		// Each SELECT turns one help page, from 13 to 16; the next one returns to the main menu.
		press(SELECT, SELECT, SELECT);
		await(() -> game.moveHandler.getMode() == 16);
		press(SELECT);
		await(() -> game.inMenu && game.moveHandler.getMode() == 20);
		press(DOWN, SELECT);
		await(() -> game.moveHandler.getMode() == 19);
		press(SELECT);
		await(() -> game.inMenu && game.moveHandler.getMode() == 20);
	}

	@Test
	void savedGameLoadsOnceAtTheNextStart()
	{
		youStart();
		roll(5, 3);
		press(LEFT);
		await(() -> view.cursorPoint == 12);
		press(SELECT, LEFT, SELECT);
		await(() -> game.board.colorAt(9) == 'W');
		String saved = game.board.toString();
		// Four DOWNs reach the in-game menu's exit entry; the game is saved on the way out.
		press(MENU, DOWN, DOWN, DOWN, DOWN, SELECT);
		await(Phone::exited);

		restart();
		assertTrue(game.hasSavedGame());
		// The second main-menu entry loads the saved game, with the player to move.
		press(DOWN, SELECT);
		await(() -> game.moveHandler.getMode() == 4 && game.playerTurn);
		assertEquals(saved, game.board.toString());
		assertTrue(game.players.currentPlayer().enabled);
		// Loading uses the save up, so none is left for a later start.
		assertFalse(game.hasSavedGame());
	}

	@Test
	void exitFromTheMainMenuEnds()
	{
		// UP from entry 1 wraps to the last entry, which exits.
		press(UP, SELECT);
		await(Phone::exited);
	}
}
