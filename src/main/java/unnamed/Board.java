package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the backgammon position, dice and doubling cube. Indices 0 to 23 are board points: Black
 * moves up from 0 and White down from 23. 24 is Black's bar and 25 is White's bar. Moves use -11
 * as the destination for bearing off.
 */
public class Board {
	public boolean active = false;
	private int roll = 0;

	private transient GameState state;

	/**
	 * Each side starts with 15 checkers: 2, 5, 3 and 5.
	 */
	private static final Point[] initialPoints = new Point[] {
		new Point(0, 'B', 2),
		new Point(1, ' '),
		new Point(2, ' '),
		new Point(3, ' '),
		new Point(4, ' '),
		new Point(5, 'W', 5),

		new Point(6, ' '),
		new Point(7, 'W', 3),
		new Point(8, ' '),
		new Point(9, ' '),
		new Point(10, ' '),
		new Point(11, 'B', 5),

		new Point(12, 'W', 5),
		new Point(13, ' '),
		new Point(14, ' '),
		new Point(15, ' '),
		new Point(16, 'B', 3),
		new Point(17, ' '),

		new Point(18, 'B', 5),
		new Point(19, ' '),
		new Point(20, ' '),
		new Point(21, ' '),
		new Point(22, ' '),
		new Point(23, 'W', 2),

		new Point(24, ' '), // Black's captured checkers
		new Point(25, ' ') // White's captured checkers
	};	
	
	/**
	 * Each game gets fresh Point objects, so playing never alters this template.
	 */
	public static Point[] copyPoints()
	{
		Point[] out = new Point[initialPoints.length];
		for(int i = 0; i < out.length; i++)
		  out[i] = (Point) initialPoints[i].copy();
	  return out;
	}
	
	public Point[] points = copyPoints();

	public int cubeValue = 1;
	public int cubeMax = 64;
	public char cubeOwner = ' ';
	public int doublings = 0;

	// NB: GameState must be saved higher in the hierarchy
	public int[] dice = { -1, -1, -1, -1 };
	public boolean doubles = false;
	
	public Board(GameState state) {this.state = state; }
	
	public Board() {}
	
	/**
	 * Each point is copied into a new Point, so moves on the copy leave b unchanged.
	 */
	public Board(Board b)
	{
		points = new Point[26];
		for(int i = 0; i < points.length; i ++)
		  points[i] = new Point(b.points[i].index, b.points[i].color, b.points[i].count);
		dice = new int[] { b.dice[0], b.dice[1], b.dice[2], b.dice[3] };
		doubles = b.doubles;
		cubeValue = b.cubeValue;
		cubeOwner = b.cubeOwner;
		doublings = b.doublings;
	}

	public void playMove(Coordinate move) {
		// Executes a move from one location to another and updates the dice
		// accordingly

		movePiece(move);

		int t1 = move.row, t2 = move.column;

		// Map bearing off and the bar onto linear positions
		if (t2 == -11)
			t2 = move.marker == 'B' ? 24 : -1;
		if (t1 == 25)
			t1 = 24;
		else if (t1 == 24)
			t1 = -1;

		// Example: White entering from its bar to point 20 maps 25 to 24 and travels 4. Black
		// bearing off from 21 maps -11 to 24 and travels 3.
		int dist = Math.abs(t1 - t2); // Distance traveled by the checker
		boolean exactRoll = false;

		// Handle exact rolls
		for (int i = 3; i > -1; i--) {
			// Only the first die matching the distance is spent, searching from slot 3 down.
			if (dice[i] == dist) {
				useDie(i);
				exactRoll = true;
			}
			if (exactRoll)
				break;
		}

		// Handle unused bearoff rolls
		if (move.column == -11 && !exactRoll) {
			// With no exact die, bearing off spends a larger one, checking slots 3, 2, 0, then 1.
			// Spent dice are -1 and never match.
			if (dist < dice[3])
				useDie(3);
			else if (dist < dice[2])
				useDie(2);
			else if (dist < dice[0])
				useDie(0);
			else if (dist < dice[1])
				useDie(1);
		}
	}

