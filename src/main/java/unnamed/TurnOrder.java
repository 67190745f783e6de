/*
 * Keeps an ordered list of players and the index of the player whose turn it is. nextPlayer steps
 * that index forward, or backward when reverse is set, and wraps at either end. save and load
 * write and read the player count, each player, the index and the direction in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class TurnOrder
{
  private Vector players;
	public byte current;
	private boolean reverse; // run turns in reverse order ex. 1..0
	private GameState state;
	private int count;

	public TurnOrder(GameState state) {
		this.state = state;
		players = new Vector();
		current  = 0;
		reverse = false;
	}
	
	public void addPlayer(NamedOption p) {
		players.addElement(p);
	}

	/**
	 * Vector.indexOf gives -1 for a player not in the list, and that stays -1 after the cast to
	 * byte.
	 */
	public byte indexOfPlayer(NamedOption p) {
		return (byte) players.indexOf(p);
	}

	public NamedOption currentPlayer() {
		return (NamedOption) players.elementAt(current);
	}
	
	/**
	 * Example with three players: forward from 2, current becomes 3, which equals the size, so it
	 * wraps to 0. Backward from 0, it becomes -1 and wraps to 2.
	 */
	public NamedOption nextPlayer() {
		if(reverse == false) {
			current++;
			if(current == players.size()) 
				current = 0;
			return (NamedOption) players.elementAt(current);
		} else {
			current--;
			if(current == -1) {
				current = (byte) (players.size() -1);
			}
			return (NamedOption) players.elementAt(current);
		}
	}

	/**
	 * The size is written first because load reads that number to know how many players follow.
	 */
	public void save(DataOutputStream dos) {
		count = players.size();
		try {	
		  dos.writeInt(count);
			for(int x = 0; x < count; x++) {
				((NamedOption)players.elementAt(x)).write(dos);
			}
			dos.writeByte(current);
			dos.writeBoolean(reverse);
		} catch(Exception e) {
		  e.printStackTrace();
		}
	}

	public void load(DataInputStream dis) {
		try {	
			count = dis.readInt();
			players = new Vector();
			for(int x = 0; x < count; x++) {
			  players.addElement(NamedOption.read(dis));
			}
		  current = dis.readByte();
			reverse = dis.readBoolean();
		} catch(Exception e) {
		  e.printStackTrace();
		}
	}
}
