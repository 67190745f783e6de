/*
 * Holds a board position plus a marker character and renders it as two letters; -1 in either index
 * means unset and prints as an empty string.
 */
package unnamed;

public class Coordinate
{
	public int row = -1;
	public int column = -1;
	public char marker = ' ';

	public Coordinate()
	{
	}

	public Coordinate(int row, int column, char marker)
	{
		this.row = row;
		this.column = column;
		this.marker = marker;
	}

	@Override
	public String toString()
	{
		if ((row == -1) || (column == -1))
			return "";
		
		char[] data = new char[2];
		// Offsets from 'a', so row 2, column 0 gives "ca".
		data[0] = (char) (97 + row);
		// a column of -11 is shown as a blank
		if (column == -11)
			data[1] = ' ';
		else
			data[1] = (char) (97 + column);
		return new String(data);
	}
}