	/**
	 * The destination must be empty, the mover's own, or a single opposing checker. An opposing
	 * stack there is replaced by one moving checker, and only one checker goes to the bar.
	 */
	private void movePiece(Coordinate move) {
		// White: t1 should be greater than t2 (counts down)
		// Black: vice versa (counts up)

		int t1 = move.row, t2 = move.column;
		int ownPieces = points[t1].count;
		// The last checker leaving a point clears its color, so an empty point reads ' '.
		char blotOwner = ownPieces <= 1 ? ' ' : move.marker;
		if (t2 == -11) { // Bearing off a checker
			setPoint(t1, blotOwner, ownPieces - 1);
			return;
		}

		char dstOwner = points[t2].color;
		int dstCount = points[t2].count;

		// The destination count is re-read after this decrement. So when row equals column on a
		// point of the mover's color, the count ends unchanged.
		setPoint(t1, blotOwner, ownPieces - 1);

		if ((move.marker != dstOwner) && (dstOwner != ' ')) {
			// Hit: the opposing checker goes to the bar
			if (move.marker == 'W')
				setPoint(24, 'B', points[24].count + 1);
			else
				setPoint(25, 'W', points[25].count + 1);
			setPoint(t2, move.marker, 1);
		} else
			setPoint(t2, move.marker, points[t2].count + 1);
	}

	// Initialize for a new game
	public void newGame() {
		points = Board.copyPoints();
		rollDice();
		resetCube();
	}

	// Check whether only one color (or none) is left on the board
	public boolean isSingleColor() {
		// Has a winner?
		boolean whiteNotPresent = true, blackNotPresent = true;

		for (int i = 0; i < 26; i++) {
			if (points[i].color == 'W')
				whiteNotPresent = false;
			if (points[i].color == 'B')
				blackNotPresent = false;
		}
		// Bar points count too, so a side is absent only once every checker has been borne off.
		if (blackNotPresent || whiteNotPresent)
			return true;
		else
			return false;
	}

	/**
	 * The winner is the color missing from every point, bar included. If both colors are missing,
	 * 'B' is reported.
	 */
	public char winnerColor() {
		if (isSingleColor()) {
			boolean whiteNotPresent = true, blackNotPresent = true;

			for (int i = 0; i < 26; i++) {
				if (points[i].color == 'W')
					whiteNotPresent = false;
				if (points[i].color == 'B')
					blackNotPresent = false;
			}

			if (blackNotPresent)
				return 'B';
			if (whiteNotPresent)
				return 'W';
		}

		return ' ';
	}

	/**
	 * Black's home is 18 to 23 and White's is 0 to 5. The own bar and every other point must hold
	 * none of that color.
	 */
	public boolean allHome(char color) {
		// are all necessary checkers in home quadrant
		int t1 = (color == 'B') ? 0 : 6;
		if (color == 'B') {
			if (points[24].count != 0)
				return false;
			while (t1 < 18) {
				if (points[t1].color == 'B') {
					if (points[t1].count != 0)
						return false;
				}
				t1++;
			}
		} else {
			if (points[25].count != 0)
				return false;
			while (t1 < 25) {
				if (points[t1].color == 'W') {
					if (points[t1].count != 0)
						return false;
				}
				t1++;
			}
		}
		return true;
	}

	/**
	 * Accepts only 'B', 'W' or ' ' (centered); anything else leaves the owner unchanged.
	 */
	public boolean setCubeOwner(char color) {
		if (color == 'B' || color == 'W' || color == ' ') {
			cubeOwner = color;
			return true;
		} else {
			return false;
		}
	}

	public void resetCube() {
		cubeValue = 1;
		doublings = 0;
		cubeOwner = ' ';
	}

	/**
	 * Doubles 1, 2, 4 and so on up to cubeMax. At 64 that is six doublings, after which it returns
	 * false.
	 */
	public boolean doubleCube() {
		if (cubeValue < cubeMax) {
			cubeValue *= 2;
			doublings++;
			return true;
		}
		return false;
	}

	/**
	 * A centered cube goes to the opponent of state.currentColor(), which needs the GameState
	 * constructor. An owned cube passes to the other side.
	 */
	public boolean flipCube() {
		if (cubeOwner == ' ') {
			setCubeOwner((state.currentColor() == 'W') ? 'B' : 'W');
		} else {
			cubeOwner = (cubeOwner == 'B') ? 'W' : 'B';
		}
		return true;
	}

