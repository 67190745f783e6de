package unnamed;

/**
 * Checks a single-die step. move.row is the source (0-23, or the mover's bar: 24 for Black, 25
 * for White), move.column the target (0-23, or -11 to bear off) and move.marker the colour.
 */
public class Rules
{
	public boolean isLegal(Coordinate move, Board board)
	{
		char color = move.marker;
		int from = move.row, to = move.column;
		int bar = (color == 'B') ? 24 : 25;

		if (board.colorAt(from) != color || board.countAt(from) < 1)
			return false;
		// Checkers on the bar must enter before any other move
		if (board.countAt(bar) > 0 && from != bar)
			return false;
		if (!board.canLand(color, to))
			return false;

		// Map the bar and bearing off onto linear positions, as Board.playMove does
		int t1 = from, t2 = to;
		if (t2 == -11)
			t2 = (color == 'B') ? 24 : -1;
		if (t1 == 25)
			t1 = 24;
		else if (t1 == 24)
			t1 = -1;
		int dist = (color == 'B') ? t2 - t1 : t1 - t2;
		if (dist < 1)
			return false;

		boolean largerDie = false;
		for (int i = 0; i < 4; i++)
		{
			if (board.dieAt(i) == dist)
				return true;
			if (board.dieAt(i) > dist)
				largerDie = true;
		}
		if (to != -11 || !largerDie)
			return false;

		// A larger die bears off only when no checker of this colour stands farther from home
		for (int i = 0; i < 24; i++)
		{
			if (board.colorAt(i) == color
				&& board.distanceToEnd(color, i) > board.distanceToEnd(color, from))
				return false;
		}
		return true;
	}
}
