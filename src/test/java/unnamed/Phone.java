package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import morpheme.backgammon.Backgammon;

/**
 * Runs the MIDlet in MicroEmulator's headless emulator and presses the handset's keys on its
 * BoardCanvas, each taken by the controller's own loop.
 */
final class Phone
{
	static final int UP = -10, DOWN = -11, RIGHT = -12, LEFT = -13, SELECT = -14, MENU = -20;

	static GameController game;
	static BoardCanvas view;

	/** A fresh emulator, with its own record stores, running the MIDlet up to its main menu. */
	static void start()
	{
		if (current() != null)
			game.stop();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
			"morpheme.backgammon.Backgammon"});
		attach();
	}

	/** Starts the MIDlet again in the same emulator, as its launcher does after an exit. */
	static void restart()
	{
		((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	private static void attach()
	{
		GameController old = game;
		await(() -> current() != null && current().game != null && current().game != old);
		view = current();
		game = view.game;
		await(() -> game.inMenu && game.moveHandler.getMode() == 20);
	}

	/** The canvas of the running MIDlet, or null while none runs. */
	private static BoardCanvas current()
	{
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		if (!(midlet instanceof Backgammon))
			return null;
		try
		{
			Object shown = Display.getDisplay(midlet).getCurrent();
			return (shown instanceof BoardCanvas) ? (BoardCanvas) shown : null;
		}
		catch (NullPointerException gone) // its context is no longer there
		{
			return null;
		}
	}

	/** True once the MIDlet has ended and the emulator has started its launcher in its place. */
	static boolean exited()
	{
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return (midlet instanceof Launcher) && ((Launcher) midlet).getCurrentMIDlet() == midlet;
	}

	/** Presses each key once the loop has taken the one before. */
	static void press(int... keys)
	{
		for (int key : keys)
		{
			await(() -> view.lastKeyCode == -500);
			view.keyPressed(key);
			await(() -> view.lastKeyCode == -500);
		}
	}

	static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	static void awaitMessage(String text)
	{
		await(() -> game.moveHandler.getMode() == 5 && game.moveHandler.getMessage().equals(text));
	}

	static void awaitMenu(String title)
	{
		await(() -> game.moveHandler.getMode() == 7 && game.moveHandler.getMenuItems()[0].equals(title));
	}

	/** A new game in which the player moves first, up to the turn menu. */
	static void youStart()
	{
		game.players.current = 0;
		press(SELECT);
		awaitMessage("You start");
		press(SELECT);
		awaitMenu("Your turn");
	}

	/** Rolls from the turn menu, then sets the dice to the given throw. */
	static void roll(int die1, int die2)
	{
		press(SELECT);
		await(() -> game.moveHandler.getMode() == 4 && game.playerTurn && view.redrawPending);
		game.board.setDice(die1, die2);
	}

	/** With 5-3 to play, moves 12 to 4 from the cursor's start on 23; the opponent's turn is next. */
	static void playTwelveToFour()
	{
		press(LEFT);
		await(() -> view.cursorPoint == 12);
		press(SELECT, UP, UP, UP);
		await(() -> view.cursorPoint == 4);
		press(SELECT);
		awaitMessage("Opponent's Turn");
	}
}
