package morpheme.backgammon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BoardCanvas;
import unnamed.GameController;

/**
 * The MIDlet: creates the canvas and the controller on the first start and runs the
 * controller's loop while the application is active.
 */
public class Backgammon extends MIDlet
{
  private BoardCanvas canvas;
  private GameController game;

  protected void startApp()
  {
    if (game == null) // first start, not a resume
    {
      canvas = new BoardCanvas(this);
      game = new GameController(this, canvas);
    }
    Display.getDisplay(this).setCurrent(canvas);
    game.startThread();
  }

  protected void pauseApp()
  {
    game.stopLoop();
  }

  public void destroyApp(boolean unconditional)
  {
    game.stop();
  }
}
