package unnamed;

import java.util.Vector;

/**
 * The computer opponent. It plays Black ('B') and decides its moves and its cube actions from the
 * position on the board.
 */
public class MoveGenerator
{
	public static String opponentName = "Opponent";

	private GameState state;

	public MoveGenerator(GameState state)
	{
		this.state = state;
	}

	/**
	 * The whole turn for the dice already rolled, as single-die steps in the order they are
	 * played. Each step is chosen on a copy of the board with the steps before it played.
	 */
	public Coordinate[] findMoves()
	{
		Board trial = new Board(state.board);
		Vector steps = new Vector();

		// Every step spends a die, so the turn ends after at most four
		while (!trial.noDiceLeft())
		{
			Coordinate best = null;
			int bestScore = -1;
			// From the bar first, then the rearmost point, so ties go to the rearmost checker
			for (int from = -1; from < 24; from++)
			{
				int source = (from == -1) ? 24 : from;
				if (trial.colorAt(source) != 'B')
					continue;
				for (int i = 0; i < 4; i++)
				{
					int die = trial.dieAt(i);
					if (die == -1)
						continue;
					int to = (from + die > 23) ? -11 : from + die;
					Coordinate step = new Coordinate(source, to, 'B');
					if (!state.rules.isLegal(step, trial))
						continue;
					int score = score(trial, step);
					if (score > bestScore)
					{
						best = step;
						bestScore = score;
					}
				}
			}
			if (best == null)
				break;
			trial.playMove(best);
			steps.addElement(best);
		}

		Coordinate[] out = new Coordinate[steps.size()];
		steps.copyInto(out);
		return out;
	}

	/**
	 * Bearing off comes first, then hitting a White blot, then making or joining a point. Within
	 * each, a step that leaves no blot behind is preferred.
	 */
	private int score(Board board, Coordinate step)
	{
		int kind = 0;
		if (step.column == -11)
			kind = 3;
		else if (board.colorAt(step.column) == 'W')
			kind = 2;
		else if (board.colorAt(step.column) == 'B')
			kind = 1;
		boolean leavesBlot = (step.row != 24) && (board.countAt(step.row) == 2);
		return kind * 2 + (leavesBlot ? 0 : 1);
	}

	/**
	 * Offers the cube when at least a tenth ahead in the race.
	 */
	public boolean wantsToDouble()
	{
		Board board = state.board;
		return board.pipCount('B') * 10 <= board.pipCount('W') * 9;
	}

	/**
	 * Takes the cube unless more than a quarter behind in the race.
	 */
	public boolean acceptsDouble()
	{
		Board board = state.board;
		return board.pipCount('B') * 4 <= board.pipCount('W') * 5;
	}
}
