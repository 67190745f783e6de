package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import morpheme.backgammon.Backgammon;

public class GameController implements Runnable // controls the entire game
{
  public BoardCanvas view; // board canvas
  public Backgammon midlet; // midlet
  public GameState state; // game state
  public MoveHandler moveHandler; // for messages/commands
  public Board board;
  private boolean stopped = false; // thread flag
  public boolean opponentTurn = false; // show computer's turn
  public boolean playerTurn; // true when player has input
  public boolean inMenu; // true when menu handler
  public boolean gameInProgress; // needed to determine how to exit
  public boolean initialized; // start screen shown
  public TurnOrder players;

  public Coordinate[] legalMoves; // all possible moves
  public MoveGenerator moveGenerator; // for computing moves

  public boolean moveInProgress; // move in progress
  private Vector candidates; // possible destinations
  private int selectedIndex; // selected destination

  /**
   * Milliseconds slept in pause(); the tick loop is blocked for this long.
   */
  private int pauseMillis = 500; // for showing computer moves
  /**
   * Counts loop passes, not milliseconds: each pass sleeps 2 ms plus repaint time, so 5 and 25
   * below are pass counts.
   */
  private int idleTicks = 0; // ticks spent on the splash and title screens
  private boolean noMovesPossible; // end of turn pending
  private boolean newGamePending; // trying to start new game
  private boolean doubleRejected;
  private boolean conceded;
  private int delayCount = 20;
  /**
   * 1-based. The menu has 4 entries, 5 with a saved game, and 6 while a game is in progress.
   */
  public int menuIndex = 1; // for menu
  /**
   * waitSteps repaints this many times with 2 ms sleeps, so each animation step costs at least 16
   * ms plus paint time.
   */
  public int stepCount = 8; // steps in moving animation
  public int remainingSteps = 0;
  /**
   * Point the cursor returns to when the player's turn resumes; saved with the game. 23 is the
   * start; 25 whenever white has stones on the bar.
   */
  private int cursor; // cursor position (final pos. after turns)
  public boolean suspended = false;
  public RecordStore saveStore = null; // record store of saved games
  public Random random = new Random(); // random number generator
  /**
   * These texts double as commands: the message dialog compares the dismissed text with equals()
   * to decide what happens next, so changing a string changes the dispatch. Any other text, such
   * as "Invalid move!", only closes the dialog.
   */
  private String opponentTurnText = "Opponent's Turn";
  private String opponentTurnEndsText = "Opponent's Turn ends";
  private String noMovesText = "No moves possible";
  private String noMovesStoneText = "No moves possible for this stone";
  private String wonText = "You have won";
  private String lostText = "You have lost";
  private String doubleAcceptedText = "Double accepted";
  private String doubleRejectedText = "Double rejected";
  private String youStartText = "You start";
  private String opponentStartsText = "Opponent starts";
  private String endOfDemoText = "End of Demo...";

  private String[] turnMenuItems;// show turn menu items
  private String[] bearOffMenuItems;// show bear off menu items
  private String[] doubleMenuItems;// show offer double menu items
  private String[] newGameMenuItems;// show new game menu items

  public GameController(Backgammon mid, BoardCanvas v)
  {
    midlet = mid;
    view = v;
    moveHandler = new MoveHandler(this); // needs a reference to the Gamecontroller
    view.game = this; // view too...
    setupDefaults();
    try
    {
      // Created on first use. If opening fails, saveStore stays null; the record calls then throw,
      // which is caught, so hasSavedGame reports false.
      saveStore = RecordStore.openRecordStore("KlondikeSaveGames", true);
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }
    newGame(); // start a new game
  }

  /**
   * Replaces state, board, moveGenerator and players, so anything holding the old board must
   * re-read it. gameInProgress is left alone; callers set it. Only the first call shows the
   * splash; later calls go to the menu.
   */
  public void newGame() // setup
  {
    state = new GameState(); // create a fresh game state
    view.setGameState(state); // refresh view's state alias
    moveGenerator = new MoveGenerator(state); // update move generator state too
    players = state.turnOrder;
    players.addPlayer(new NamedOption("Alex", true));
    players.addPlayer(new NamedOption(MoveGenerator.opponentName, false));
    board = state.board;
    board.newGame();
    view.needsBoardRedraw = true;
    view.resetDirtyRegion();
    doubleRejected = false;
    conceded = false;
    // Index into players in the order they were added above; the first one added is the human.
    players.current = randomBit(); // random turn order
    view.cursorPoint = 0;
    cursor = 23; // default start pos.
    menuIndex = 1;

    if (!initialized) // start with the splash screen
    {
      moveHandler.setMode((byte) 0);
      initialized = true; // show only once
    }
    else
      inMenu = true; // else go straight to menu
  }

  /**
   * Both branches leave playerTurn false. Input on the board opens only after the start message is
   * dismissed and the dice are rolled from the turn menu.
   */
  public void beginTurn()
  {
    inMenu = false;
    gameInProgress = true;
    view.needsBoardRedraw = true; // draw and flip board
    view.turnPending = true;
    if (moveHandler.getMode() != 4)
      moveHandler.setMode((byte) 4); // back to board mode

    if (players.currentPlayer().enabled) // if the human player starts
    {
      playerTurn = false;
      moveHandler.showMessage(youStartText, (byte) 1);
    }
    else
    {
      playerTurn = false;
      moveHandler.showMessage(opponentStartsText, (byte) 1);
    }
  }

  private void setupDefaults()
  {

  }

  /**
   * Clears the flag so the loop can be restarted after stopLoop.
   */
  public void startThread() // start tick
  {
    stopped = false;
    new Thread(this).start(); // call run
  }

  /**
   * run() exits after finishing its current pass.
   */
  public void stopLoop() // stop tick
  {
    stopped = true;
    view.repaint();
    view.serviceRepaints();
  }

  public void setState(byte stateItem)
  {

  }

