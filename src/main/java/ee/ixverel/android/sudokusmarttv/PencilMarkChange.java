package ee.ixverel.android.sudokusmarttv;

/**
 * One cell whose pencil-mark bit was cleared by an entry, so that undo can give the bit back.
 */
public class PencilMarkChange
{
    private int mX;
    private int mY;

    public PencilMarkChange(int x, int y)
    {
	mX = x;
	mY = y;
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
