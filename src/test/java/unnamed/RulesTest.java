/*
 * Tests Rules through GameState.applyMoves, and Board's validateMoves, movesFrom and rollDice
 * directly. newState and emptyBoard also build the positions for the other test classes. Each test
 * starts from the opening position with the player as White and sets dice or points as it needs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules every played step passes, through GameState.applyMoves as the game calls it.
 */
class RulesTest
{
	private GameState state;
	private Board board;

	/** A game in its starting position, the player first, as GameController.newGame sets it. */
	static GameState newState()
	{
		GameState state = new GameState();
		// The first player added plays White and the second Black.
		state.turnOrder.addPlayer(new NamedOption("You", true));
		state.turnOrder.addPlayer(new NamedOption(MoveGenerator.opponentName, false));
		return state;
	}

	/** Takes every checker off the board and the bars. */
	static void emptyBoard(Board board)
	{
		// Slots 0-23 are the points and 24 and 25 the bars, so all 26 are cleared.
		for (int i = 0; i < 26; i++)
			board.setPoint(i, ' ', 0);
	}

	@BeforeEach
	void newGame()
	{
		state = newState();
		board = state.board;
	}

	private boolean play(int from, int to, char color)
	{
		// A single step is wrapped in an array, so it passes through applyMoves' all-or-nothing
		// check.
		return state.applyMoves(new Coordinate[] {new Coordinate(from, to, color)});
	}

	@Test
	void refusedStepsLeaveTheBoardAsItWas()
	{
		board.setDice(5, 1);
		String before = board.toString();
		assertFalse(play(12, 11, 'W')); // onto two Black checkers
		assertFalse(play(5, 10, 'W')); // backwards
		assertFalse(play(12, 10, 'W')); // no die of 2
		assertFalse(play(0, 5, 'W')); // not White's checker
		// The first step spends the 5, so the second finds no 5 and the pair is refused; the first
		// step is not kept either.
		assertFalse(state.applyMoves(new Coordinate[] {new Coordinate(12, 7, 'W'),
			new Coordinate(7, 2, 'W')})); // the 5 is spent by the first step
		// A null first step means no step at all, so the call fails.
		assertFalse(state.applyMoves(new Coordinate[] {null}));
		assertEquals(before, board.toString());

		// The trailing null ends the list, and the 5 and the 1 are both spent.
		assertTrue(state.applyMoves(new Coordinate[] {new Coordinate(12, 7, 'W'),
			new Coordinate(7, 6, 'W'), null}));
		assertEquals(4, board.countAt(12));
		assertTrue(board.noDiceLeft());
	}

	@Test
	void checkersOnTheBarEnterFirst()
	{
		board.setDice(5, 3);
		board.setPoint(25, 'W', 1);
		assertFalse(play(12, 7, 'W'));
		// 25 counts as 24, so 21 is the 3; Black's bar, 24, counts as -1, so 4 is the 5.
		assertTrue(play(25, 21, 'W'));
		board.setPoint(24, 'B', 1);
		assertFalse(play(0, 5, 'B'));
		assertTrue(play(24, 4, 'B'));
	}

	@Test
	void largerDieBearsOffOnlyTheFarthestChecker()
	{
		emptyBoard(board);
		board.setPoint(1, 'W', 1);
		board.setPoint(3, 'W', 1);
		board.setPoint(20, 'B', 1);
		board.setDice(6, 5);
		// From 1 the distance is 2 and no die matches; a larger die may bear off only the farthest
		// checker, and 3 is farther.
		assertFalse(play(1, -11, 'W'));
		// From 3 the distance is 4; no die matches, a larger one exists and no White checker is
		// farther, so it bears off.
		assertTrue(play(3, -11, 'W'));
		assertTrue(play(1, -11, 'W'));
		assertTrue(board.isSingleColor());

		board.setDice(2, 1);
		assertFalse(play(20, -11, 'B')); // 4 pips to go
	}

	@Test
	void bearingOffWaitsUntilEveryCheckerIsHome()
	{
		board.setDice(6, 2);
		// The exact 6 is refused while White has checkers outside its home.
		assertFalse(play(5, -11, 'W'));
	}

	@Test
	void aListOfMovesSpendsEachDieOnce()
	{
		board.setDice(5, 3);
		Coordinate five = new Coordinate(12, 7, 'W');
		// The same 5 cannot be spent twice, so the whole list comes back empty.
		assertEquals(0, board.validateMoves(new Coordinate[] {five, five}).length);
		assertEquals(new Coordinate(12, 9, 'W').toString(),
			board.validateMoves(new Coordinate[] {five, new Coordinate(12, 9, 'W')})[1].toString());

		emptyBoard(board);
		board.setPoint(3, 'W', 2);
		board.setPoint(4, 'W', 1);
		board.setDice(6, 5);
		Coordinate offFrom3 = new Coordinate(3, -11, 'W');
		// The 4 bears off with the 5 and then a 3 with the 6, leaving no die for the third step.
		assertEquals(0, board.validateMoves(new Coordinate[] {new Coordinate(4, -11, 'W'),
			offFrom3, offFrom3}).length);
	}

	@Test
	void blackIsOfferedBearingOffOnlyWhenHome()
	{
		board.setDice(5, 2);
		assertEquals(2, board.movesFrom(20, 'B').size()); // stay, or 22
		board.setDice(2, 2);
		assertEquals(2, board.movesFrom(20, 'B').size());

		emptyBoard(board);
		board.setPoint(20, 'B', 2);
		board.setPoint(5, 'W', 2);
		board.setDice(5, 2);
		// With every Black checker home, the last offer is bearing off.
		assertEquals(-11, ((Coordinate) board.movesFrom(20, 'B').lastElement()).column);
	}

	@Test
	void rollsEveryThrowWithFairDice()
	{
		boolean[][] seen = new boolean[7][7];
		for (int i = 0; i < 3000; i++)
		{
			board.rollDice();
			int high = board.dieAt(0), low = board.dieAt(1);
			// dieAt(0) is the higher die and dieAt(1) the lower; with 3000 throws, each of the 21
			// throws is expected to show.
			assertTrue(low >= 1 && high <= 6 && low <= high);
			assertEquals(high == low, board.doubles);
			// Doubles fill the fourth die too, otherwise it is -1.
			assertEquals(board.doubles ? low : -1, board.dieAt(3));
			seen[high][low] = true;
		}
		for (int high = 1; high <= 6; high++)
			for (int low = 1; low <= high; low++)
				assertTrue(seen[high][low], high + "-" + low);
	}
}
