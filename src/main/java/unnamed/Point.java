/*
 * Holds one board point: its index, a color character and a checker count. save writes these as
 * int, char, int, and load reads them back in that same order, so the two must change together. An
 * I/O error is printed and ignored, and load may then leave some fields updated and some not.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Point {
  public int index = 0;
	public char color = ' ';
	public int count = 0;
		
  public Point(int index, char color) {
		this.index = index;
		this.color = color;
  	count = 0;
	}

	public Point(int index, char color, int count) {
		this.index = index;
		this.color = color;
		this.count = count;
	}

  public void save(DataOutputStream dos) {
		try {	
		  dos.writeInt(index);
			dos.writeChar(color);
			dos.writeInt(count);
		} catch(Exception e) {
		  e.printStackTrace();
		}
	}
	
	public void load(DataInputStream dis) {
		try {	
		  index = dis.readInt();
			color = dis.readChar();
			count = dis.readInt();
		} catch(Exception e) {
		  e.printStackTrace();
		}
	}
	
	public String toString() {
		return "(" + index + "," + color + ":" + count + ")"; 
	}
	
	public Object copy() {
		return new Point(index, color, count);
	}
}
