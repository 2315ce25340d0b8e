package ee.ixverel.android.sudokusmarttv;

import java.util.Random;

/**
 * Builds a fully solved grid. mat is filled in place and returned as is, so each generator serves
 * one board.
 */
public class BoardGenerator
{
    private Random mRand;
    int[][] mat;

    public BoardGenerator()
    {
	mRand = new Random();
	mat = new int[9][9];
    }

    public int[][] generate()
    {
	// The diagonal boxes share no row or column, so they can be filled at random independently.
	// Backtracking then fills the rest, starting at row 0, column 3.
	fillDiagonal();
	fillRemaining(0, 3);
	return mat;
    }

    void fillDiagonal()
    {
	for(int i = 0; i < 9; i = i + 3)

	    // for diagonal box, start coordinates->i==j
	    fillBox(i, i);
    }

    // function to check if a number already exists in box
    boolean unUsedInBox(int rowStart, int colStart, int num)
    {
	for(int i = 0; i < 3; i++)
	    for(int j = 0; j < 3; j++)
		if(mat[rowStart + i][colStart + j] == num)
		    return false;

	return true;
    }

    // Fill a 3 x 3 matrix.
    void fillBox(int row, int col)
    {
	int num;
	for(int i = 0; i < 3; i++)
	{
	    for(int j = 0; j < 3; j++)
	    {
		// Redraws until the digit is not yet in the box.
		do
		{
		    num = randomGenerator(9);
		} while(!unUsedInBox(row, col, num));

		mat[row + i][col + j] = num;
	    }
	}
    }

    // Random generator
    int randomGenerator(int num)
    {
	// Returns 1..num inclusive.
	return (int) Math.floor((Math.random() * num + 1));
    }

    // Check if safe to put in cell
    boolean CheckIfSafe(int i, int j, int num)
    {
	return (unUsedInRow(i, num) && unUsedInCol(j, num) && unUsedInBox(i - i % 3, j - j % 3, num));
    }

    // check in the row for existence
    boolean unUsedInRow(int i, int num)
    {
	for(int j = 0; j < 9; j++)
	    if(mat[i][j] == num)
		return false;
	return true;
    }

    // check in the column for existence
    boolean unUsedInCol(int j, int num)
    {
	for(int i = 0; i < 9; i++)
	    if(mat[i][j] == num)
		return false;
	return true;
    }

    // A recursive function to fill remaining
    // matrix
    boolean fillRemaining(int i, int j)
    {
	if(j >= 9 && i < 8)
	{
	    i = i + 1;
	    j = 0;
	}
	if(i >= 9 && j >= 9)
	    return true;

	// Skips the prefilled diagonal boxes: columns 0-2 in rows 0-2, 3-5 in rows 3-5, and 6-8 in
	// rows 6-8 by jumping to the next row.
	if(i < 3)
	{
	    if(j < 3)
		j = 3;
	} else if(i < 6)
	{
	    if(j == (i / 3) * 3)
		j = j + 3;
	} else
	{
	    if(j == 6)
	    {
		i = i + 1;
		j = 0;
		if(i >= 9)
		    return true;
	    }
	}

	for(int num = 1; num <= 9; num++)
	{
	    if(CheckIfSafe(i, j, num))
	    {
		mat[i][j] = num;
		if(fillRemaining(i, j + 1))
		    return true;

		mat[i][j] = 0;
	    }
	}
	return false;
    }

    /**
     * Blanks 50 distinct filled cells; it never ends if fewer than 50 cells are nonzero.
     */
    public void removeKDigits()
    {
	int k = 50;
	while(k != 0)
	{
	    // pick random coordinates i and j
	    int i = mRand.nextInt(9);
	    int j = mRand.nextInt(9);

	    if(mat[i][j] != 0)
	    {
		mat[i][j] = 0;
		k--;
	    }
	}
    }
}
