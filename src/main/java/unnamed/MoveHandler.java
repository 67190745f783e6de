package unnamed;

/**
 * Keeps the screen mode and the message or option menu shown over the board. Modes: 0 loading,
 * 1 splash, 2 title, 4 board, 5 message, 7 option menu, 13-16 help pages, 19 credits, 20 main
 * menu.
 */
public class MoveHandler
{
	private GameController game;
	private byte mode = 0;
	private String message = "";
	private String[] menuItems;
	private byte menuId, selection;
	/**
	 * Set when a menu is asked for while a message shows; the menu follows once the message is
	 * closed.
	 */
	private boolean menuWaiting;
	private int blinkFrame;

	public MoveHandler(GameController game)
	{
		this.game = game;
	}

	public byte getMode()
	{
		return mode;
	}

	public void setMode(byte mode)
	{
		this.mode = mode;
		menuWaiting = false;
	}

	/**
	 * A new message takes the place of the one showing.
	 */
	public void showMessage(String text, byte kind)
	{
		message = text;
		game.view.setText(text);
		mode = 5;
	}

	public String getMessage()
	{
		return message;
	}

	public void closeMessage()
	{
		mode = menuWaiting ? (byte) 7 : (byte) 4;
		menuWaiting = false;
	}

	/**
	 * items[0] is the title and the rest are the choices; the first choice is selected.
	 */
	public void showMenu(String[] items, byte menuId)
	{
		menuItems = items;
		this.menuId = menuId;
		selection = 0;
		if (mode == 5)
			menuWaiting = true;
		else
			mode = 7;
	}

	public String[] getMenuItems()
	{
		return menuItems;
	}

	public byte getMenuId()
	{
		return menuId;
	}

	public byte getSelection()
	{
		return selection;
	}

	public void selectNext()
	{
		selection = (byte) ((selection + 1) % (menuItems.length - 1));
	}

	public void selectPrevious()
	{
		selection = (byte) ((selection + menuItems.length - 2) % (menuItems.length - 1));
	}

	/**
	 * Under a menu: the selected point with frame 4 while a piece is selected, else the cursor
	 * point with the blink frame.
	 */
	public int getCursorPoint()
	{
		return game.view.pieceSelected ? game.view.selectedPoint : game.view.cursorPoint;
	}

	public int getCursorIndex()
	{
		return game.view.pieceSelected ? 4 : blinkFrame;
	}

	public void tick()
	{
		blinkFrame = (blinkFrame + 1) % 4;
	}
}