	/**
	 * Out-of-range indices are ignored. A count below 1 stores 0 with color ' ', which
	 * isSingleColor and winnerColor rely on.
	 */
	public void setPoint(int point, char color, int count) {
		if (point < 0 || point > 25) return;
		if (count < 1) color = ' ';
		if (count < 0) count = 0;
		points[point] = new Point(point, color, count);
	}

	/**
	 * -1 marks a die as spent or absent throughout this class.
	 */
	public void useDie(int index) {
		dice[index] = -1;
	}

	public boolean noDiceLeft() {
		for (int i = 0; i < 4; i++) {
			if (dice[i] != -1)
				return false;
		}
		
		return true;
	}



	public int countAt(int index) {
		if (index < 0 || index > 25)
			return 0;
		else
			return points[index].count;
	}

	public char colorAt(int index) {
		if (index < 0 || index > 25)
			return ' ';
		else
			return points[index].color;
	}

	/**
	 * No range check; index must be 0 to 3.
	 */
	public int dieAt(int index) {
		return dice[index];
	}

	/**
	 * Accepts two values from 1 to 6, or any pair where either value is -1. Equal values fill all
	 * four slots.
	 */
	public boolean setDice(int die1, int die2) {
		if ((die1 > 0 && die1 < 7 && die2 > 0 && die2 < 7) || (die1 == -1)
			|| (die2 == -1)) {
			dice[0] = die1;
			dice[1] = die2;
			doubles = false;
			if (die1 == die2) {
				// Doubles give four moves of the same value
				dice[3] = dice[2] = dice[1];
				doubles = true;
			} else
				dice[3] = dice[2] = -1;
			return true;
		}

		return false;
	}

	public void rollDice() {
		// roll lies in 0 to 35, each value alike: the top six bits give 0 to 63 and values past 35
		// are drawn again. Example: roll 20 gives 1 + 3 = 4 and 1 + 2 = 3.
		Random random = new Random();
		do {
			roll = random.nextInt() >>> 26;
		} while (roll > 35);
		dice[0] = 1 + roll / 6;
		dice[1] = 1 + roll % 6;
		// The larger die is kept in slot 0.
		if (dice[1] > dice[0]) {
			int temp = dice[0];
			dice[0] = dice[1];
			dice[1] = temp;
		}
		if (dice[0] == dice[1]) {
			dice[2] = dice[1];
			dice[3] = dice[1];
			doubles = true;
		} else {
			dice[3] = dice[2] = -1;
			doubles = false;
		}
	}

	// Returns the home-board point that lies the given distance from bearing off
	public int pointAtDistance(char color, int distance) {
		// White: die 3 gives point 2. Black: 6 - (die - 18) is 24 - die, so die 3 gives point 21.
		if (color == 'W')
			return distance - 1;
		// else
		return 6 - (distance - 18);
	}

	// Returns the point where a checker enters from the bar with the given die
	public int entryPoint(char color, int die) {
		// Black enters at die - 1, so die 3 gives point 2. White enters at 24 - die, so die 3
		// gives point 21.
		if (color == 'B')
			return die - 1;
		return 6 - (die - 18);
	}

	// Checks whether a checker of the given color may land on pos
	// (-11 means bearing off)
	public boolean canLand(char color, int pos) {
		// Bearing off is allowed only once every checker is home. Any other position outside 0 to
		// 23 is refused.
		if (pos == -11 && allHome(color))
			return true;
		if (pos < 0 || pos > 23)
			return false;
		else if ((color == 'B') && (points[pos].color == 'W')
				 && (points[pos].count > 1))
			return false;
		else if ((color == 'W') && (points[pos].color == 'B')
				 && (points[pos].count > 1))
			return false;
		else
			// Marker empty, or count is 0, or space is occupied by the
			// marker-color
			return true;
	}

