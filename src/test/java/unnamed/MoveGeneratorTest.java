/*
 * Tests the computer opponent on a game in its starting position from RulesTest.newState. Each
 * test sets points and dice directly on the board, then asks for a turn or a cube decision.
 * playTurn applies each step alone through applyMoves, so a step the rules refuse fails the test
 * with that step's text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The computer opponent's moves and cube decisions.
 */
class MoveGeneratorTest
{
	private GameState state;
	private Board board;
	private MoveGenerator opponent;

	@BeforeEach
	void newGame()
	{
		state = RulesTest.newState();
		board = state.board;
		opponent = new MoveGenerator(state);
	}

	/** Plays the steps one at a time, as the controller does, and returns them. */
	private Coordinate[] playTurn()
	{
		Coordinate[] steps = opponent.findMoves();
		for (int i = 0; i < steps.length; i++)
			assertTrue(state.applyMoves(new Coordinate[] {steps[i]}), steps[i].toString());
		return steps;
	}

	@Test
	void playsEveryDieThroughTheRules()
	{
		board.setDice(4, 4);
		// Four dice of 4 give four steps, cutting Black's 167 pips by 16.
		assertEquals(4, playTurn().length);
		assertTrue(board.noDiceLeft());
		assertEquals(167 - 16, board.pipCount('B'));
	}

	@Test
	void hitsABlotInReach()
	{
		board.setPoint(3, 'W', 1);
		board.setDice(3, 6);
		// A hit scores above making or joining a point, so the blot on 3 is taken and goes to
		// White's bar, 25.
		playTurn();
		assertEquals('B', board.colorAt(3));
		assertEquals(1, board.countAt(25));
	}

	@Test
	void entersFromTheBarFirst()
	{
		board.setPoint(24, 'B', 1);
		board.setDice(5, 2);
		Coordinate[] steps = playTurn();
		// findMoves scans the bar first, and Rules refuses any other step while 24 holds a
		// checker.
		assertEquals(24, steps[0].row);
		assertEquals(0, board.countAt(24));
	}

	@Test
	void bearsOffWhenHome()
	{
		for (int i = 0; i < 24; i++)
			if (board.colorAt(i) == 'B')
				board.setPoint(i, ' ', 0);
		board.setPoint(20, 'B', 2);
		board.setPoint(22, 'B', 1);
		// Black bears off to position 24, so 20 needs the 4 and 22 the 2; bearing off scores
		// highest.
		board.setDice(4, 2);
		Coordinate[] steps = playTurn();
		assertEquals(-11, steps[0].column);
		assertEquals(-11, steps[1].column);
		assertEquals(1, board.checkerCount('B'));
	}

	@Test
	void findsNoStepWhenBlocked()
	{
		// Black's bar counts as -1, so a 6 enters on 5.
		board.setPoint(24, 'B', 1);
		board.setDice(6, 6); // White holds point 5
		assertEquals(0, opponent.findMoves().length);
	}

	@Test
	void doublesWhenAheadAndTakesUnlessFarBehind()
	{
		board.setPoint(5, ' ', 0);
		board.setPoint(23, 'W', 7); // White 257 pips, Black 167
		// 1670 <= 257 * 9 = 2313 doubles, and 668 <= 257 * 5 = 1285 takes.
		assertTrue(opponent.wantsToDouble());
		assertTrue(opponent.acceptsDouble());

		board.setPoint(23, ' ', 0);
		board.setPoint(1, 'W', 7); // White 111 pips
		// Now 1670 > 111 * 9 = 999 and 668 > 111 * 5 = 555, so both are refused.
		assertFalse(opponent.wantsToDouble());
		assertFalse(opponent.acceptsDouble());
	}
}
