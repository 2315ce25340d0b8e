/*
 * Drives MainActivity only through remote key events on a 1920x1080 landscape screen. The tests
 * check what the user sees, plus Board's grids and cursor, which are read by reflection through
 * BoardTest's helpers. JUnit creates a new instance for each test, so the field initializers give
 * each test its own activity. After every key the main looper is idled, so work posted by the key
 * has run before the next key or check. As the tests walk it, the side menu runs from Undo at the
 * top through Pencil marks, Hint, New game and Exit to the banner, and focus starts on New game.
 */
package ee.ixverel.android.sudokusmarttv;

import static ee.ixverel.android.sudokusmarttv.BoardTest.copy;
import static ee.ixverel.android.sudokusmarttv.BoardTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the app, each driven from MainActivity with remote keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class MainActivityTest
{
    /**
     * A highlighted row has a yellow background and black text; a plain row has no background and
     * grey text.
     */
    private static final int YELLOW = 0xFFFFFF00;
    private static final int GREY = 0xFFC0C0C0;
    private static final int BLACK = 0xFF000000;
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
    private static final int BACK = KeyEvent.KEYCODE_BACK;

    /**
     * setupActivity takes the activity through create, start and resume, using the class's screen
     * qualifiers or a test's own.
     */
    private final MainActivity mActivity = Robolectric.setupActivity(MainActivity.class);
    private final Board mBoard = mActivity.findViewById(R.id.board);

    /**
     * Each key is a key-down then a key-up; returns whether the key-up was consumed.
     */
    private boolean press(int... keys)
    {
	// Only the last key-up's result is returned; the results of earlier keys are dropped.
	boolean consumed = false;
	for(int key : keys)
	{
	    mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
	    consumed = mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	    // Runs what the key posted to the main thread, so the next key and the asserts see its
	    // effects.
	    shadowOf(Looper.getMainLooper()).idle();
	}
	return consumed;
    }

    private String text(int id)
    {
	return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id)
    {
	return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Whether a menu item or row is highlighted; fails when it is neither highlighted nor plain.
     */
    private boolean highlighted(int layoutId, int textId)
    {
	View layout = mActivity.findViewById(layoutId);
	// A missing background counts as 0, which is the value a plain row must have.
	int background = layout.getBackground() == null ? 0 : ((ColorDrawable) layout.getBackground()).getColor();
	int textColor = ((TextView) mActivity.findViewById(textId)).getCurrentTextColor();
	if(background == YELLOW && textColor == BLACK)
	    return true;
	assertEquals(0, background);
	assertEquals(GREY, textColor);
	return false;
    }

    private int[][] cells() throws Exception
    {
	return (int[][]) field(mBoard, "mBoard");
    }

    private int solved(int x, int y) throws Exception
    {
	return ((int[][]) field(mBoard, "mBoardSolved"))[y][x];
    }

    private int givens() throws Exception
    {
	int count = 0;
	for(int[] row : cells())
	    for(int cell : row)
		count += cell > 16 ? 1 : 0;
	return count;
    }

    /**
     * Closes the intro and starts a Beginner game; focus stays on New game.
     */
    private void newBeginnerGame()
    {
	// Center closes the intro, Center on New game opens the level list, and Center on its top row,
	// Beginner, generates level 0.
	press(CENTER, CENTER, CENTER);
    }

    /**
     * With the grid focused, moves the cursor to the cell with the arrow keys.
     */
    private void moveTo(int x, int y) throws Exception
    {
	while((int) field(mBoard, "mCursorX") > x)
	    press(LEFT);
	while((int) field(mBoard, "mCursorX") < x)
	    press(RIGHT);
	while((int) field(mBoard, "mCursorY") > y)
	    press(UP);
	while((int) field(mBoard, "mCursorY") < y)
	    press(DOWN);
    }

    @Test
    public void startShowsBoardMenuTipsBannerAndIntro()
    {
	// The board is square, and this is its expected side on this screen.
	assertEquals(917, mBoard.getWidth());
	assertEquals(917, mBoard.getHeight());
	assertTrue(shown(R.id.buttonIntroLayout));
	assertFalse(shown(R.id.buttonDifficultyLayout));
	assertFalse(shown(R.id.buttonCongratulationLayout));
	assertTrue(shown(R.id.adView));
	assertEquals("   UNDO (0)", text(R.id.buttonUndoText));
	// The label names what the next press turns on, so it reads ON while the marks are hidden.
	assertEquals("   PENCIL MARKS ON", text(R.id.buttonPencilMarksText));
	assertTrue(highlighted(R.id.buttonNewGameLayout, R.id.buttonNewGameText));
	assertFalse(highlighted(R.id.buttonUndoLayout, R.id.buttonUndoText));
	assertFalse(highlighted(R.id.buttonExitLayout, R.id.buttonExitText));
	assertFalse(text(R.id.buttonTipsText).isEmpty());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void smallerScreenGetsTheSmallerBoard()
    {
	assertEquals(602, mBoard.getWidth());
	press(CENTER);
	assertFalse(shown(R.id.buttonIntroLayout));
    }

    @Test
    @Config(qualifiers = "w3840dp-h2160dp-land")
    public void unsupportedScreenIgnoresEveryKeyButBack()
    {
	// On this screen Center, Left and a digit all change nothing, so the intro stays.
	press(CENTER, LEFT, KeyEvent.KEYCODE_5);
	assertTrue(shown(R.id.buttonIntroLayout));
	assertFalse(mActivity.isFinishing());
	press(BACK);
	assertTrue(mActivity.isFinishing());
    }

    @Test
    public void introClosesWithCenterOrBack()
    {
	press(CENTER);
	assertFalse(shown(R.id.buttonIntroLayout));
	// A second activity is needed because the intro is already closed here; on it, Back only
	// closes the intro.
	MainActivity second = Robolectric.setupActivity(MainActivity.class);
	second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, BACK));
	second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, BACK));
	assertFalse(second.findViewById(R.id.buttonIntroLayout).getVisibility() == View.VISIBLE);
	assertFalse(second.isFinishing());
    }

    @Test
    public void upAndDownWalkTheSideMenuAndWriteTips()
    {
	// Down from New game reaches Exit, and the tips line follows the focus.
	press(CENTER, DOWN);
	assertTrue(highlighted(R.id.buttonExitLayout, R.id.buttonExitText));
	assertFalse(highlighted(R.id.buttonNewGameLayout, R.id.buttonNewGameText));
	assertEquals("Quits the game.", text(R.id.buttonTipsText));
	// The first Down reaches the banner and the second stays there; the banner shows focus by its
	// background alone.
	press(DOWN, DOWN);
	assertEquals(YELLOW, ((ColorDrawable) mActivity.findViewById(R.id.buttonBannerLayout).getBackground()).getColor());
	assertFalse(highlighted(R.id.buttonExitLayout, R.id.buttonExitText));
	// Five Ups from the banner reach Undo, and the sixth stays on that top row.
	press(UP, UP, UP, UP, UP, UP);
	assertEquals(0, ((ColorDrawable) mActivity.findViewById(R.id.buttonBannerLayout).getBackground()).getColor());
	assertTrue(highlighted(R.id.buttonUndoLayout, R.id.buttonUndoText));
	assertFalse(highlighted(R.id.buttonPencilMarksLayout, R.id.buttonPencilMarksText));
	assertTrue(text(R.id.buttonTipsText).startsWith("The Undo erases"));
    }

    @Test
    public void newGameGeneratesTheChosenLevelAndCancelOrBackKeepTheBoard() throws Exception
    {
	press(CENTER, CENTER);
	assertTrue(shown(R.id.buttonDifficultyLayout));
	assertTrue(highlighted(R.id.buttonDifficultyBeginnerLayout, R.id.buttonDifficultyBeginnerText));
	// Seven Downs from Beginner end on Cancel, the row below Diabolical.
	press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
	assertTrue(highlighted(R.id.buttonDifficultyCancelLayout, R.id.buttonDifficultyCancelText));
	assertFalse(highlighted(R.id.buttonDifficultyDiabolicalLayout, R.id.buttonDifficultyDiabolicalText));
	// Three Ups from Cancel reach Tricky, whose game has 29 givens.
	press(UP, UP, UP);
	assertTrue(highlighted(R.id.buttonDifficultyTrickyLayout, R.id.buttonDifficultyTrickyText));
	press(CENTER);
	assertFalse(shown(R.id.buttonDifficultyLayout));
	assertFalse(highlighted(R.id.buttonDifficultyTrickyLayout, R.id.buttonDifficultyTrickyText));
	assertEquals(29, givens());
	assertEquals("   UNDO (0)", text(R.id.buttonUndoText));

	int[][] board = copy(cells());
	// Center reopens the list, Down moves to Easy, and Back closes the list without starting a
	// game.
	press(CENTER, DOWN, BACK);
	assertFalse(shown(R.id.buttonDifficultyLayout));
	press(CENTER);
	// On reopening, the highlight starts again from the top instead of on Easy.
	assertFalse(highlighted(R.id.buttonDifficultyEasyLayout, R.id.buttonDifficultyEasyText));
	// Up at the top row stays put, six Downs reach Cancel, and Center closes the list with the
	// board unchanged.
	press(UP, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, CENTER);
	assertFalse(shown(R.id.buttonDifficultyLayout));
	assertArrayEquals(board, cells());
	press(CENTER, CENTER);
	// Beginner has 40 givens, which leaves 41 cells to fill.
	assertEquals(40, givens());
    }

    @Test
    public void leftEntersTheGridAndRightPastTheLastColumnReturnsToUndo() throws Exception
    {
	// Left from the menu enters the grid at column 8, row 0.
	press(CENTER, LEFT);
	assertFalse(highlighted(R.id.buttonNewGameLayout, R.id.buttonNewGameText));
	assertTrue(text(R.id.buttonTipsText).startsWith("Use arrow keys"));
	assertEquals(8, (int) field(mBoard, "mCursorX"));
	// Left gives column 7; Down, Down, Up gives row 1.
	press(LEFT, DOWN, DOWN, UP);
	assertEquals(7, (int) field(mBoard, "mCursorX"));
	assertEquals(1, (int) field(mBoard, "mCursorY"));
	// The first Right returns to column 8 and stays in the grid; only the second leaves it for
	// Undo.
	press(RIGHT);
	assertFalse(highlighted(R.id.buttonUndoLayout, R.id.buttonUndoText));
	press(RIGHT);
	assertTrue(highlighted(R.id.buttonUndoLayout, R.id.buttonUndoText));
	assertTrue(text(R.id.buttonTipsText).startsWith("The Undo erases"));
	press(DOWN);
	assertTrue(highlighted(R.id.buttonPencilMarksLayout, R.id.buttonPencilMarksText));
    }

    @Test
    public void numberKeysEnterFittingDigitsAndTheLastOneCongratulates() throws Exception
    {
	newBeginnerGame();
	// KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit gives its key; cell (8, 0) is
	// empty at Beginner.
	press(LEFT, KeyEvent.KEYCODE_0 + solved(8, 0));
	assertEquals(solved(8, 0), cells()[0][8]);
	assertEquals("   UNDO (1)", text(R.id.buttonUndoText));

	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		if(cells()[y][x] != 0)
		    continue;
		// The congratulation may only appear after the last empty cell is filled.
		assertFalse(shown(R.id.buttonCongratulationLayout));
		moveTo(x, y);
		press(KeyEvent.KEYCODE_0 + solved(x, y));
	    }
	}
	assertTrue(shown(R.id.buttonCongratulationLayout));
	press(CENTER);
	assertFalse(shown(R.id.buttonCongratulationLayout));
    }

    @Test
    public void undoRemovesTheLastEntry() throws Exception
    {
	newBeginnerGame();
	// Right from column 8 moves the focus to Undo, and Center undoes the entry.
	press(LEFT, KeyEvent.KEYCODE_0 + solved(8, 0), RIGHT, CENTER);
	assertEquals(0, cells()[0][8]);
	// mUndoX keeps the column of the cell that the undo cleared.
	assertEquals(8, (int) field(mBoard, "mUndoX"));
	assertEquals("   UNDO (0)", text(R.id.buttonUndoText));
    }

    @Test
    public void pencilMarksToggleWithTheLabel()
    {
	// Before any game, pressing Pencil marks changes neither the marks nor the label.
	press(CENTER, UP, UP, CENTER);
	assertFalse(mBoard.isPencilMarksShown());
	assertEquals("   PENCIL MARKS ON", text(R.id.buttonPencilMarksText));
	// This starts a Beginner game and climbs back to Pencil marks; now the press shows the marks
	// and the label flips to OFF.
	press(DOWN, DOWN, CENTER, CENTER, UP, UP, CENTER);
	assertTrue(mBoard.isPencilMarksShown());
	assertEquals("   PENCIL MARKS OFF", text(R.id.buttonPencilMarksText));
	press(CENTER);
	assertFalse(mBoard.isPencilMarksShown());
	assertEquals("   PENCIL MARKS ON", text(R.id.buttonPencilMarksText));
    }

    @Test
    public void hintOpensCellsUntilTheSudokuIsSolved() throws Exception
    {
	// Hint before any game opens nothing: there is no undo record and no given.
	press(CENTER, UP, CENTER);
	assertEquals("   UNDO (0)", text(R.id.buttonUndoText));
	assertEquals(0, givens());
	// This starts a Beginner game, then moves Up from New game to Hint.
	press(DOWN, CENTER, CENTER, UP);
	// The 40 givens leave 41 empty cells, so 41 hints solve the grid, each adding one undo record:
	// 40 + 41 = 81.
	for(int opened = 1; opened <= 41; opened++)
	{
	    press(CENTER);
	    assertEquals("   UNDO (" + opened + ")", text(R.id.buttonUndoText));
	}
	for(int y = 0; y < 9; y++)
	    for(int x = 0; x < 9; x++)
		assertEquals(solved(x, y), cells()[y][x] % 16);
	// No toast has appeared yet; the 42nd press, with no cell left to open, shows one.
	assertEquals(null, ShadowToast.getTextOfLatestToast());
	press(CENTER);
	assertEquals("The Sudoku is solved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitFinishesTheActivityAndEndsTheProcess()
    {
	press(CENTER, DOWN);
	SecurityManager previous = System.getSecurityManager();
	// This manager turns the exit call into an exception, so the test JVM keeps running and the
	// status can be read.
	System.setSecurityManager(new SecurityManager()
	{
	    @Override
	    public void checkExit(int status)
	    {
		throw new SecurityException("exit " + status);
	    }

	    // Lets every other permission check pass, so only exiting is blocked and the finally block
	    // can restore the previous manager.
	    @Override
	    public void checkPermission(Permission permission)
	    {
	    }
	});
	try
	{
	    press(CENTER);
	    fail("the process was not ended");
	} catch(SecurityException e)
	{
	    // Status 0 is the value the exit was called with.
	    assertEquals("exit 0", e.getMessage());
	} finally
	{
	    System.setSecurityManager(previous);
	}
	// The activity was marked finishing as well as asking to exit.
	assertTrue(mActivity.isFinishing());
    }

    @Test
    public void centerOnTheBannerAndBackOnTheMainPanelGoToTheFramework()
    {
	// The activity consumes Center when it closes the intro.
	assertTrue(press(CENTER));
	press(DOWN, DOWN);
	// Center on the banner goes to the framework, because the key-up is not consumed.
	assertFalse(press(CENTER));
	assertFalse(mActivity.isFinishing());
	press(BACK);
	assertTrue(mActivity.isFinishing());
    }

    @Test
    public void adIsRequestedAfter300SecondsWithoutALoadUntilTheActivityIsDestroyed() throws Exception
    {
	AdView adView = mActivity.findViewById(R.id.adView);
	// The activity's own listener is kept and wrapped, so loads are counted while the activity
	// still hears of each one.
	AdListener activityListener = (AdListener) field(adView, "mAdListener");
	int[] loads = { 0 };
	adView.setAdListener(new AdListener()
	{
	    @Override
	    public void onAdLoaded()
	    {
		loads[0]++;
		activityListener.onAdLoaded();
	    }
	});
	// There is no load in the first 290 s; by 310 s the timer has requested one.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
	assertEquals(0, loads[0]);
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	assertEquals(1, loads[0]);
	// A load from elsewhere restarts the count: none is requested 300 s after the last one.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
	// This outside load at about 510 s is the second; the timer's next load comes 300 s after it,
	// between 800 and 820 s.
	adView.loadAd(new AdRequest.Builder().build());
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
	assertEquals(2, loads[0]);
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	assertEquals(3, loads[0]);
	// After onDestroy, no further load is requested during 600 s.
	new Instrumentation().callActivityOnDestroy(mActivity);
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
	assertEquals(3, loads[0]);
    }
}
