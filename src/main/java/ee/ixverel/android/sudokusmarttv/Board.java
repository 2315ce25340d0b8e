/*
 * A 9x9 Sudoku board drawn as a custom view, with a cursor, pencil marks, hints and undo. generate
 * fills mBoardSolved with a full solution from BoardGenerator and keeps in mBoard only the cells
 * that a template marks, tagging each by adding 16. Pencil marks are computed once, then narrowed
 * by each placed digit and widened back by undo. Every placement goes through a digitEntered
 * overload, which pushes an UndoRecord listing the cells whose pencil-mark bit it cleared. The
 * cursor, error, hint and undo highlights are cell coordinates where an x of 9 lies off the board
 * and so highlights nothing; cursor moves, hint, generate and undo reset them before asking for a
 * redraw.
 */
package ee.ixverel.android.sudokusmarttv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class Board extends View {
    /**
     * Cell values: 0 is empty, 1 to 9 is a digit placed by the player or a hint, and 17 to 25 is a
     * given digit plus 16, so value % 16 yields the digit in both cases.
     */
    private int[][] mBoard;
    private int[][] mBoardSolved;
    /**
     * Per-cell bitmask of candidate digits, bit n-1 standing for digit n; for example 5 (binary
     * 101) means 1 and 3 are still possible. Filled cells hold 0 after fillPencilMarks.
     */
    private int[][] mPencilMarks;
    /**
     * Cursor column 0..8; 9 means off the board, which is where the constructor puts it and where
     * moveCursorRight can move it.
     */
    private int mCursorX;
    private int mCursorY;
    private boolean mDisplayPencilMarks;
    private int mHeight;
    private int mWidth;
    private int mErrorX;
    private int mErrorY;
    private int mHintX;
    private int mHintY;
    private Paint mPaint;
    private Random mRand;
    /**
     * Stack of placements, newest last; undoLastChange takes from the end.
     */
    private ArrayList<UndoRecord> mUndoRecords;
    private int mUndoX;
    private int mUndoY;

    /**
     * Coordinate pair used to collect candidate cells before one is picked at random.
     */
    private class BoardPosition
    {
	public BoardPosition(int x, int y)
	{
	    this.x = x;
	    this.y = y;
	}
	public int x = 0;
	public int y = 0;
    };

    public Board(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	mBoard = new int[9][9];
	mBoardSolved = new int[9][9];
	mPencilMarks = new int[9][9];
	mCursorX = 9;		// Cursor outside screen
	mCursorY = 0;
	mDisplayPencilMarks = false;
	mErrorX = 9;
	mErrorY = 0;
	mHintX = 9;
	mHintY = 0;
	mRand = new Random();
	mUndoRecords = new ArrayList<UndoRecord>();
	mUndoX = 9;
	mUndoY = 0;
	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	mPaint.setColor(Color.WHITE);
	mPaint.setStrokeWidth(2);
	mPaint.setSubpixelText(true);
	mPaint.setTextAlign(Paint.Align.CENTER);
	mPaint.setTextSize(50);
	mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Builds the candidate mask by adding 2^(i-1) for each digit i that fits the row, column and
     * block; for example, if only 2 and 9 fit, the result is 2 + 256 = 258.
     */
    private int computePencilMarks(int x, int y)
    {
	int value = 0;
	int mult = 1;

	for(int i = 1; i <= 9; i++)
	{
	    if(isDigitValid(x, y, i))
		value += mult;
	    mult *= 2;
	}
	return value;
    }

    /**
     * Player entry at the cursor. It is refused when the cursor is off the board, the cell already
     * holds any digit (given ones included), the number is outside 1..9, or the number clashes
     * with its row, column or block. A digit that fits but differs from the solution is accepted,
     * and tryFindError reports it later.
     */
    public boolean digitEntered(int number)
    {
	if(mCursorX < 0 || mCursorX >= 9 || mCursorY < 0 || mCursorY >= 9 || mBoard[mCursorY][mCursorX] != 0)
	    return false;
	if(number < 1 || number > 9 || !isDigitValid(mCursorX, mCursorY, number))
	    return false;
	// The record is created before validatePencilMarks so that it can collect every cell whose
	// mark gets cleared.
	UndoRecord rec = new UndoRecord(number, mCursorX, mCursorY);
	mBoard[mCursorY][mCursorX] = number;
	validatePencilMarks(mCursorX, mCursorY, number, rec);
	mUndoRecords.add(rec);
	postInvalidate();
	return true;
    }

    /**
     * Unchecked placement used by the hint methods to write the solution digit; it still records
     * undo data, so a hint can be undone like a player entry.
     */
    public void digitEntered(int number, int x, int y)
    {
	UndoRecord rec = new UndoRecord(number, x, y);
	mBoard[y][x] = number;
	validatePencilMarks(x, y, number, rec);
	mUndoRecords.add(rec);
	postInvalidate();
    }

    private void fillPencilMarks()
    {
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		if(mBoard[y][x] == 0)
		    mPencilMarks[y][x] = computePencilMarks(x, y);
		else
		    mPencilMarks[y][x] = 0;
	    }
	}
    }

    /**
     * levelID chooses the template whose zero cells become blanks. The generated grid is copied
     * into mBoardSolved before blanking and tagging, so mBoardSolved holds plain 1..9 digits. The
     * undo history is dropped because old records refer to the previous puzzle.
     */
    public void generate(int levelID)
    {
	BoardGenerator gen = new BoardGenerator();
	mErrorX = 9;		// Cursor outside screen
	mHintX = 9;
	mUndoX = 9;
	mBoard = gen.generate();
	mUndoRecords = new ArrayList<UndoRecord>();
	BoardTemplate template = new BoardTemplate();
	int[][] level = template.getTemplate(levelID);
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		mBoardSolved[y][x] = mBoard[y][x];
		if(level[y][x] == 0)
		    mBoard[y][x] = 0;
		else
		    mBoard[y][x] += 16;	// Mark given numbers
	    }
	}
	// Must run after blanking, since candidates depend on which digits remain.
	fillPencilMarks();
	postInvalidate();
    }

    public int getUndoRecordCount()
    {
	return mUndoRecords.size();
    }

    public void hidePencilMarks()
    {
	mDisplayPencilMarks = false;
    }

    /**
     * If a wrong player digit exists, only that digit is highlighted. Otherwise a random empty
     * cell gets its solution digit, preferring cells with one candidate, then two, then any.
     * Errors come first because wrong digits also narrow the pencil marks, so candidate counts may
     * be off while one stands. Returns false only when no error exists and no cell is empty.
     */
    public boolean hint()
    {
	mErrorX = 9;		// Cursor outside screen
	mHintX = 9;
	mUndoX = 9;
	// First check for errors
	if(tryFindError())
	    return true;
	// Then try to open one number
	if(tryOpenOneNumber())
	    return true;
	// Then try to open double number
	if(tryOpenDoubleNumber())
	    return true;
	// Finally try to open any number
	return tryOpenAnyNumber();
    }

    /**
     * True once no cell is 0; placed digits are not compared with the solution.
     */
    public boolean isCompleted()
    {
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		if(mBoard[y][x] == 0)
		    return false;
	    }
	}
	return true;
    }

    /**
     * The cell itself is included in each scan, so a digit already at posX, posY counts as invalid
     * there.
     */
    private boolean isDigitValid(int posX, int posY, int number)
    {
	if(!isDigitValidInBlock(posX, posY, number))
	    return false;
	if(!isDigitValidInColumn(posX, posY, number))
	    return false;
	return isDigitValidInRow(posX, posY, number);
    }

    private boolean isDigitValidInBlock(int posX, int posY, int number)
    {
	// Top-left corner of the 3x3 block; for example, posX 7 gives 6.
	int startX = (posX / 3) * 3;
	int startY = (posY / 3) * 3;
	for(int y = 0; y < 3; y++)
	{
	    for(int x = 0; x < 3; x++)
	    {
		if((mBoard[startY + y][startX + x] % 16) == number)	// Use %16 to also match given
									// numbers
		    return false;
	    }
	}
	return true;
    }

    private boolean isDigitValidInColumn(int posX, int posY, int number)
    {
	for(int y = 0; y < 9; y++)
	{
	    if((mBoard[y][posX] % 16) == number)
		return false;
	}
	return true;
    }

    private boolean isDigitValidInRow(int posX, int posY, int number)
    {
	for(int x = 0; x < 9; x++)
	{
	    if((mBoard[posY][x] % 16) == number)
		return false;
	}
	return true;
    }

    public boolean isPencilMarksShown()
    {
	return mDisplayPencilMarks;
    }

    private boolean isDoublePencilMark(int marks)
    {
	return countPencilMarks(marks) == 2;
    }

    private boolean isSinglePencilMark(int marks)
    {
	return countPencilMarks(marks) == 1;
    }

    public void moveCursorDown()
    {
	mErrorX = 9;		// Cursor outside screen
	mHintX = 9;
	mUndoX = 9;
	if(mCursorY < 8)
	{
	    mCursorY++;
	    postInvalidate();
	}
    }

    /**
     * Stops at column 0; from the off-board column 9 it brings the cursor back to 8.
     */
    public void moveCursorLeft()
    {
	mErrorX = 9;		// Cursor outside screen
	mHintX = 9;
	mUndoX = 9;
	if(mCursorX > 0)
	{
	    mCursorX--;
	    postInvalidate();
	}
    }

    /**
     * Unlike the other moves, this one may step to column 9, off the board, and returns true
     * exactly when that step is taken. The highlights are reset only when the cursor actually
     * moves.
     */
    public boolean moveCursorRight()
    {
	if(mCursorX < 9)
	{
	    mErrorX = 9;	// Cursor outside screen
	    mHintX = 9;
	    mUndoX = 9;
	    mCursorX++;
	    postInvalidate();
	    return mCursorX >= 9;
	}
	return false;
    }

    public void moveCursorUp()
    {
	mErrorX = 9;		// Cursor outside screen
	mHintX = 9;
	mUndoX = 9;
	if(mCursorY > 0)
	{
	    mCursorY--;
	    postInvalidate();
	}
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	int boardSize;
	int cellSize;
	// There are two fixed layouts, matching the two sizes onMeasure reports: cells 5 px apart,
	// blocks a further 21 px beyond three cells, and a 5 px margin. With 95 px cells the last cell
	// ends at 5 + 2*306 + 2*100 + 95 = 912, leaving 5 px of the 917.
	if(mWidth >= 917)
	{
	    boardSize = 917;
	    cellSize = 95;
	} else
	{
	    boardSize = 602;
	    cellSize = 60;
	}
	float halfCellSize = (float) cellSize / 2;
	// Puts the baseline near the bottom of the cell; for 95 px cells, 95 - 15.8 + 3 is about 82.
	float textPosY = cellSize - (float) cellSize / 6 + 3;
	float pencilPosXY = (float) cellSize / 4;
	float pencilPosY1 = (float) cellSize / 10;
	float smallFontSize = cellSize / 4;
	float boardLeft = (mWidth - boardSize) / 2.0f;
	float boardTop = (mHeight - boardSize) / 2.0f;
	float blockTop = boardTop + 5;
	// Paint board with black background
	mPaint.setColor(Color.BLACK);
	canvas.drawRect(boardLeft, boardTop, boardLeft + boardSize, boardTop + boardSize, mPaint);

	mPaint.setStrokeWidth(1);
	mPaint.setTextSize(cellSize);
	// boardIndex walks the cells block by block, three blocks across and then down, so toCellX and
	// toCellY turn it into board coordinates.
	int boardIndex = 0;
	// Alternates per block to get a checkerboard of block colors
	int shadedBlock = 0;

	for(int blockRun = 0; blockRun < 3; blockRun++)
	{
	    float left = boardLeft + 5;
	    for(int block = 0; block < 3; block++)
	    {
		float top = blockTop;
		for(int row = 0; row < 3; row++)
		{
		    float frameLeft = left;
		    for(int col = 0; col < 3; col++)
		    {
			int x = toCellX(boardIndex);
			int y = toCellY(boardIndex);
			boardIndex++;
			// Background priority is cursor, then error, hint, undo, then block shade. A marker at
			// x 9 never equals a cell's x, so it is skipped.
			final float squareRadius = 5f;
			// Pick cell background
			if(mCursorX == x && mCursorY == y)	// Cursor
			    mPaint.setColor(Color.rgb(255, 255, 100));
			else if(mErrorX == x && mErrorY == y)
			    mPaint.setColor(Color.rgb(255, 100, 100));
			else if(mHintX == x && mHintY == y)
			    mPaint.setColor(Color.rgb(100, 255, 100));
			else if(mUndoX == x && mUndoY == y)
			    mPaint.setColor(Color.rgb(100, 100, 255));
			else if(shadedBlock != 0)
			    mPaint.setColor(Color.LTGRAY);
			else
			    mPaint.setColor(Color.WHITE);
			// Draw rectangle
			float frameRight = frameLeft + cellSize;
			float framebottom = top + cellSize;
			canvas.drawRoundRect(frameLeft, top, frameRight, framebottom, squareRadius, squareRadius,
				mPaint);
			// Draw text or pencil marks
			if(mBoard[y][x] != 0)
			{
			    // Given digits (16 and up) are drawn in gray, player and hint digits in black. The
			    // text size is set for each cell because pencil marks shrink it.
			    mPaint.setColor(mBoard[y][x] < 16 ? Color.BLACK : Color.GRAY);
			    mPaint.setTextSize(cellSize);
			    canvas.drawText(String.valueOf(mBoard[y][x] % 16), frameLeft + halfCellSize, top + textPosY, mPaint);
			} else if(mDisplayPencilMarks)
			{
			    mPaint.setColor(Color.GRAY);
			    mPaint.setTextSize(smallFontSize);
			    // Draws the candidates as a 3x3 grid in digit order, with digit 1 at top-left,
			    // testing one bit per digit from the lowest.
			    int pencilMarks = mPencilMarks[y][x];
			    int pencilNumber = 1;
			    float posY = pencilPosXY;
			    int pencilBit = 1;
			    for(int i = 0; i < 3; i++)
			    {
				float posX = pencilPosXY;
				for(int j = 0; j < 3; j++)
				{
				    if((pencilMarks & pencilBit) == pencilBit)
					canvas.drawText(String.valueOf(pencilNumber), frameLeft + posX, top + posY + pencilPosY1,
						mPaint);
				    pencilBit *= 2;
				    posX += pencilPosXY;
				    pencilNumber += 1;
				}
				posY += pencilPosXY;
			    }
			}
			frameLeft += cellSize + 5;
		    }
		    top += cellSize + 5;
		}
		left += cellSize * 3 + 21;
		// With three blocks per band the toggle carries over into the next band, giving shades
		// 0,1,0 / 1,0,1 / 0,1,0.
		shadedBlock ^= 1;
	    }
	    blockTop += cellSize * 3 + 21;
	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
	int boardSize;
	// Reports a fixed square size from the display width and ignores the measure specs: 917 only
	// for a display 1920 px wide, else 602. onDraw picks its layout from the width later passed to
	// onSizeChanged.
	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	if(dm.widthPixels == 1920)
	    boardSize = 917;
	else
	    boardSize = 602;

	setMeasuredDimension(boardSize, boardSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	// Stored for onDraw, which centres the board within this size.
	mHeight = h;
	mWidth = w;
	super.onSizeChanged(w, h, oldw, oldh);
    }

    public void showPencilMarks()
    {
	mDisplayPencilMarks = true;
    }

    private void swapColumns(int index, int index2)
    {
	for(int i = 0; i < 9; i++)
	{
	    int tmp = mBoard[i][index];
	    mBoard[i][index] = mBoard[i][index2];
	    mBoard[i][index2] = tmp;
	}
    }

    private void swapGroupColumns(int index, int index2)
    {
	// Swaps a whole band of three columns; for example, (0, 2) swaps columns 0 and 6, 1 and 7, and
	// 2 and 8.
	for(int i = 0; i < 3; i++)
	    swapColumns(index * 3 + i, index2 * 3 + i);
    }

    private void swapGroupRows(int index, int index2)
    {
	// Swaps a whole band of three rows, pairing them the same way.
	for(int i = 0; i < 3; i++)
	    swapRows(index * 3 + i, index2 * 3 + i);
    }

    private void swapRows(int index, int index2)
    {
	for(int i = 0; i < 9; i++)
	{
	    int tmp = mBoard[index][i];
	    mBoard[index][i] = mBoard[index2][i];
	    mBoard[index2][i] = tmp;
	}
    }

    protected int toCellX(int index)
    {
	// index runs 0..80 in drawing order, nine cells per block. For example, index 13 is the fifth
	// cell of block 1, giving x = 1 + 3 = 4 here and y = 1 in toCellY.
	return (index % 9) % 3 + ((index / 9) % 3) * 3;
    }

    protected int toCellY(int index)
    {
	return (index % 9) / 3 + (index / 9) / 3 * 3;
    }

    private boolean tryFindError()
    {
	ArrayList<BoardPosition> errorList = new ArrayList<BoardPosition>();
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		// Check numbers entered by the player only
		if(mBoard[y][x] > 0 && mBoard[y][x] <= 9)
		{
		    // Compared with the plain digits in mBoardSolved; hint digits are copied from it, so
		    // only wrong player entries are collected.
		    if(mBoard[y][x] != mBoardSolved[y][x])
			errorList.add(new BoardPosition(x, y));
		}
	    }
	}
	if(errorList.size() > 0)
	{
	    // Picks a random error; only the highlight is set and the board is unchanged.
	    int rndIndex = 0;
	    if(errorList.size() > 1)
		rndIndex = mRand.nextInt(errorList.size());
	    mErrorX = errorList.get(rndIndex).x;
	    mErrorY = errorList.get(rndIndex).y;
	    postInvalidate();
	    return true;
	}
	return false;
    }

    private boolean tryOpenAnyNumber()
    {
	ArrayList<BoardPosition> cellList = new ArrayList<BoardPosition>();
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		// Last resort: any empty cell, regardless of its candidates.
		if(mBoard[y][x] == 0)
		    cellList.add(new BoardPosition(x, y));
	    }
	}
	if(cellList.size() > 0)
	{
	    int rndIndex = 0;
	    if(cellList.size() > 1)
		rndIndex = mRand.nextInt(cellList.size());
	    mHintX = cellList.get(rndIndex).x;
	    mHintY = cellList.get(rndIndex).y;
	    digitEntered(mBoardSolved[mHintY][mHintX], mHintX, mHintY);
	    return true;
	}
	return false;
    }

    private boolean tryOpenDoubleNumber()
    {
	ArrayList<BoardPosition> cellList = new ArrayList<BoardPosition>();
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		// Two candidates left; this is tried only when no single-candidate cell exists.
		if(mBoard[y][x] == 0 && isDoublePencilMark(mPencilMarks[y][x]))
		    cellList.add(new BoardPosition(x, y));
	    }
	}
	if(cellList.size() > 0)
	{
	    int rndIndex = 0;
	    if(cellList.size() > 1)
		rndIndex = mRand.nextInt(cellList.size());
	    mHintX = cellList.get(rndIndex).x;
	    mHintY = cellList.get(rndIndex).y;
	    digitEntered(mBoardSolved[mHintY][mHintX], mHintX, mHintY);
	    return true;
	}
	return false;
    }

    private boolean tryOpenOneNumber()
    {
	ArrayList<BoardPosition> cellList = new ArrayList<BoardPosition>();
	for(int y = 0; y < 9; y++)
	{
	    for(int x = 0; x < 9; x++)
	    {
		// Cells with exactly one candidate bit left; the digit placed is still read from
		// mBoardSolved.
		if(mBoard[y][x] == 0 && isSinglePencilMark(mPencilMarks[y][x]))
		    cellList.add(new BoardPosition(x, y));
	    }
	}
	if(cellList.size() > 0)
	{
	    int rndIndex = 0;
	    if(cellList.size() > 1)
		rndIndex = mRand.nextInt(cellList.size());
	    mHintX = cellList.get(rndIndex).x;
	    mHintY = cellList.get(rndIndex).y;
	    digitEntered(mBoardSolved[mHintY][mHintX], mHintX, mHintY);
	    return true;
	}
	return false;
    }

    public void undoLastChange()
    {
	if(mUndoRecords.size() > 0)
	{
	    UndoRecord prevChange = mUndoRecords.get(mUndoRecords.size() - 1);
	    // Return pencil marks
	    ArrayList<PencilMarkChange> changes = prevChange.getChanges();
	    // Rebuilds the digit's bit, 2^(number-1); for example, number 5 gives 16.
	    int pencilMark = 1;
	    int number = prevChange.getNumber();
	    for(int i = 1; i < number; i++)
	    {
		pencilMark *= 2;
	    }
	    for(int i = changes.size() - 1; i >= 0; i--)
	    {
		PencilMarkChange cg = changes.get(i);
		// Sets the bit back in every cell whose mark this placement cleared, including the placed
		// cell's own mark. Records are undone newest first, so later placements are already
		// reversed.
		mPencilMarks[cg.getY()][cg.getX()] |= pencilMark;
	    }
	    // Remove digit
	    mErrorX = 9;		// Cursor outside screen
	    mHintX = 9;
	    // The undone cell gets the blue undo highlight.
	    mUndoX = prevChange.getX();
	    mUndoY = prevChange.getY();
	    mBoard[mUndoY][mUndoX] = 0;
	    mUndoRecords.remove(mUndoRecords.size() - 1);
	    postInvalidate();
	}
    }

    /**
     * Clears the digit's bit from every cell in the placed cell's row, column and block, including
     * that cell. Each cleared cell is recorded once, because a cell met again by a later loop no
     * longer has the bit.
     */
    private void validatePencilMarks(int cellX, int cellY, int number, UndoRecord undoRecord)
    {
	int pencilMark = 1;
	for(int i = 1; i < number; i++)
	{
	    pencilMark *= 2;
	}
	// Fix column and row
	for(int i = 0; i < 9; i++)
	{
	    if((mPencilMarks[i][cellX] & pencilMark) == pencilMark)
	    {
		mPencilMarks[i][cellX] &= ~pencilMark;
		undoRecord.addRecord(cellX, i);
	    }
	    if((mPencilMarks[cellY][i] & pencilMark) == pencilMark)
	    {
		mPencilMarks[cellY][i] &= ~pencilMark;
		undoRecord.addRecord(i, cellY);
	    }
	}
	// Fix block
	int startX = (cellX / 3) * 3;
	int startY = (cellY / 3) * 3;
	for(int y = 0; y < 3; y++)
	{
	    for(int x = 0; x < 3; x++)
	    {
		if((mPencilMarks[startY + y][startX + x] & pencilMark) == pencilMark)
		{
		    mPencilMarks[startY + y][startX + x] &= ~pencilMark;
		    undoRecord.addRecord(startX + x, startY + y);
		}
	    }
	}
    }

    /**
     * Counts the set bits among the low nine; for example, 258 (digits 2 and 9) gives 2.
     */
    private int countPencilMarks(int pencilMark)
    {
	int pencilBit = 1;
	int count = 0;

	for(int i = 0; i < 9; i++)
	{
	    if((pencilMark & pencilBit) == pencilBit)
		count++;
	    pencilBit *= 2;
	}
	return count;
    }

    private int toNormalNumber(int number)
    {
	// For example, a given 21 becomes 5.
	if(number >= 16)		// Given number
	    return number - 16;
	return number;
    }
}
