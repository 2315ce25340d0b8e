/*
 * Checks Board's rules by calling its public methods directly and reading its private grids
 * through reflection. Each test builds a fresh board, fills it with generate, then moves the
 * cursor one step at a time as the arrow keys do. A given is stored as its solved digit plus 16
 * and an entry as the bare digit. Pencil marks hold bit digit-1 for each candidate.
 */
package ee.ixverel.android.sudokusmarttv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on, through Board as MainActivity drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
    private Board mBoard;

    /**
     * Reads a private field of the board; Board has no getters for its grids.
     */
    static Object field(Object object, String name) throws Exception
    {
	// getDeclaredField searches only the object's own class, so fields inherited from a superclass
	// are not found.
	Field field = object.getClass().getDeclaredField(name);
	field.setAccessible(true);
	return field.get(object);
    }

    /**
     * Copies row by row, so a snapshot stays fixed while the board edits its own rows.
     */
    static int[][] copy(int[][] grid)
    {
	int[][] result = new int[9][];
	for(int y = 0; y < 9; y++)
	    result[y] = grid[y].clone();
	return result;
    }

    @Before
    public void setUp()
    {
	mBoard = new Board(RuntimeEnvironment.getApplication(), null);
    }

    private int[][] cells() throws Exception
    {
	return (int[][]) field(mBoard, "mBoard");
    }

    private int[][] marks() throws Exception
    {
	// This is Board's own array, so writing into it changes the board; the hint test relies on
	// that.
	return (int[][]) field(mBoard, "mPencilMarks");
    }

    private int solved(int x, int y) throws Exception
    {
	return ((int[][]) field(mBoard, "mBoardSolved"))[y][x];
    }

    /**
     * Moves the cursor from wherever it is to the cell, as the arrow keys do.
     */
    private void moveTo(int x, int y) throws Exception
    {
	// Each cursor call should move one cell, so each loop stops on the target; columns are settled
	// before rows.
	while((int) field(mBoard, "mCursorX") > x)
	    mBoard.moveCursorLeft();
	while((int) field(mBoard, "mCursorX") < x)
	    mBoard.moveCursorRight();
	while((int) field(mBoard, "mCursorY") > y)
	    mBoard.moveCursorUp();
	while((int) field(mBoard, "mCursorY") < y)
	    mBoard.moveCursorDown();
    }

    @Test
    public void generatedPuzzleKeepsExactlyTheTemplatesGivensOfASolvedGrid() throws Exception
    {
	// Starts above 81 so that level 0 passes the strictly-fewer check.
	int previousGivens = 82;
	for(int level = 0; level < 6; level++)
	{
	    mBoard.generate(level);
	    int[][] template = new BoardTemplate().getTemplate(level);
	    int givens = 0;
	    for(int y = 0; y < 9; y++)
	    {
		for(int x = 0; x < 9; x++)
		{
		    // Where the template has a given, Board must hold the solution plus 16; every other
		    // cell must be 0.
		    int expected = template[y][x] == 0 ? 0 : solved(x, y) + 16;
		    assertEquals("level " + level + " cell " + x + "," + y, expected, cells()[y][x]);
		    if(expected != 0)
			givens++;
		}
	    }
	    assertTrue("fewer givens at level " + level, givens < previousGivens);
	    previousGivens = givens;
	    // Every row, column and block of the solution holds 1..9 once.
	    for(int i = 0; i < 9; i++)
	    {
		int row = 0, column = 0, block = 0;
		for(int j = 0; j < 9; j++)
		{
		    row |= 1 << solved(j, i);
		    column |= 1 << solved(i, j);
		    block |= 1 << solved((i % 3) * 3 + j % 3, (i / 3) * 3 + j / 3);
		}
		// 1022 is bits 1 to 9 set (2 + 4 + ... + 512), so each digit appears and bit 0 stays
		// clear; a repeated digit would leave some bit unset.
		assertEquals(1022, row);
		assertEquals(1022, column);
		assertEquals(1022, block);
	    }
	}
    }

    @Test
    public void digitEnteredRefusesZeroAFilledCellAndAClash() throws Exception
    {
	mBoard.generate(0);
	// The Beginner template leaves the top right cell empty and gives the top left one.
	moveTo(8, 0);
	// The given digit shares row 0 with the target, so entering it must clash; % 16 strips the
	// given flag.
	int given = cells()[0][0] % 16;
	assertFalse(mBoard.digitEntered(0));
	assertFalse(mBoard.digitEntered(given));
	assertEquals(0, cells()[0][8]);
	assertTrue(mBoard.digitEntered(solved(8, 0)));
	// solved % 9 + 1 is always a different digit (9 gives 1, 4 gives 5); it is refused because the
	// cell is now filled.
	assertFalse(mBoard.digitEntered(solved(8, 0) % 9 + 1));
	assertEquals(solved(8, 0), cells()[0][8]);
	assertEquals(1, mBoard.getUndoRecordCount());
    }

    @Test
    public void undoGivesBackExactlyThePencilMarksTheEntryCleared() throws Exception
    {
	mBoard.generate(0);
	moveTo(8, 0);
	int[][] before = copy(marks());
	assertTrue(mBoard.digitEntered(solved(8, 0)));
	assertNotEquals(before[0][8], marks()[0][8]);
	mBoard.undoLastChange();
	for(int y = 0; y < 9; y++)
	    assertArrayEquals(before[y], marks()[y]);
	assertEquals(0, cells()[0][8]);
	assertEquals(0, mBoard.getUndoRecordCount());
    }

    @Test
    public void hintMarksAWrongEntryFirstThenOpensSinglesBeforeDoubles() throws Exception
    {
	mBoard.generate(0);
	// A wrong entry: a candidate of an empty cell that is not its solution.
	int wrongX = -1, wrongY = -1, wrongDigit = 0;
	for(int i = 0; i < 81 && wrongX < 0; i++)
	{
	    // The inner loop runs only while the cell is empty, so filled cells are skipped.
	    for(int digit = 1; digit <= 9 && cells()[i / 9][i % 9] == 0; digit++)
	    {
		if((marks()[i / 9][i % 9] & (1 << (digit - 1))) != 0 && digit != solved(i % 9, i / 9))
		{
		    wrongX = i % 9;
		    wrongY = i / 9;
		    wrongDigit = digit;
		    break;
		}
	    }
	}
	assertTrue(wrongX >= 0);
	moveTo(wrongX, wrongY);
	assertTrue(mBoard.digitEntered(wrongDigit));
	assertTrue(mBoard.hint());
	assertEquals(wrongX, (int) field(mBoard, "mErrorX"));
	assertEquals(wrongY, (int) field(mBoard, "mErrorY"));
	// Flagging the wrong entry adds no undo record.
	assertEquals(1, mBoard.getUndoRecordCount());
	mBoard.undoLastChange();

	// Every empty cell gets three candidates but one with one; then one with two.
	for(int candidates = 1; candidates <= 2; candidates++)
	{
	    int targetX = -1, targetY = -1;
	    for(int y = 0; y < 9; y++)
	    {
		for(int x = 0; x < 9; x++)
		{
		    if(cells()[y][x] != 0)
			continue;
		    boolean target = targetX < 0;
		    // The target gets (1 << candidates) - 1, which is digit 1 alone and then digits 1 and
		    // 2; every other empty cell gets 7, which is digits 1 to 3.
		    marks()[y][x] = target ? (1 << candidates) - 1 : 7;
		    if(target)
		    {
			targetX = x;
			targetY = y;
		    }
		}
	    }
	    assertTrue(mBoard.hint());
	    assertEquals(targetX, (int) field(mBoard, "mHintX"));
	    assertEquals(targetY, (int) field(mBoard, "mHintY"));
	    // The hint fills in the solution, not the marked candidate; in round two the target is the
	    // next empty cell.
	    assertEquals(solved(targetX, targetY), cells()[targetY][targetX]);
	    // Each opened cell adds one undo record.
	    assertEquals(candidates, mBoard.getUndoRecordCount());
	}
    }
}
