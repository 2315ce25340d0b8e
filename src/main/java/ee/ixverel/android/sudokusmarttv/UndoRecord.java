/*
 * Holds one placed digit with its cell and the cells whose pencil mark for that digit was cleared,
 * so the placement can be reversed.
 */
package ee.ixverel.android.sudokusmarttv;

import java.util.ArrayList;

public class UndoRecord
{
    /**
     * Filled in order by addRecord; getChanges returns this same list, not a copy.
     */
    private ArrayList<PencilMarkChange> mChanges;
    private int mNumber;
    private int mX;
    private int mY;

    public UndoRecord(int number, int x, int y)
    {
	mChanges = new ArrayList<PencilMarkChange>();
	mNumber = number;
	mX = x;
	mY = y;
    }

    public void addRecord(int x, int y)
    {
	mChanges.add(new PencilMarkChange(x, y));
    }

    public ArrayList<PencilMarkChange> getChanges()
    {
	return mChanges;
    }

    public int getNumber()
    {
	return mNumber;
    }

    public int getX()
    {
	return mX;
    }

    public int getY()
    {
	return mY;
    }
}