	// Checks whether the given color can play any of the remaining dice
	public boolean hasLegalMove(char color) {
		boolean dieLeft = false;
		for (int i = 0; i < 4; i++) {
			if (dice[i] != -1){
				dieLeft = true;
				break;
			}
		}
		// No unused die means no move at all.
		if (!dieLeft) return false; 


		int t0 = (color == 'W') ? 25 : 24;
		// t0 is the player's own bar; while it holds checkers, only entry moves count.
		if (points[t0].count != 0) {
			// Checkers on the bar must re-enter first
			for (int i = 0; i < 4; i++) {
				if ((dieAt(i) != -1)
					&& (canLand(color, entryPoint(color, dieAt(i))))) {
					return true;
				}
			}
			return false;
		}

		if (allHome(color)) {
			for (int slot = 0; slot < 4; slot++) {
				int die = dieAt(slot);
				if (die == -1) {
					continue;
				} else {
					// exactPoint is the point exactly die pips from bearing off.
					int exactPoint = pointAtDistance(color, die);
					if ((points[exactPoint].color == color)
						&& (points[exactPoint].count > 0)) {
						return true;
					}
					// A higher die may bear off from a lower point when no
					// checkers are further away
					int count = 0;
					// Example: die 4 checks distances 6 and 5. If both are empty, a checker nearer
					// home may bear off with the 4.
					for (int i = 6; i > die; i--) {
						int iDist = pointAtDistance(color, i);
						if (points[iDist].color == color) {
							count += points[iDist].count;
						}
					}
					if (count == 0) {
						return true;
					}
				}
			}
		}

		// Without doubles only slots 0 and 1 hold dice. A die of -1 is rejected after canLand, so
		// its target is ignored.
		if (!doubles) {
			for (int i = 0; i < 24; i++) {
				if (points[i].color == color
					&& points[i].count > 0) {
					int die1 = dieAt(0);
					int die2 = dieAt(1);
					if (color == 'B') {
						if (canLand(color, i + die1) && die1 != -1) {
							return true;
						}
						else if (canLand(color, i + die2) && die2 != -1) {
							return true;
						}
					} else { // White
						if (canLand(color, i - die1) && die1 != -1) {
							return true;
						}
						if (canLand(color, i - die2) && die2 != -1) {
							return true;
						}
					}
				}
			}
			return false;
		} else {
			for (int i = 0; i < 24; i++) {
				if (points[i].color == color
					&& points[i].count > 0) {
					int die = 0;
					// With doubles every unused die has the same value, so the last one found is
					// used.
					for (int slot = 0; slot < 4; slot++) {
						if (dieAt(slot) != -1) {
							die = dieAt(slot);
						}
					}

					if (color == 'B') {
						if (canLand(color, i + die)) {
							return true;
						}
					}
					if (color == 'W') {
						if (canLand(color, i - die)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	// Returns the moves that can be played from pos with the current dice;
	// the first element is always the choice not to move
	public Vector movesFrom(int pos, char color) {
		Vector out = new Vector();
		// The no-move choice always carries marker 'W', whatever color is asked.
		out.addElement(new Coordinate(pos, pos, 'W')); // Default return choice,
		// don't move
		int die1 = dieAt(0);
		int die2 = dieAt(1);

		int hopPos = 0;

		if (color == 'W') {
			// White's bar 25 maps to 24, so pos - die is the entry point.
			if (pos == 25)
				pos = 24;
			if (die1 == die2) {
				int diceLeft = 0;
				for (int i = 0; i < 4; i++)
					if (dice[i] != -1)
						diceLeft++;
				// Each step of the chain is offered; it stops at the first blocked step. Example:
				// White on 13 with four 3s offers 10, 7, 4 and 1. Targets below 0 are not offered.
				for (int i = 0; i < diceLeft; i++)
					if (!canMove(pos - i * die1, die1, 'W'))
						break;
					else {
						hopPos = pos - (i + 1) * die1;
						if (hopPos > -1)
							out.addElement(new Coordinate(pos, hopPos, 'W'));
					}
				return out;
			}
		
			boolean d1Added = false, d2Added = false;
			hopPos = pos - die1;
			int hopPos2 = pos - die2;
			// The die2 move is listed before the die1 move.
			if (die2 != -1 && canMove(pos, die2, 'W') && (hopPos2 > -1)) {
				d2Added = true;
				out.addElement(new Coordinate(pos, hopPos2, 'W'));
			}
			if (die1 != -1 && canMove(pos, die1, 'W') && (hopPos > -1)) {
				d1Added = true;
				out.addElement(new Coordinate(pos, hopPos, 'W'));
			}

			// Both dice played one after the other
			if (die1 != -1 && die2 != -1 && (d1Added || d2Added)) {
				// Both branches give pos - die1 - die2; from 13 with 5 and 3 that is 5.
				int t2 = hopPos - die2;
				if (d2Added) {
					t2 = hopPos2 - die1;
				}
				if (canLand('W', t2) && (t2 > -1)) {
					out.addElement(new Coordinate(pos, t2, 'W'));
				}
			}
		}
		else if (color == 'B') {
			if (die1 == die2) {

				// Black's bar 24 maps to -1, so pos + die is the entry point. Targets at or past
				// 24 become -11, bearing off, offered only once every Black checker is home.
				if (pos == 24)
					pos = -1;
				// Note that available dice start out as -1
				int diceLeft = 0;
				for (int i = 0; i < 4; i++)
					if (dice[i] != -1)
						diceLeft++;
				for (int i = 0; i < diceLeft; i++)
					if (!canMove(pos + i * die1, die1, 'B'))
						break;
					else {
						hopPos = pos + (i + 1) * die1;
						if (hopPos >= 24)
							hopPos = -11;
						if (canLand('B', hopPos))
							out.addElement(new Coordinate(pos, hopPos, 'B'));
					}
				return out;
			}
			
			boolean d1Added = false, d2Added = false;
			if (pos == 24)
				pos = -1;
			hopPos = pos + die1;
			int hopPos2 = pos + die2;
			if (die2 != -1 && canMove(pos, die2, 'B')) {
				if (hopPos2 >= 24) {
					hopPos2 = -11;
				}
				if (canLand('B', hopPos2))
				{
					d2Added = true;
					out.addElement(new Coordinate(pos, hopPos2, 'B'));
				}
			}
			if (die1 != -1 && canMove(pos, die1, 'B')) {
				if (hopPos >= 24) {
					hopPos = -11;
				}
				if (canLand('B', hopPos)) {
					d1Added = true;
					out.addElement(new Coordinate(pos, hopPos, 'B'));
				}
			}

			// Both dice played one after the other
			if (die1 != -1 && die2 != -1 && (d1Added || d2Added)) {
				int t2 = hopPos + die2;
				if (d2Added) {
					t2 = hopPos2 + die1;
				}
				if (canLand('B', t2)) {

					if (t2 >= 24) {
						t2 = -11;
					}
					if (t2 < 24) {
						out.addElement(new Coordinate(pos, t2, 'B'));
					}
				}
			}
		}
		return out;
	}

	// Checks that the landing point is not held by two or more opposing checkers
	public boolean canMove(int t1, int delta, char color) {
		if (color == 'W') {
			int t2 = t1 - delta;
			if (colorAt(t2) == 'B') {
				if (countAt(t2) > 1)
					return false;
			}
			return true;
		} else if (color == 'B') {
			int t2 = t1 + delta;
			if (colorAt(t2) == 'W') {
				if (countAt(t2) > 1)
					return false;
			}
			return true;
		}
		return false;
	}

	// Formats one point as a four character cell
	public String formatPoint(int point) {
		int c = countAt(point);
		char col = colorAt(point);

		// Example: five white checkers give "| 5W", twelve give "|12W".
		if (c == 0)
			return "|   ";
		else
			if (c < 10)
				return "| " + c + col + "";
			else
				return "|" + c + col + "";
	}

	/**
	 * Top row shows points 11 to 6, bar 24, then 5 to 0. Bottom row shows 12 to 17, bar 25, then
	 * 18 to 23, matching header and footer.
	 */
	public String toString() {
		String out = "", row = "";
		String header = "| 11| 10| 9 | 8 | 7 | 6 | 24| 5 | 4 | 3 | 2 | 1 | 0 |\n";
		String divider = "-----------------------------------------------------\n";
		String footer = "| 12| 13| 14| 15| 16| 17| 25| 18| 19| 20| 21| 22| 23|\n";

		for (int i = 11; i > 5; i--) {
			row += formatPoint(i);
		}
		row += formatPoint(24);
		for (int i = 5; i > -1; i--) {
			row += formatPoint(i);
		}
		row += "\n";
		out += header + row + divider;
		row = "";

		for (int i = 12; i < 18; i++) {
			row += formatPoint(i);
		}
		row += formatPoint(25);
		for (int i = 18; i < 24; i++) {
			row += formatPoint(i);
		}
		row += "\n";
		String diceOut = "";
		for (int i = 0; i < 4; i++) {
			diceOut += "Dice " + i + " = " + dice[i] + "\n";
		}
		String cubeOut = "Cube: Value = " + this.cubeValue + " Owner = "
			+ this.cubeOwner + "\n";
		return out += row + footer + diceOut + cubeOut;
	}

	// Splits the requested moves into single-die steps; returns an empty
	// array if they cannot be played with the current dice
	public Coordinate[] validateMoves(Coordinate in[]) {
		// out keeps at most four steps: any write bringing index to 5 rejects the whole list. A
		// null entry ends the input and returns the steps so far, with trailing slots null.
		Coordinate out[] = new Coordinate[5];
		int index = 0, dist = 0;
		int die1 = dieAt(0), die2 = dieAt(1);
		for (int i = 0; i < 4; i++) {
			// dist is the sum of unused dice, the farthest one checker can go this turn.
			if (dieAt(i) > 0)
				dist += dieAt(i);
		}
		for (int i = 0; i < in.length; i++) {
			if (in[i] == null)
				return out;
			int t1 = in[i].row, t2 = in[i].column;
			char player = in[i].marker;
			int multiplier = (in[i].marker == 'B') ? 1 : -1;

			// Map the bar onto the position before the first point
			if ((in[i].row == 25) && (in[i].marker == 'W'))
				t1 = 24;
			if ((in[i].row == 24) && (in[i].marker == 'B')) {
				t1 = -1;
			}
			// Map bearing off onto the position after the last point
			if (in[i].column == -11)
				t2 = (player == 'B') ? 24 : -1;
			int advance = Math.abs(t1 - t2);
			boolean borneOff = false;

			// Bearing off
			if (in[i].column == -11) {
				// A single die at least as high as the distance is enough
				for (int j = 0; j < 4; j++)
					if (advance <= dieAt(j) && dieAt(j) <= dist) {
						// A die at least as high as the distance bears off directly, e.g. distance
						// 2 with a 5. The die is spent, so dist no longer covers it.
						out[index++] = in[i];
						dist -= dieAt(j);
						borneOff = true;
						if (index > 4)
							return new Coordinate[] {};
						break;
					}

				if (borneOff)
					continue;

				if (doubles) {
					// Example: Black on 16 with four 3s has advance 8. Steps are 16 to 19 and 19
					// to 22, then 22 bears off with 2 left.
					while (advance > die1) {
						out[index++] = new Coordinate(t1, t1 + multiplier
													  * die1, player);
						dist -= die1;
						if (index > 4)
							return new Coordinate[] {};
						advance -= die1;
						t1 += multiplier * die1;
					}
					if (advance <= die1) {
						out[index++] = new Coordinate(t1, -11, player);
						dist -= die1;
						if (index > 4)
							return new Coordinate[] {};
					}
					continue;
				} else if (advance < dist) {
					dist = 0; // both dice are spent
					if (canLand(player, t1 + (die1 * multiplier))) {
						out[index++] = new Coordinate(in[i].row, in[i].row
													  + multiplier * die1, player);
						out[index++] = new Coordinate(in[i].row + multiplier
													  * die1, -11, player);
						continue;
					} else
						if (canLand(player, t1 + (die2 * multiplier))) {
							out[index++] = new Coordinate(in[i].row,
														  in[i].row + multiplier * die2, player);
							out[index++] = new Coordinate(in[i].row
														  + multiplier * die2, -11, player);
							continue;
						}
				}
			}

			// Legal only if the distance does not exceed the remaining dice total
			if (advance > dist) {
				return new Coordinate[] {};
			}

			if (!doubles) {

				// A single die covers it, so the move is kept as given and that die is spent.
				if ((advance == die1) || (advance == die2)) {
					out[index++] = in[i];
					if (advance == die1) die1 = -1; else die2 = -1;
					dist -= advance;
					if (index > 4)
						return new Coordinate[] {};
					continue;
				} else if (advance == dist) {
					dist = 0; // both dice are spent
					// Split into two steps through an open intermediate point
					if (canLand(in[i].marker, t1 + (die1 * multiplier))) {
						// Example: White 13 to 5 with 5 and 3 becomes 13 to 8 and 8 to 5 if 8 is
						// open. Otherwise it becomes 13 to 10 and 10 to 5.
						out[index++] = new Coordinate(in[i].row, t1
													  + (die1 * multiplier), in[i].marker);
						out[index++] = new Coordinate(t1 + (die1
																  * multiplier), in[i].column, in[i].marker);
						if (index > 4)
							return new Coordinate[] {};
						continue;
					} else
						if (canLand(in[i].marker, t1
									+ (die2 * multiplier))) {
							out[index++] = new Coordinate(in[i].row, t1
														  + (die2 * multiplier), in[i].marker);
							out[index++] = new Coordinate(t1 + (die2
																	  * multiplier), in[i].column, in[i].marker);
							if (index > 4)
								return new Coordinate[] {};
							continue;

						}
				} else
					return new Coordinate[] {};
			} else {

				// With doubles the move is split into steps of one die each
				if (advance % die1 == 0 && (advance <= dist)) {
					dist -= advance;

					// Example: Black 2 to 8 with 2s has advance 6. hops is 4, giving three steps:
					// 2 to 4, 4 to 6, 6 to 8.
					int hops = 1 + advance / die1;
					t2 = t1 + multiplier * die1;
					t1 = in[i].row;
					while (hops - 1 > 0) {
						out[index++] = new Coordinate(t1, t2,
													  in[i].marker);
						t1 = t2;
						t2 += multiplier * die1;
						if (index > 4)
							return new Coordinate[] {};
						hops--;
					}
				} else {
					return new Coordinate[] {};
				}
			}
		}

		return out;
	}

	/**
	 * Counts board and bar checkers: 15 at the start and 0 once all are borne off.
	 */
	public int checkerCount(char color) {
		int rc = 0;
		for (int i = 0; i < 26; i++) {
			if (colorAt(i) == color)
				rc += countAt(i);
		}
		return rc;
	}

	/**
	 * At the start White has 5x6 + 3x8 + 5x13 + 2x24 = 167, and Black the same.
	 */
	public int pipCount(char color) {
		int rc = 0;
		for (int i = 0; i < 26; i++) {
			if (colorAt(i) == color) {
				int dist = distanceToEnd(color, i);
				int count = countAt(i);
				rc += count * dist;
			}
		}
		return rc;
	}

	/**
	 * Black on 18 and White on 5 are both 6 pips away.
	 */
	public int distanceToEnd(char color, int location) {
		// Checkers on the bar are 25 points away
		if (location > 23)
			return 25;
		if (color == 'B')
			return 24 - location;
		else
			return location + 1;
	}

	// Doesn't check the owner of the points
	public boolean hasFullPrime(char color) {
		// Needs six consecutive points with two or more checkers: 0 to 5 for White, 18 to 23 for
		// Black.
		int min = 0, max = 6;

		if (color == 'B')
			min = 18;
		max += min;
		while (min < max) {
			if (countAt(min) < 2) {
				return false;
			} else
				min++;
		}
		return true;
	}

	/**
	 * Writes 26 points, four dice, doubles, cubeValue, cubeOwner and doublings; load reads the
	 * same order. cubeMax, active and roll are not written. Errors are printed, not thrown.
	 */
	public void save(DataOutputStream dos) {
		for (int i = 0; i < 26; i++) {
		  points[i].save(dos);
		}

		try {

			for (int i1 = 0; i1 < 4; i1++) {
				dos.writeInt(dieAt(i1));
			}
			dos.writeBoolean(doubles);
			dos.writeInt(cubeValue);
			dos.writeChar(cubeOwner);
			dos.writeInt(doublings);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads into the existing Point objects rather than replacing them. Errors are printed, not
	 * thrown.
	 */
	public void load(DataInputStream dis) {

		for (int j = 0; j < 26; j++) {
      points[j].load(dis);
		}

		try {

			for (int i1 = 0; i1 < 4; i1++) {
				dice[i1] = dis.readInt();
			}
			doubles = dis.readBoolean();
			this.cubeValue = dis.readInt();
			this.cubeOwner = dis.readChar();
			this.doublings = dis.readInt();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