  /**
   * Each pass advances the splash, title and menu timers, handles at most one key, repaints and
   * then ticks moveHandler. Exceptions are caught inside the loop, so one failing pass does not
   * end the thread.
   */
  public void run() // main thread (tick)
  {
    while (!stopped)
    {
      try
      {
        Thread.sleep(2);

        // Switches only once the splash image is ready. The splash is painted synchronously before
        // loadTitle runs on this thread, so it stays on screen while the title loads.
        if (moveHandler.getMode() == 0 && view.splashLoaded)
        {
          moveHandler.setMode((byte) 1); // play splash screen
          view.repaint();
          view.serviceRepaints();
          view.loadTitle(); // load title resources
        }

        if (moveHandler.getMode() == 1) // wait on the splash screen
          idleTicks++;

        // Needs both the minimum wait and the loaded title; a slow title load keeps the splash up
        // longer.
        if ((idleTicks >= 5) && view.titleLoaded
            && (moveHandler.getMode() == 1)) // splash done, go to title
        {
          idleTicks = 0; // reset ticks

          moveHandler.setMode((byte) 2);
          view.repaint();
          view.serviceRepaints();
          // Runs after the title has been painted, so the title is visible while the game assets
          // load.
          view.loadGameAssets(); // load game resources
        }

        if (moveHandler.getMode() == 2) // title timeout count
          idleTicks++;

        // The title stays for 25 passes, then the menu opens in mode 20.
        if ((idleTicks >= 25) && (moveHandler.getMode() == 2)) // time out, show menu
        {
          idleTicks = 0; // reset timer
          inMenu = true; // show menu
          moveHandler.setMode((byte) 20);
        }

        // -500 means no key is pending. The key is copied and cleared before handling, so a key
        // stored while handleKey runs waits for the next pass instead of being dropped.
        if (view.lastKeyCode != -500) // if user pressed a key..
        {
          int key = view.lastKeyCode; // update key copies
          view.lastKeyCode = -500; // clear keys, wait for next keypress
          handleKey(key); // handle the key
        }

        // Modes 13 to 17 and 19 are skipped here because handleKey ticks and repaints those
        // screens itself after each key.
        if ((moveHandler.getMode() < 13 || moveHandler.getMode() > 17) && (moveHandler.getMode() != 19)) // repaint
        {
          view.repaint();
          view.serviceRepaints();
        }
        moveHandler.tick();
      } // try
      catch (Exception oops)
      {// log any error and keep running
        oops.printStackTrace();
      }
    }
  }

  public byte randomBit() // get 0 or 1
  {
    // Math.abs(Integer.MIN_VALUE) stays negative, but MIN_VALUE % 2 is 0, so the result is still
    // always 0 or 1.
    return (byte) (Math.abs(random.nextInt()) % 2);
  }

  /**
   * Does nothing once only one color remains. The human gets the turn menu; the computer gets
   * rolled dice. Either way pause() blocks this thread for pauseMillis.
   */
  public void finishTurn() // pass the turn on unless the game is over
  {
    if (!board.isSingleColor())
    {
      players.nextPlayer(); // toggle turn
      if (players.currentPlayer().enabled) // if it's the human's turn..
      {
        view.needsBoardRedraw = true;
        view.redrawPending = false; // no redraw allowed, wait for user input
        showTurnMenu();
      }
      else
      {
        // Dice are rolled here for the computer before playOpponentTurn asks moveGenerator for
        // moves.
        board.rollDice(); // roll dice for computer
        view.needsBoardRedraw = true;
      }
      pause(); // for displaying the computer's turn
    }
  }

  public void pause() // pause between turn or starting moves for player
  {
    view.repaint();
    view.serviceRepaints();

    try
    {
      Thread.sleep(pauseMillis); // pause current thread
    }
    catch (Exception e)
    {
    }
  }

  /**
   * If 'B' is at 24, only 24 is returned, since those stones must be entered first. Otherwise
   * every point 0 to 25 holding 'B' is listed.
   */
  public Vector findOpponentPoints() // opponent's points
  {
    Vector opponentPoints = new Vector();
    if (board.colorAt(24) != 'B') // if opponent not on bar, pick only
                                  // points with opponent's color
    {
      for (int i = 0; i < 26; i++)
        if (board.colorAt(i) == 'B')
          opponentPoints.addElement(new Integer(i)); // add all opponent's points
    }
    else
      opponentPoints.addElement(new Integer(24)); // if opponent on bar, pick only
                                                  // the bar

    return opponentPoints;
  }

