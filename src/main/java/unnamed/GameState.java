package unnamed;

/**
 * One game: the board, the order of turns and the rules that check each move. The first player
 * added to turnOrder plays White, the second Black.
 */
public class GameState
{
	public Board board;
	public TurnOrder turnOrder;
	public Rules rules;

	public GameState()
	{
		turnOrder = new TurnOrder(this);
		board = new Board(this);
		rules = new Rules();
	}

	/**
	 * Plays the steps up to the first null, all or nothing: each must be legal once the steps
	 * before it are played on a copy. With no step, or one that is not legal, the board stays as
	 * it was and false is returned.
	 */
	public boolean applyMoves(Coordinate[] moves)
	{
		Board trial = new Board(board);
		int steps = 0;
		while (steps < moves.length && moves[steps] != null)
		{
			if (!rules.isLegal(moves[steps], trial))
				return false;
			trial.playMove(moves[steps]);
			steps++;
		}
		if (steps == 0)
			return false;

		for (int i = 0; i < steps; i++)
			board.playMove(moves[i]);
		return true;
	}

	public String colorOf(NamedOption player)
	{
		return (turnOrder.indexOfPlayer(player) == 0) ? "W" : "B";
	}

	public char currentColor()
	{
		return colorOf(turnOrder.currentPlayer()).charAt(0);
	}
}