  /**
   * Takes the whole move list from moveGenerator up front, then plays one move per pass, animating
   * the cursor. It stops when the list is used up, no dice are left, black has no legal move, or
   * one color has won. Runs on the calling thread and blocks it in waitSteps, so no keys are read
   * meanwhile.
   */
  public void playOpponentTurn() // make and display the opponent's moves
  {
    int i = 0;
    Vector opponentPoints = null;
    Vector possibleMoves = null;
    view.ready = false;
    opponentTurn = true;
    playerTurn = false;
    view.pieceSelected = false; // no user selection
    view.redrawPending = true;
    view.resetDirtyRegion();

    possibleMoves = new Vector();
    legalMoves = moveGenerator.findMoves(); // get the opponent's moves
    // The board changes after every applied move, so the dice and legality checks are re-evaluated
    // each time round.
    while ((i < legalMoves.length) && (!board.noDiceLeft()) && board.hasLegalMove('B')
        && (!board.isSingleColor())) // loop while there's still moves
    {
      possibleMoves = new Vector();

      opponentPoints = findOpponentPoints();
      // Element 0 is read without a size check; the loop condition hasLegalMove('B') is what keeps
      // the list non-empty here.
      view.cursorPoint = ((Integer) opponentPoints.elementAt(0)).intValue();
      view.ready = true;
      for (int j = 0; j < opponentPoints.size(); j++)
      {
        view.markPointDirty(view.cursorPoint);
        // first, animate the cursor position
        view.cursorPoint = ((Integer) opponentPoints.elementAt(j)).intValue();
        waitSteps();

        // The cursor walks across the opponent's points and stops on the source of the current
        // move.
        if ((legalMoves[i].row == ((Integer) opponentPoints.elementAt(j))
            .intValue()))
        {
          break;
        }
      }

      // select it
      view.pieceSelected = true;
      moveInProgress = true;
      view.selectedPoint = legalMoves[i].row;
      view.needsBoardRedraw = true;

      possibleMoves = board.movesFrom(view.selectedPoint, 'B');

      waitSteps();// needed for better screen feedback

      for (int j = 1; j < possibleMoves.size(); j++) // skip index 0, the starting point
      {
        int currMove = ((Coordinate) possibleMoves.elementAt(j)).column;
        // if a legal move for this point is found, animate cursor position
        if ((currMove < 24) && (legalMoves[i].column >= 0))
        {
          view.markPointDirty(view.cursorPoint);
          view.cursorPoint = currMove;
        }

        waitSteps();

        if ((legalMoves[i].column == currMove)) // if final point is reached
        {
          break; // bail out
        }
      }

      // if an end position was a viable target, relocate cursor at that point
      if ((legalMoves[i].column < 24) && (legalMoves[i].column >= 0))
      {
        view.cursorPoint = legalMoves[i].column;
      }

      // Applied one move at a time so findOpponentPoints sees the updated board on the next pass.
      state.applyMoves(new Coordinate[]{legalMoves[i]});
      view.pieceSelected = false;
      view.needsBoardRedraw = true; // update view!
      view.resetDirtyRegion();

      waitSteps();

      view.ready = false; // wait to show next computer move
      view.resetDirtyRegion();
      i++;
    }

    view.ready = true;
    if (!board.isSingleColor()) // game not over yet
    {
      view.needsBoardRedraw = true;
      moveHandler.showMessage(opponentTurnEndsText, (byte) 1);
      view.redrawPending = false;
    }
    else
    {
      endGame();
    }
    opponentTurn = false;
  }

  /**
   * Blocks the caller for about stepCount repaints. An interrupt ends the wait early and is only
   * logged.
   */
  public void waitSteps() // do the waiting in animation
  {
    remainingSteps = stepCount;
    try
    {
      while (remainingSteps > 0)
      {
        remainingSteps--;
        view.repaint();
        view.serviceRepaints();
        Thread.sleep(2);
      }
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }
  }

  /**
   * Tries a white move from the selected point to the cursor. On success the selection is cleared;
   * otherwise it stays, so another target can be picked. When no dice are left, noMovesPossible is
   * set and the opponent-turn dialog hands over play when dismissed.
   */
  public void validateMove() // simply check if a move is allowed
  {
    Coordinate tryMove = new Coordinate(view.selectedPoint, view.cursorPoint, 'W');
    Coordinate[] theMove = {tryMove};

    view.redrawPending = true; // show the dice and buffered move
    view.needsBoardRedraw = true;
    view.resetDirtyRegion();
    if (state.applyMoves(board.validateMoves(theMove)))
    {
      view.pieceSelected = false;
    }
    else if (!state.applyMoves(board.validateMoves(theMove)))
    {
      moveHandler.showMessage("Invalid move!", (byte) 1);
    }
    if ((!board.noDiceLeft()) && (!board.isSingleColor()) &&
        (!board.hasLegalMove(state.colorOf(players.currentPlayer()).charAt(0)))) // if no legal
                                                                                  // moves found
    {
      moveHandler.showMessage(noMovesText, (byte) 1);
    }
    if (board.noDiceLeft() && (!board.isSingleColor())) // end turn or pass to computer
    {
      view.redrawPending = false; // no double redraw allowed, wait for user input
      view.resetDirtyRegion();
      noMovesPossible = true;
      moveHandler.showMessage(opponentTurnText, (byte) 1);
      view.repaint();
      view.serviceRepaints();
    }
  }

  /**
   * Shows the result of a win, a rejected double or a concession, then offers a new game.
   */
  public void endGame() // ends game and shows the result
  {
    view.redrawPending = false;
    if (board.isSingleColor()) // check win
    {
      playerTurn = false; // no user input allowed
      if (board.winnerColor() == 'W')
      {
        moveHandler.showMessage(wonText, (byte) 1);
      }
      else if (board.winnerColor() == 'B')
      {
        moveHandler.showMessage(lostText, (byte) 1);
      }
    }

    if (doubleRejected)
    {
      moveHandler.showMessage(lostText, (byte) 1);
    }
    if (conceded)
    {
      moveHandler.showMessage(wonText, (byte) 1);
    }
    view.needsBoardRedraw = true;
    view.resetDirtyRegion();
    view.repaint();
    view.serviceRepaints();
    showNewGameMenu(); // offer a new game
  }

  /**
   * -11 as target column is the bear-off destination, also used in the legality check when
   * selecting. Colors other than 'W' are ignored.
   */
  public void bearOff(char color, int from) // bear a single stone off
  {
    if (color == 'W')
    {
      Coordinate toTrash = new Coordinate(from, -11, 'W');
      Coordinate[] theMove = {toTrash};
      state.applyMoves(theMove);
      view.pieceSelected = false;
    }
  }

  /**
   * sequence maps each point to the next one to visit. The walk stops on the first point of the
   * given color, or when it reaches destination again; callers pass the current point, giving one
   * full lap. The table must lead back to that point, or the loop cannot end when no point has the
   * color. Returns whether such a point was found.
   */
  public boolean findNextPoint(int[] sequence, char color, int destination) // first
                                                                            // point nearby
  {
    do
    {
      view.cursorPoint = sequence[view.cursorPoint];
    }
    while ((board.colorAt(view.cursorPoint) != color)
        && (view.cursorPoint != destination));
    return board.colorAt(view.cursorPoint) == color;
  }

  /**
   * Looks only at points point+1 to 5; for point 5 or above it returns false.
   */
  public boolean hasStonesAbove(int point) // check if on top of a lower point
  {
    for (int i = 5; i > point; i--)
    {
      if (board.colorAt(i) == 'W')
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps around the candidate list, which must be non-empty; it is filled when a piece is
   * selected.
   */
  public void selectNextMove() // select next destination
  {
    selectedIndex++;
    if (selectedIndex == candidates.size())
      selectedIndex = 0;
    view.cursorPoint = ((Coordinate) candidates.elementAt(selectedIndex)).column;
  }

  public void selectPrevMove() // select previous
  {
    selectedIndex--;
    if (selectedIndex < 0)
      selectedIndex = candidates.size() - 1;
    view.cursorPoint = ((Coordinate) candidates.elementAt(selectedIndex)).column;
  }

  /**
   * The old cursor point is marked dirty before any move, so it is redrawn without the cursor.
   */
  public void handleKey(int keyCode) // user input
  {
    view.markPointDirty(view.cursorPoint);
    // This key opens the menu only on the player's own turn in board mode.
    if ((moveHandler.getMode() == 4) && playerTurn
        && (keyCode == -20))
    {
      inMenu = true; // show menu
      moveHandler.setMode((byte) 20);
    }
    else if (inMenu) // if in the menu
    {
      // The length is recomputed on every key, because a save can appear or a game can start
      // between key presses.
      if ((keyCode == -11) || (keyCode == 56)) // next entry
      {
        menuIndex++;
        int menuLength = 0;
        if (hasSavedGame())
          menuLength = 5;
        else
          menuLength = 4;
        if (gameInProgress)
          menuLength = 6;

        if (menuIndex > menuLength)
        {
          menuIndex = 1;
        }
      }

      if ((keyCode == -10) || (keyCode == 50)) // previous entry
      {
        menuIndex--;
        int menuLength = 4;
        if (hasSavedGame())
          menuLength = 5;
        if (gameInProgress)
          menuLength = 6;

        if (menuIndex < 1)
        {
          menuIndex = menuLength;
        }
        view.repaint();
      }
      // Here the same key also confirms, but only while mode 20 is shown.
      if ((keyCode == -14) || (keyCode == 49)
          || (keyCode == 53) || (keyCode == -21)
          || ((keyCode == -20) && (moveHandler.getMode() == 20))) // if user clicked on
                                                                  // something, go ahead
                                                                  // and do it
      {
        // Entry 1 starts a game or continues the current one.
        if (menuIndex == 1)
        {
          if (!gameInProgress) // start a new game
          {
            beginTurn();
            view.resetDirtyRegion();
          }
          else // if there's a game in progress, continue
          {
            inMenu = false;
            moveHandler.setMode((byte) 4);
            if (playerTurn && board.noDiceLeft())
            {
              moveHandler.showMessage(opponentTurnText, (byte) 1);
              view.repaint();
              view.serviceRepaints();
            }
            else
              view.resetDirtyRegion(); // draw after completion
          }
        }

        // Entry numbers shift with the menu contents. With a save: 2 load, 3 screens 13 to 16, 4
        // screen 19, 5 quit. Without one, each of these moves up by one. During a game: 2 new
        // game, 3 and 4 as before, 5 save and quit, 6 quit. beginTurn above sets gameInProgress,
        // so after entry 1 no branch below matches.
        if (!gameInProgress) // if game is NOT in progress
        {
          if (hasSavedGame()) // there's a saved game
          {
            if (menuIndex == 2) // bring up the saved game and play
            {
              // The save is deleted as soon as it is loaded, so a saved game can be resumed only
              // once.
              loadGame();
              gameInProgress = true;
              clearSaves();
              inMenu = false;
              try
              {
                saveStore.closeRecordStore();
                saveStore = RecordStore.openRecordStore("KlondikeSaveGames", true);
              }
              catch (Exception notFound)
              {
                notFound.printStackTrace();
              }

              if (players.currentPlayer().enabled) // if it's the human's turn
              {
                playerTurn = true;
                if (board.colorAt(25) == 'W')
                  cursor = 25; // if white has stones on bar
                view.cursorPoint = cursor;
              }
              // noMovesPossible comes from the save; a turn end that was pending when saving is
              // shown again now.
              if (noMovesPossible) // if end turn was requested before saved, end anew
              {
                noMovesPossible = false;
                moveHandler.showMessage(opponentTurnText, (byte) 1);
                view.repaint();
                view.serviceRepaints();
              }
              else
              // show the turn and everything else
              {
                view.redrawPending = true;
                moveHandler.setMode((byte) 4);
              }
              view.resetDirtyRegion();
            }

            if (menuIndex == 3) // page through screens 13 to 16
            {
              System.gc(); // force garbage collections
              inMenu = false;
              moveHandler.setMode((byte) 13);
              moveHandler.tick();
            }

            if (menuIndex == 4) // show screen 19
            {
              System.gc();
              inMenu = false;
              moveHandler.setMode((byte) 19);
              moveHandler.tick();
            }

            if (menuIndex == 5) // quit
            {
              gameInProgress = false;
              // With notifyDestroyed the platform does not call destroyApp, so the app calls it
              // itself first.
              midlet.destroyApp(true);
              midlet.notifyDestroyed();
            }
          }
          else // if there's no saved game
          {
            if (menuIndex == 2) // page through screens 13 to 16
            {
              System.gc();
              inMenu = false;
              moveHandler.setMode((byte) 13);
              moveHandler.tick();
            }
            if (menuIndex == 3) // show screen 19
            {
              System.gc();
              inMenu = false;
              moveHandler.setMode((byte) 19);
              moveHandler.tick();
            }
            if (menuIndex == 4) // quit
            {
              gameInProgress = false;
              midlet.destroyApp(true);
              midlet.notifyDestroyed();
            }
          }
        } // if game is not in progress
        else
        // game IS in progress
        {
          if (menuIndex == 2) // ask for a new game
          {
            inMenu = false;

            view.redrawPending = false;
            if (moveHandler.getMode() != 4)
              moveHandler.setMode((byte) 4); // fix mode so
            // it works with the
            // new dialog
            showNewGameMenu();
          }

          if (menuIndex == 3) // page through screens 13 to 16
          {
            System.gc();
            inMenu = false;
            moveHandler.setMode((byte) 13);
            moveHandler.tick();
          }

          if (menuIndex == 4) // show screen 19
          {
            System.gc();
            inMenu = false;
            moveHandler.setMode((byte) 19);
            moveHandler.tick();
          }

          if (menuIndex == 5) // save and quit
          {
            saveGame();
            if (board.colorAt(25) == 'W')
              cursor = 25; // if white has stones on bar
            try
            {
              saveStore.closeRecordStore();
            }
            catch (Exception notFound)
            {
              notFound.printStackTrace();
            }
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
          }

          if (menuIndex == 6)// quit (immediately)
          {
            gameInProgress = false;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
          }
        } // if game is already in progress
      }// if a select key was pressed
      view.repaint();
      view.serviceRepaints();
    }// if showing menu

    else
    {
      int whatMode = moveHandler.getMode(); // define what state we're in
      switch (whatMode)
      {
      case 4: // board mode
        if (playerTurn) // if it's the player's turn
        {
          if ((keyCode == 52) || // move left
              (keyCode == -13))
          {
            if (view.pieceSelected) // if a piece is selected..
            {// ..use the candidate list
              // On points 12 and up, bar 25 aside, left steps forward through the candidates and
              // elsewhere backward; right below mirrors this.
              if ((view.cursorPoint >= 12) && (view.cursorPoint != 25))
              {
                selectNextMove();
              }
              else
              {
                selectPrevMove();
              }
            }
            else if (board.colorAt(25) == 'W') // if white
                                               // stones on bar
            {
              view.cursorPoint = 25;
            }
            else
            {// .. otherwise use the default loop
              findNextPoint(view.leftSequence, 'W', view.cursorPoint);
            }
          }

          if ((keyCode == 54) || // move right
              (keyCode == -12))
          {
            if (view.pieceSelected) // if a piece is selected..
            {// ..use the candidate list
              if ((view.cursorPoint >= 12) && (view.cursorPoint != 25))
              {
                selectPrevMove();
              }
              else
              {
                selectNextMove();
              }
            }
            else if (board.colorAt(25) == 'W') // if white
                                               // stones on bar
            {
              view.cursorPoint = 25;
            }
            else
            {// .. otherwise use the default loop
              findNextPoint(view.rightSequence, 'W', view.cursorPoint);
            }
          }

          if ((keyCode == -10) || // move cursor up
              (keyCode == 50))
          {
            if (!view.pieceSelected) // use default loop
            {
              if (board.colorAt(25) == 'W') // if white stones
                                            // on bar
              {
                view.cursorPoint = 25;
              }
              else
              {
                findNextPoint(view.upSequence, 'W', view.cursorPoint);
              }
            }
            else
            // if a piece is already selected...
            {
              selectNextMove();
            }
          }

          if ((keyCode == -11) || // move cursor down
              (keyCode == 56))
          {
            // use default loop, same mechanics
            if (!view.pieceSelected)
            {
              if (board.colorAt(25) == 'W') // if white stones
                                            // on bar
              {
                view.cursorPoint = 25;
              }
              else
              {
                findNextPoint(view.downSequence, 'W', view.cursorPoint);
              }
            }
            else
            // if a piece is already selected...
            {
              selectPrevMove();
            }
          }

          if ((keyCode == -14) || (keyCode == 49) || (keyCode == 53)
              || (keyCode == -21)) // select
          {
            // check details
            if (!view.pieceSelected) // if no piece is already selected
            {
              moveInProgress = true;
              view.needsBoardRedraw = true;
              view.selectedPoint = view.cursorPoint; // call the one currently pointed
                                                     // to
              view.pieceSelected = true;
              candidates = board.movesFrom(view.selectedPoint, 'W'); // set white moves
              selectedIndex = 0; // start with pos[] index 0

              // Once all white stones are home, the bear-off offer takes precedence over a normal
              // move from this point.
              if (board.allHome('W')) // if all white stones are home
              {
                Coordinate bearOffMove = new Coordinate(view.selectedPoint,
                    -11, 'W');

                if (state.rules.isLegal(bearOffMove, board)) // bear off is ok
                {
                  showBearOffMenu();
                }
                else if (!board.isSingleColor()) // always check win
                {
                  if (board.countAt(view.cursorPoint) == 0)
                  {
                    moveHandler.showMessage("No stones on this thorn!",
                        (byte) 1);
                    view.pieceSelected = false;
                  }
                  else if (view.selectedPoint != view.cursorPoint) // if you've moved
                  {
                    validateMove();
                  }
                  else if (view.selectedPoint == view.cursorPoint)
                  // if you've clicked on the same
                  {
                    checkSingleMove();
                  }
                }
                else
                {
                  endGame();
                  view.resetDirtyRegion();
                }
              }
              else
              // if not all white stones are home
              {
                view.needsBoardRedraw = true;
                view.resetDirtyRegion();

                // With dice left but no legal move, only the message is shown. Otherwise a stone
                // with a single candidate is rejected by checkSingleMove.
                if ((!board.noDiceLeft()) && (!board.isSingleColor()) &&
                    (!board.hasLegalMove(state.colorOf(players.currentPlayer()).charAt(0)))) // if
                                                                                              // no
                                                                                              // legal
                                                                                              // moves
                                                                                              // found
                {
                  moveHandler.showMessage(noMovesText, (byte) 1);
                }
                else
                  checkSingleMove();
              }
            }
            else
            // if a piece is already selected...
            {
              if (view.selectedPoint == view.cursorPoint) // if you've clicked on the
                                                          // same
              {
                view.pieceSelected = false;
                view.needsBoardRedraw = true;
              }

              else if (view.selectedPoint != view.cursorPoint) // if you've moved
              {
                view.redrawPending = true;
                validateMove();
                if (board.colorAt(25) == 'W') // if white
                                              // stones on bar
                  view.cursorPoint = 25;

                view.needsBoardRedraw = true;
                view.resetDirtyRegion();
              }
            }
            // Remembered so the cursor can return here on the next turn or after a reload.
            cursor = view.cursorPoint;
          } // if moving, clicking and selecting
        } // if it's the player's turn
        break;
      case 5: // message dialog
        // Any key in the opponent-turn dialog drops playerTurn, so board keys are ignored from
        // then on.
        if (moveHandler.getMessage().equals(opponentTurnText))
        {
          playerTurn = false;
        }

        switch (keyCode)
        {
          case -21:
          case -20:
          case -14:
          case 49:
          case 53:// dismiss dialogs and switch state
            String command = moveHandler.getMessage();
            view.ready = false;
            view.resetDirtyRegion();
            moveHandler.closeMessage();
            view.repaint();
            view.serviceRepaints();
            if (command.equals(opponentTurnEndsText) || command.equals(noMovesText))
            {
              for (int i = 0; i < 4; i++)
              {
                board.useDie(i); // the turn is over: dice it could not use are spent
              }
            }

            if (command.equals(opponentTurnText) || command.equals(noMovesText)
                || command.equals(doubleAcceptedText)) // if the player received a dialog
                                                      // when moving
            {
              if (noMovesPossible) // if rolling is owed
                noMovesPossible = false;
              // The opponent may offer only while the cube is below 64 and is centred (' ') or
              // owned by 'B'. Otherwise it plays straight away.
              if (moveGenerator.wantsToDouble() && (board.cubeValue < board.cubeMax)) // if opponent
              // offers double
              {
                if ((state.board.cubeOwner == 'B') || (state.board.cubeOwner == ' ')) // if
                  //we must respond to double
                {
                  showDoubleOffer();
                }
                else
                {
                  finishTurn();
                  playOpponentTurn();
                }
              }
              else
              {
                finishTurn();
                playOpponentTurn();
              }
            } // if command equals "Opponent's Turn"
            else if (command.equals(opponentTurnEndsText)) // if finishing off opponent's
                                                          // turn
            {
              finishTurn();
            }
            else if (command.equals(doubleRejectedText))
            {
              endGame();
            }
            else if (command.equals(youStartText))
            {
              view.redrawPending = false;
              showTurnMenu();
            }
            else if (command.equals(opponentStartsText))
            {
              view.cursorPoint = 0;
              playOpponentTurn();
            }
            break;
          case -11:
          case 56:
            if (view.hasNextPage())
              view.nextPage();
            break;
          case -10:
          case 50:
            if (view.hasPreviousPage())
              view.previousPage();
            break;
        } // switch keyCode in message dialog

        break;
      case 7: // option menus
        // Checked on every key in the option menus, before the key itself is handled.
        if ((!board.noDiceLeft()) && (!board.isSingleColor()) &&
            (!board.hasLegalMove(state.colorOf(players.currentPlayer()).charAt(0)))) // if no
                                                                                      // legal moves
                                                                                      // found
        {
          moveHandler.showMessage(noMovesText, (byte) 1);
        }

        switch (keyCode)
        {
          case -21:
          case -20:
          case -14:
          case 49:
          case 53:// confirm the chosen option
            switch (moveHandler.getMenuId())
            {
              case 0: // turn menu
                switch (moveHandler.getSelection()) // if picked an option...
                {
                  case 0: // if rolled dice
                    board.rollDice();
                    playerTurn = true;
                    view.pieceSelected = false;
                    moveHandler.setMode((byte) 4);
                    // The board is entered when dice are used up, the game is over, or a legal
                    // move exists; otherwise only the no-moves message is shown.
                    if ((board.noDiceLeft()) || (board.isSingleColor())
                        || (board.hasLegalMove(state.colorOf(players
                            .currentPlayer()).charAt(0))))
                    {
                      if (board.colorAt(25) == 'W')
                        cursor = 25; // if white has stones on bar
                      view.cursorPoint = cursor;

                      // move the cursor to a white stone
                      if ((board.colorAt(view.cursorPoint) == ' ')
                          || (board.colorAt(view.cursorPoint) == 'B'))
                      {
                        findNextPoint(view.downSequence, 'W', view.cursorPoint);
                      }

                      moveHandler.setMode((byte) 4);
                      view.redrawPending = true; // allow dice plot and such
                    }
                    else
                    {
                      moveHandler.showMessage(noMovesText,
                          (byte) 1);
                    }
                    view.resetDirtyRegion();
                    view.needsBoardRedraw = true;
                    break;
                  // The accepted branch doubles the cube before building the message. The refused
                  // branch never doubles, so it prints cubeValue * 2: a cube of 4 is reported as
                  // an offer of 8.
                  case 1:// if offered double
                    if (moveGenerator.acceptsDouble())// if accepted
                    {
                      view.needsBoardRedraw = true;
                      view.resetDirtyRegion();
                      moveHandler.setMode((byte) 4); // no
                                                     // dialog
                      board.doubleCube();
                      board.flipCube();
                      moveHandler.showMessage(
                          "You offered a cube value of " + board.cubeValue
                              + ". Your opponent accepts.",
                          (byte) 1);
                      view.redrawPending = false;
                      showTurnMenu();
                    }
                    else // opponent refuses
                    {
                      view.needsBoardRedraw = true;
                      view.resetDirtyRegion();
                      moveHandler.setMode((byte) 4); // no
                                                     // dialog
                      moveHandler.showMessage(
                          "You offered a cube value of " + (board.cubeValue * 2)
                              + ". Your opponent refuses and concedes the game.",
                          (byte) 1);
                      conceded = true;
                      endGame();
                    }
                }
                break;
              case 1:// .. bear-off menu
                switch (moveHandler.getSelection()) // if picked an option...
                {
                  case 0:// ..bear off
                    bearOff('W', view.selectedPoint);
                    // now readjust board and continue
                    if (board.countAt(view.cursorPoint) == 0) // if all
                                                              // moved
                                                              // off
                                                              // one
                                                              // point
                    {
                      if (hasStonesAbove(view.cursorPoint))
                      {
                        findNextPoint(view.downSequence, 'W', view.cursorPoint);
                      }
                      else
                      {
                        findNextPoint(view.upSequence, 'W', view.cursorPoint);
                      }
                    }
                    view.needsBoardRedraw = true;
                    view.resetDirtyRegion();
                    moveHandler.setMode((byte) 4);
                    if (board.isSingleColor()) // check win
                    {
                      endGame();
                    }
                    else if (board.noDiceLeft()) // end turn or pass to
                                                 // computer
                    {
                      moveHandler.showMessage(opponentTurnText,
                          (byte) 1);
                      view.repaint();
                      view.serviceRepaints();
                    }
                    break;
                  case 1:// ..don't bear off
                    view.needsBoardRedraw = true;
                    view.resetDirtyRegion();
                    view.pieceSelected = false;

                    moveHandler.setMode((byte) 4);
                    break;
                }
                break;
              case 2:// .. opponent's double offer
                switch (moveHandler.getSelection()) // if picked an option...
                {
                  case 0:// .. accept
                    moveHandler.setMode((byte) 4); // no
                                                   // dialog
                    view.needsBoardRedraw = true;
                    view.resetDirtyRegion();

                    // Ownership is set to 'B' before flipCube, so the flip always starts from the
                    // opponent's side.
                    board.doubleCube();
                    if (board.cubeOwner != 'B')
                    {
                      board.setCubeOwner('B');
                    }
                    board.flipCube();
                    moveHandler.showMessage(doubleAcceptedText,
                        (byte) 1);
                    break;
                  case 1:// .. don't accept
                    moveHandler.setMode((byte) 4); // no
                                                   // dialog
                    view.needsBoardRedraw = true;
                    view.resetDirtyRegion();
                    moveHandler.showMessage(doubleRejectedText,
                        (byte) 1);
                    doubleRejected = true;
                    view.redrawPending = false;
                    endGame();
                    break;
                }
                break;
              case 3: // new game dialog
                switch (moveHandler.getSelection()) // if picked an option...
                {
                  case 0: // play again
                    newGamePending = false;
                    newGame();
                    beginTurn();
                    break;
                  case 1: // go back to turn
                    newGamePending = false;
                    if (!board.isSingleColor()) // check win
                    {
                      if (playerTurn && board.noDiceLeft()) // end turn or
                                                            // pass to
                                                            // computer
                      {
                        moveHandler.setMode((byte) 4);// set
                                                      // mode
                        moveHandler.showMessage(opponentTurnText,
                            (byte) 1);
                        view.repaint();
                        view.serviceRepaints();
                      }
                      else
                      {
                        // After a rejected double or a concession the game cannot continue, so
                        // going back resets to the main menu.
                        if (conceded || doubleRejected) // start over
                                                        // after
                                                        // reject
                                                        // or
                                                        // concede
                        {
                          gameInProgress = false;
                          newGame();
                          moveHandler.setMode((byte) 20);
                        }
                        else
                        {
                          view.turnPending = true; // show the
                                                   // turn and
                                                   // everything
                                                   // else
                          moveHandler.setMode((byte) 4);
                          view.resetDirtyRegion();
                        }

                      }
                    }
                    else
                    // if someone won
                    {
                      view.turnPending = true; // show the
                                               // turn and
                                               // everything
                                               // else
                      gameInProgress = false;
                      newGame();
                      moveHandler.setMode((byte) 20);
                    }
                    break;
                }
                break;
            } // switch moveHandler.getMenuId()
            break;
          case -11:
          case 56:
            moveHandler.selectNext();
            break;
          case -10:
          case 50:
            moveHandler.selectPrevious();
            break;
        } // switch keyCode in option menus
        break;
      // Screens 13 to 16 advance one per confirm key, and 16 returns to the menu. Each key ticks
      // and repaints here because run() skips these modes.
      case 13:
        if ((keyCode == -21) || (keyCode == 54) || (keyCode == 53)
            || (keyCode == -14) || (keyCode == -20))
        {
          moveHandler.setMode((byte) 14);
        }
        moveHandler.tick();
        view.repaint();
        view.serviceRepaints();
        break;
      case 14:
        if ((keyCode == -21) || (keyCode == 54) || (keyCode == 53)
            || (keyCode == -14) || (keyCode == -20))
        {
          moveHandler.setMode((byte) 15);
        }
        moveHandler.tick();
        view.repaint();
        view.serviceRepaints();
        break;
      case 15:
        if ((keyCode == -21) || (keyCode == 54) || (keyCode == 53)
            || (keyCode == -14) || (keyCode == -20))
        {
          moveHandler.setMode((byte) 16);
        }
        moveHandler.tick();
        view.repaint();
        view.serviceRepaints();
        break;
      case 16:
        if ((keyCode == -21) || (keyCode == 54) || (keyCode == 53)
            || (keyCode == -14) || (keyCode == -20))
        {
          moveHandler.setMode((byte) 20);
          inMenu = true;
        }
        moveHandler.tick();
        view.repaint();
        view.serviceRepaints();
        break;
      // Any listed key returns to the menu; other keys are ignored.
      case 19:
        switch (keyCode)
        {
          case -21:
          case -20:
          case -14:
          case 51:
          case 53:
          case 54: // back to the menu
            moveHandler.setMode((byte) 20);
            inMenu = true;
            moveHandler.tick();
            break;
        }
        break;
    }// switch(whatmode)
  }// else=if inMenu

  } // check if multiple candidates and toss up a message

  /**
   * A candidate list of size 1 leaves this stone nowhere to go, so the selection is dropped.
   */
  public boolean checkSingleMove()
  {
    if (candidates.size() == 1)
    {
      moveHandler.showMessage(noMovesStoneText, (byte) 1);
      view.pieceSelected = false;
      return true;
    }
    else
      return false;
  }

  /**
   * Doubling is offered only below 64 with a centred or white-owned cube. 64 is reached after six
   * doublings from 1.
   */
  public void showTurnMenu() // show menu
  {
    if (((board.cubeOwner == ' ') && (board.cubeValue < board.cubeMax))
                          || ((board.cubeOwner == 'W')&& (board.cubeValue < board.cubeMax))) // if offer double is a possibility
    {
      turnMenuItems = new String[3];
      turnMenuItems[0] = "Your turn";
      turnMenuItems[1] = "Roll dice";
      turnMenuItems[2] = "Offer double";
    }
    else if ((board.cubeOwner == 'B') || (board.cubeValue == board.cubeMax)) // if offer
                                                                  // double is not
                                                                  // possible
    {
      turnMenuItems = new String[2];
      turnMenuItems[0] = "Your turn";
      turnMenuItems[1] = "Roll dice";
    }
    moveHandler.showMenu(turnMenuItems, (byte) 0);
  }

  /**
   * The items are rebuilt only when all white stones are home; otherwise the previous array is
   * shown.
   */
  public void showBearOffMenu() // bear-off menu
  {
    if (board.allHome('W')) // make sure we can really bear stones off
    {
      bearOffMenuItems = new String[3];
      bearOffMenuItems[0] = "Bear Off?";
      bearOffMenuItems[1] = "Yes";
      bearOffMenuItems[2] = "No";
    }
    moveHandler.showMenu(bearOffMenuItems, (byte) 1);
  }

  /**
   * Shows the value after doubling: a cube of 2 offers 4.
   */
  public void showDoubleOffer() // offer double menu
  {
    doubleMenuItems = new String[3];
    doubleMenuItems[0] = "Opponent offers a double of " + (board.cubeValue * 2);
    doubleMenuItems[1] = "Yes";
    doubleMenuItems[2] = "No";
    moveHandler.showMenu(doubleMenuItems, (byte) 2); // show
                                                     // double
                                                     // menu
  }

  public void showNewGameMenu() // show new game menu
  {
    newGamePending = true;
    newGameMenuItems = new String[3];
    newGameMenuItems[0] = "Start new game?";
    newGameMenuItems[1] = "Yes";
    newGameMenuItems[2] = "No";
    moveHandler.showMenu(newGameMenuItems, (byte) 3); // show new
                                                      // game menu
  }

  /**
   * Record layout is players, board, int cursor, boolean noMovesPossible. loadGame reads in
   * exactly this order. Old records are deleted first, so the store holds at most one save.
   */
  public void saveGame() // save to RMS
  {
    try
    {
      clearSaves(); // clear old records and start with new ones
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bas);

      players.save(dos); // stream out player info
      board.save(dos); // stream out the board plot

      dos.writeInt(cursor); // the stream of where the cursor was
      dos.writeBoolean(noMovesPossible); // see if a turn end was pending

      byte[] curSaveData = bas.toByteArray();
      // write the resulting byte set to the rec store
      saveStore.addRecord(curSaveData, 0, curSaveData.length);

      saveStore.closeRecordStore();
      saveStore = RecordStore.openRecordStore("KlondikeSaveGames", true);
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }

  }

  /**
   * Reads only the first enumerated record, which relies on saveGame keeping a single record.
   * Players and board are overwritten in place, so an exception part way through leaves a partly
   * restored game.
   */
  public void loadGame()
  {
    try
    {
      ByteArrayInputStream bin = null;
      if (!hasSavedGame())
        return;
      try
      {
        // Obtain the saved game.
        int id = saveStore.enumerateRecords(null, null, false).nextRecordId();
        // Obtain a byte array representing the game configuration.
        byte[] bytes = saveStore.getRecord(id);
        bin = new ByteArrayInputStream(bytes);
      }
      catch (Exception saveStoreException)
      {
        saveStoreException.printStackTrace();
      }

      DataInputStream din = new DataInputStream(bin);

      players.load(din); // resume player info
      board.load(din); // resume board plot

      cursor = din.readInt(); // where user left the cursor
      noMovesPossible = din.readBoolean(); // when this variable is true, need
                                           // to end turn or pass to opponent
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }
  }

  /**
   * Any failure counts as no saved game.
   */
  public boolean hasSavedGame() // check if rec store contains at least one record
  {
    try
    {
      return (countRecords(saveStore) > 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public int countRecords(RecordStore rs) // find out how many records are inside the rec
                                          // store
  {
    try
    {
      int numRecords = 0;
      RecordEnumeration re = saveStore.enumerateRecords(null, null, false);
      while (re.hasNextElement())
      {
        re.nextRecordId();
        numRecords++;
      }
      return numRecords;
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }
    return 0;
  }

  /**
   * The enumeration is not kept updated, so deleting records during the walk does not disturb it.
   * The store is then closed and reopened.
   */
  public void clearSaves()
  {
    try
    {
      int recId;
      RecordEnumeration recEnum = saveStore.enumerateRecords(null, null, false);
      while (recEnum.hasNextElement())
      {

        recId = recEnum.nextRecordId();
        saveStore.deleteRecord(recId);
      }
      saveStore.closeRecordStore();
      saveStore = RecordStore.openRecordStore("KlondikeSaveGames", true);
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
    }
  }

  public void stop() // stop tick after user quits
  {
    stopLoop(); // finish current graphic cycle
  }

} // controls the entire game
