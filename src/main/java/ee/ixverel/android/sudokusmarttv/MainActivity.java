/*
 * Drives a Sudoku game entirely from remote-control key events, routing every key through
 * dispatchKeyEvent instead of view focus or click listeners. Three integers hold all navigation
 * state: mPanelActive picks which overlay receives keys, mFocusOnElement tracks the focused button
 * or the grid on the main panel, and mFocusOnDifficultElement tracks the focused row in the
 * difficulty list. Game work such as cursor moves, digits, undo, hints, pencil marks and puzzle
 * generation is delegated to the Board view, while this activity repaints button colours and the
 * tips text to show focus. onCreate binds views, starts the banner ad and starts a one-second
 * refresh timer only on screens whose larger side is 1280 or 1920 pixels, and the mWorking flag it
 * sets gates all key handling. onDestroy cancels that timer.
 */
package ee.ixverel.android.sudokusmarttv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {

    /**
     * Sudoku grid view taken from the layout; it receives digits, cursor moves, undo, hint,
     * pencil-mark and generate calls, and it stays null when the screen size check in onCreate
     * fails.
     */
    private Board mBoard;

    /**
     * True until a difficulty row 0 to 5 is chosen on the difficulty panel; while true, CENTER on
     * Undo, Pencil marks and Hint does nothing. Nothing sets it back to true.
     */
    private boolean mEmptyBoard = true;

    /**
     * Each main-panel button is a layout whose background shows focus plus a TextView whose colour
     * follows it: focused means opaque yellow background with black text, plain means transparent
     * background with grey 192 text.
     */
    private RelativeLayout mButtonHintLayout;
    private RelativeLayout mButtonIntroLayout;
    private RelativeLayout mButtonUndoLayout;
    private RelativeLayout mButtonNewGameLayout;
    private RelativeLayout mButtonPencilMarksLayout;
    private RelativeLayout mButtonExitLayout;
    /**
     * Container for the whole difficulty list; New game shows it, and a row choice, Cancel or BACK
     * hides it again.
     */
    private RelativeLayout mButtonDifficultyLayout;
    /**
     * The seven row layouts from here to Cancel are in the same order as the values 0 to 6 of
     * mFocusOnDifficultElement, which the BACK handler relies on when it indexes them.
     */
    private RelativeLayout mButtonDifficultyBeginnerLayout;
    private RelativeLayout mButtonDifficultyEasyLayout;
    private RelativeLayout mButtonDifficultyMediumLayout;
    private RelativeLayout mButtonDifficultyTrickyLayout;
    private RelativeLayout mButtonDifficultyFiendishLayout;
    private RelativeLayout mButtonDifficultyDiabolicalLayout;
    private RelativeLayout mButtonDifficultyCancelLayout;

    /**
     * The banner row has no TextView, so its focus is shown by the background colour alone.
     */
    private RelativeLayout mButtonBannerLayout;
    /**
     * Loaded once in onCreate and again by the refresh timer after 300 seconds without a load.
     */
    private AdView mAdView;

    private TextView mButtonHintText;
    /**
     * Always shows the Board's undo record count in the form "   UNDO (n)", rewritten after each
     * digit, undo, hint and new game.
     */
    private TextView mButtonUndoText;
    private TextView mButtonNewGameText;
    /**
     * Shows the action the next CENTER press will perform, so it reads ON while the marks are
     * hidden and OFF while they are shown.
     */
    private TextView mButtonPencilMarksText;
    private TextView mButtonExitText;
    private TextView mButtonDifficultyBeginnerText;
    private TextView mButtonDifficultyEasyText;
    private TextView mButtonDifficultyMediumText;
    private TextView mButtonDifficultyTrickyText;
    private TextView mButtonDifficultyFiendishText;
    private TextView mButtonDifficultyDiabolicalText;
    private TextView mButtonDifficultyCancelText;
    /**
     * Explains whichever button is focused; each focus move replaces it, and every LEFT press on
     * the main panel sets the grid instructions.
     */
    private TextView mButtonTipsText;

    /**
     * Shown when the Board reports completion after an accepted digit; while it is up mPanelActive
     * is 2 and the next CENTER or BACK hides it.
     */
    private RelativeLayout mButtonCongratulationLayout;

    // focused element on the main panel is
    //   0 - Undo, 1 - Pencil marks, 2 - Hint, 3 - New game,
    //   4 - Exit, 5 - Banner, 7 - Sudoku grid
    private int mFocusOnElement = 3;
    /**
     * Focused difficulty row: 0 Beginner, 1 Easy, 2 Medium, 3 Tricky, 4 Fiendish, 5 Diabolical, 6
     * Cancel. Values 0 to 5 are passed unchanged to Board.generate, and every opening of the panel
     * resets it to 0.
     */
    private int mFocusOnDifficultElement = 0;
    // active panel is
    //   0 - Sudoku grid
    //   1 - choose difficulty
    //   2 - congratulations
    //   3 - Sudoku introduction
    private int mPanelActive = 3;
    /**
     * Set only when onCreate accepts the screen size; since the views are bound only in that case,
     * it keeps dispatchKeyEvent from touching null fields.
     */
    private boolean mWorking = false;

    /**
     * Counts refresh-timer ticks since the last ad load; both the ad listener and the timer reset
     * it to 0.
     */
    private int mSecondsSinceLastLoad;

    /**
     * Ad refresh timer started in onCreate; cancelled in onDestroy.
     */
    private CountDownTimer mRefreshTimer;

    /**
     * Consumes nearly every key so the framework never moves view focus: actions run only on
     * ACTION_UP, and the checks at the end pass only BACK, and CENTER while the banner is focused
     * on the main panel, to the default dispatch. Key down events of every other key are swallowed
     * by the final return.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Without a supported screen none of the views are bound, so every key skips straight to
        // the passthrough checks at the end.
        if (mWorking)
        {
            // handle only when key is pressed up
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Only the key code matters here; repeat counts and meta state are ignored.
                int keyCode = event.getKeyCode();
                // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit
                // itself, for example KEYCODE_7 minus KEYCODE_0 is 7; key 0 is passed to the Board
                // like any other digit.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    // Only grid focus is checked here, not which panel is active.
                    if (mFocusOnElement == 7) {
                        // The Board decides whether the digit is accepted; a refused digit leaves
                        // the undo label unchanged and skips the completion check.
                        boolean isAllowedDigit = mBoard.digitEntered(keyCode - KeyEvent.KEYCODE_0);
                        if (isAllowedDigit) {
                            // The count is read back from the Board rather than incremented here,
                            // so the label matches whatever the Board recorded for this digit.
                            mButtonUndoText.setText("   UNDO (" + String.valueOf(mBoard.getUndoRecordCount()) + ")");
                            // check if completed
                            if (mBoard.isCompleted()) {
                                // Completion is checked only after an accepted digit; the overlay
                                // goes over the finished board and panel 2 then takes CENTER and
                                // BACK until it is dismissed.
                                mButtonCongratulationLayout.setVisibility(View.VISIBLE);
                                mPanelActive = 2;
                            }
                        }
                    }
                } else if (keyCode != KeyEvent.KEYCODE_BACK) {
                    switch (keyCode) {
                        // On the main panel UP walks the button column from Banner (5) towards
                        // Undo (0), or moves the Board cursor when the grid (7) has focus; on the
                        // difficulty panel it walks rows from Cancel (6) towards Beginner (0).
                        // Other panels ignore it.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (mPanelActive == 0) {
                                switch (mFocusOnElement) {
                                    case 0:
                                    {
                                        // no move available
                                    } break;
                                    case 1:
                                    {
                                        // Each step clears the old button before highlighting the
                                        // new one, because no helper clears any other button, and
                                        // then updates the tips text and the focus index.
                                        unhighlightPencilMarks();
                                        highlightUndo();
                                        mButtonTipsText.setText("The Undo erases the last change done to the Sudoku reverting it to an older state.");
                                        mFocusOnElement = 0;
                                    } break;
                                    case 2:
                                    {
                                        unhighlightHint();
                                        highlightPencilMarks();
                                        mButtonTipsText.setText("Toggles on/off the pencil marks. Once you get beyond the beginner techniques of solving Sudoku puzzles, the correct number to place in a single cell is not always immediately obvious.");
                                        mFocusOnElement = 1;
                                    } break;
                                    case 3:
                                    {
                                        unhighlightNewGame();
                                        highlightHint();
                                        mButtonTipsText.setText("The Hint tells you the number so that you can continue solving Sudoku.");
                                        mFocusOnElement = 2;
                                    } break;
                                    case 4:
                                    {
                                        unhighlightExit();
                                        highlightNewGame();
                                        mButtonTipsText.setText("Generates a new Sudoku field of the selected difficulty. You can select from the beginner, easy, medium, tricky, fiendish and diabolical difficulties.");
                                        mFocusOnElement = 3;
                                    } break;
                                    case 5:
                                    {
                                        unhighlightBanner();
                                        highlightExit();
                                        mButtonTipsText.setText("Quits the game.");
                                        mFocusOnElement = 4;
                                    } break;
                                    // UP never leaves the grid; only LEFT enters it and a true
                                    // result from moveCursorRight leaves it.
                                    case 7:
                                    {
                                        mBoard.moveCursorUp();
                                    } break;
                                }
                            }
                            else if (mPanelActive == 1) {
                                switch (mFocusOnDifficultElement) {
                                    case 0: {
                                        // top element is here reached, there is no higher element
                                    } break;
                                    // For example, with focus on Easy (1) this turns Easy plain,
                                    // highlights Beginner and sets the focus to 0.
                                    case 1: {
                                        mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyBeginnerText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 0;
                                    } break;
                                    case 2: {
                                        mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyEasyText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 1;
                                    } break;
                                    case 3: {
                                        mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyMediumText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 2;
                                    } break;
                                    case 4: {
                                        mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyTrickyText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 3;
                                    } break;
                                    case 5: {
                                        mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyFiendishText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 4;
                                    } break;
                                    case 6: {
                                        mButtonDifficultyCancelLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyCancelText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 5;
                                    } break;
                                }
                            }
                            break;
                        // Mirror of UP: the main column runs down to Banner (5) and the difficulty
                        // list down to Cancel (6), and on the grid the Board cursor moves down.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (mPanelActive == 0) {

                                switch (mFocusOnElement) {
                                    case 0:
                                    {
                                        unhighlightUndo();
                                        highlightPencilMarks();
                                        mButtonTipsText.setText("Toggles on/off the pencil marks. Once you get beyond the beginner techniques of solving sudoku puzzles, the correct number to place in a single cell is not always immediately obvious.");
                                        mFocusOnElement = 1;
                                    } break;
                                    case 1:
                                    {
                                        unhighlightPencilMarks();
                                        highlightHint();
                                        mButtonTipsText.setText("The Hint tells you the number so that you can continue solving sudoku.");
                                        mFocusOnElement = 2;
                                    } break;
                                    case 2:
                                    {
                                        unhighlightHint();
                                        highlightNewGame();
                                        mButtonTipsText.setText("Generates a new sudoku field of the selected difficulty. You can select from the beginner, easy, medium, tricky, fiendish and diabolical difficulties.");
                                        mFocusOnElement = 3;
                                    } break;
                                    case 3:
                                    {
                                        unhighlightNewGame();
                                        highlightExit();
                                        mButtonTipsText.setText("Quits the game.");
                                        mFocusOnElement = 4;
                                    } break;
                                    case 4:
                                    {
                                        unhighlightExit();
                                        // Banner focus changes only its background, because the
                                        // banner row has no text to recolour.
                                        highlightBanner();
                                        mButtonTipsText.setText("Lear more about the advertisement.");
                                        mFocusOnElement = 5;
                                    } break;
                                    case 5:
                                    {
                                        // no move available
                                    } break;
                                    case 7:
                                    {
                                        // Same as UP, the grid keeps focus while the cursor moves
                                        // down inside it.
                                        mBoard.moveCursorDown();
                                    } break;

                                }
                            }
                            else if (mPanelActive == 1) {
                                switch (mFocusOnDifficultElement) {
                                    case 0: {
                                        // For example, with focus on Beginner (0) this turns
                                        // Beginner plain, highlights Easy and sets the focus to 1.
                                        mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyEasyText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 1;
                                    } break;
                                    case 1: {
                                        mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyMediumText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 2;
                                    } break;
                                    case 2: {
                                        mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyTrickyText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 3;
                                    } break;
                                    case 3: {
                                        mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyFiendishText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 4;
                                    } break;
                                    case 4: {
                                        mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 5;
                                    } break;
                                    case 5: {
                                        mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                        mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                        mButtonDifficultyCancelLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                        mButtonDifficultyCancelText.setTextColor(Color.rgb(0,0,0));
                                        mFocusOnDifficultElement = 6;
                                    } break;
                                    case 6: {
                                        // bottom element is here reached, there is no lower element
                                    } break;
                                }
                            }
                            break;
                        // LEFT works only on the main panel: from any button it moves focus into
                        // the grid, and from the grid it just moves the cursor.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mPanelActive == 0) {

                                // Clears the highlight of whichever button held focus, then
                                // records the grid as focused.
                                if (mFocusOnElement != 7) {
                                    // from which element have we arrived
                                    switch (mFocusOnElement) {
                                        case 0:
                                        {
                                            unhighlightUndo();
                                        } break;
                                        case 1:
                                        {
                                            unhighlightPencilMarks();
                                        } break;
                                        case 2:
                                        {
                                            unhighlightHint();
                                        } break;
                                        case 3:
                                        {
                                            unhighlightNewGame();
                                        } break;
                                        case 4:
                                        {
                                            unhighlightExit();
                                        } break;
                                        case 5:
                                        {
                                            unhighlightBanner();
                                        } break;
                                    }

                                    mFocusOnElement = 7;
                                }
                                // Runs on the press that enters the grid as well as on every later
                                // press.
                                mBoard.moveCursorLeft();
                                mButtonTipsText.setText("Use arrow keys of your remote to select the Sudoku cell and numbers to write to the selected cell. Also you can use Undo command to erase a number.");
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (mPanelActive == 0) {
                                // A true result from the Board hands focus to Undo, the top of the
                                // button column, with the matching highlight and tip; a false
                                // result leaves focus on the grid.
                                if (mBoard.moveCursorRight()) {
                                    mFocusOnElement = 0;
                                    mButtonUndoLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                    mButtonUndoText.setTextColor(Color.rgb(0,0,0));
                                    mButtonTipsText.setText("The Undo erases the last change done to the Sudoku reverting it to an older state.");
                                }
                            }
                            break;
                        // CENTER acts on the focused element of whichever panel is active.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // perform action on current element
                            // which element is active
                            switch (mPanelActive) {
                                case 0: {
                                    // which element on panel is active
                                    switch (mFocusOnElement) {
                                        case 0: {
                                            // Undo, Pencil marks and Hint all need a generated
                                            // board first, which this flag tracks.
                                            if (!mEmptyBoard) {
                                                mBoard.undoLastChange();
                                                // The label is refreshed from the Board after the
                                                // undo so it shows the remaining count.
                                                mButtonUndoText.setText("   UNDO (" + String.valueOf(mBoard.getUndoRecordCount()) + ")");
                                            }
                                        }
                                        break;
                                        case 1: {
                                            if (!mEmptyBoard) {
                                                // The label is set to the opposite of the new state,
                                                // naming what the next press will do.
                                                if (mBoard.isPencilMarksShown()) {
                                                    mBoard.hidePencilMarks();
                                                    mButtonPencilMarksText.setText("   PENCIL MARKS ON");
                                                } else {
                                                    mBoard.showPencilMarks();
                                                    mButtonPencilMarksText.setText("   PENCIL MARKS OFF");
                                                }
                                                // Requests a redraw of the Board so the change in
                                                // pencil marks shows on screen.
                                                mBoard.postInvalidate();
                                            }
                                        }
                                        break;
                                        case 2: {
                                            if (!mEmptyBoard) {
                                                // On a solved board no hint is asked for and only a
                                                // toast is shown.
                                                if (!mBoard.isCompleted()) {
                                                    // A false result from hint is reported as a board
                                                    // error; the undo label is refreshed in either case,
                                                    // since a hint may have changed the Board's record
                                                    // count.
                                                    if (!mBoard.hint())
                                                        toast("There is an error on board.");
                                                    mButtonUndoText.setText("   UNDO (" + String.valueOf(mBoard.getUndoRecordCount()) + ")");
                                                } else {
                                                    toast("The Sudoku is solved.");
                                                }
                                            }
                                        }
                                        break;
                                        case 3: {
                                            // Opening the difficulty panel always starts on
                                            // Beginner. Choosing a row with CENTER resets every
                                            // row's colours first, and BACK the focused row's,
                                            // so only Beginner is highlighted here. New game
                                            // keeps its own highlight and focus behind the panel.
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(255,255,255,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(0,0,0));
                                            // New game keeps its own highlight and focus index
                                            // behind the panel, so the main panel returns to them
                                            // after the choice.
                                            mButtonDifficultyLayout.setVisibility(View.VISIBLE);
                                            mFocusOnDifficultElement = 0;
                                            mPanelActive = 1;
                                        }
                                        break;
                                        case 4: {
                                            // finish closes the activity and System.exit(0) then
                                            // ends the whole process, so nothing after these calls
                                            // runs.
                                            finish();
                                            System.exit(0);
                                        }
                                        break;
                                    }
                                } break;
                                case 1: {
                                    // difficulty selection is made
                                    switch (mFocusOnDifficultElement) {
                                        // Rows 0 to 5 all run the same steps: hide the panel,
                                        // reset the six difficulty rows, return to the main panel,
                                        // generate a puzzle with the row index and reset the undo
                                        // label. For example, choosing Tricky (3) calls
                                        // generate(3). Cancel is not reset here because it cannot
                                        // be focused while one of these rows is.
                                        case 0: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            // The main-panel focus index is left untouched, so
                                            // focus returns to New game, where the panel was
                                            // opened from.
                                            mPanelActive = 0;
                                            mBoard.generate(mFocusOnDifficultElement);
                                            // The label is written as 0 directly rather than read
                                            // from the Board.
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            // From here on Undo, Pencil marks and Hint act on the
                                            // board.
                                            mEmptyBoard = false;
                                        } break;
                                        case 1: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                            // Easy is passed as 1.
                                            mBoard.generate(mFocusOnDifficultElement);
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            mEmptyBoard = false;
                                        } break;
                                        case 2: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                            // Medium is passed as 2.
                                            mBoard.generate(mFocusOnDifficultElement);
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            mEmptyBoard = false;
                                        } break;
                                        case 3: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                            // Tricky is passed as 3.
                                            mBoard.generate(mFocusOnDifficultElement);
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            mEmptyBoard = false;
                                        } break;
                                        case 4: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                            // Fiendish is passed as 4.
                                            mBoard.generate(mFocusOnDifficultElement);
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            mEmptyBoard = false;
                                        } break;
                                        case 5: {
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyBeginnerLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyBeginnerText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyEasyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyEasyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyMediumLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyMediumText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyTrickyLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyTrickyText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyFiendishLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyFiendishText.setTextColor(Color.rgb(192,192,192));
                                            mButtonDifficultyDiabolicalLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyDiabolicalText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                            // Diabolical is passed as 5, the highest level.
                                            mBoard.generate(mFocusOnDifficultElement);
                                            mButtonUndoText.setText("   UNDO (" + String.valueOf(0) + ")");
                                            mEmptyBoard = false;
                                        } break;
                                        case 6: {
                                            // Cancel closes the panel without generating, so the
                                            // board, the undo label and mEmptyBoard stay as they
                                            // were; only the Cancel row was highlighted, so only
                                            // it is reset.
                                            mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                                            mButtonDifficultyCancelLayout.setBackgroundColor(Color.argb(0,0,0,0));
                                            mButtonDifficultyCancelText.setTextColor(Color.rgb(192,192,192));
                                            mPanelActive = 0;
                                        } break;
                                    }
                                } break;
                                case 2: {
                                    // Dismissing the congratulations leaves the solved board and
                                    // the main-panel focus as they were.
                                    mButtonCongratulationLayout.setVisibility(View.INVISIBLE);
                                    mPanelActive = 0;
                                } break;
                                case 3: {
                                    // mPanelActive starts at 3, so this overlay takes the first
                                    // CENTER press after launch.
                                    mButtonIntroLayout.setVisibility(View.INVISIBLE);
                                    mPanelActive = 0;
                                } break;
                            }
                            break;
                    }
                } else if (mPanelActive != 0) {
                    // back closes any open panel
                    mButtonCongratulationLayout.setVisibility(View.INVISIBLE);
                    // All three overlays are hidden whichever one is open, which costs nothing for
                    // those already hidden.
                    mButtonDifficultyLayout.setVisibility(View.INVISIBLE);
                    mButtonIntroLayout.setVisibility(View.INVISIBLE);
                    // The focused difficulty row goes back to plain, so the next opening shows
                    // only Beginner highlighted.
                    if (mPanelActive == 1) {
                        // These arrays follow the order of mFocusOnDifficultElement, so its value
                        // picks the focused row; for example 6 resets Cancel and 2 resets Medium.
                        RelativeLayout[] rows = {mButtonDifficultyBeginnerLayout, mButtonDifficultyEasyLayout, mButtonDifficultyMediumLayout, mButtonDifficultyTrickyLayout, mButtonDifficultyFiendishLayout, mButtonDifficultyDiabolicalLayout, mButtonDifficultyCancelLayout};
                        TextView[] texts = {mButtonDifficultyBeginnerText, mButtonDifficultyEasyText, mButtonDifficultyMediumText, mButtonDifficultyTrickyText, mButtonDifficultyFiendishText, mButtonDifficultyDiabolicalText, mButtonDifficultyCancelText};
                        rows[mFocusOnDifficultElement].setBackgroundColor(Color.argb(0,0,0,0));
                        texts[mFocusOnDifficultElement].setTextColor(Color.rgb(192,192,192));
                    }
                    // Focus on the main panel is left as it was before the overlay opened.
                    mPanelActive = 0;
                    // Returning true keeps this BACK away from the default handling, so closing an
                    // overlay does not also close the activity.
                    return true;
                }
            }

        }
        // Reached for BACK on the main panel, for BACK key down events, and for every BACK while
        // mWorking is false; the default handling then applies.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // let the banner handle the center key when it is focused
        if((event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER)
                &&(mPanelActive == 0)
                &&(mFocusOnElement == 5)) {
            // CENTER in this case gets the default dispatch, on key down as well as on key up,
            // while the same press is otherwise ignored by the code above.
            return super.dispatchKeyEvent(event);
        }
        // Every other key, including the key down events of keys handled above, is consumed here
        // so the framework never moves focus or clicks views on its own.
        return true;
    }

    /**
     * Banner highlight changes the background only; unhighlightBanner undoes it.
     */
    private void highlightBanner() {
        mButtonBannerLayout.setBackgroundColor(Color.argb(255,255,255,0));
    }

    /**
     * Each highlight helper sets an opaque yellow background and black text on one button and
     * touches nothing else, so callers clear the previously focused button first.
     */
    private void highlightExit() {
        mButtonExitLayout.setBackgroundColor(Color.argb(255,255,255,0));
        mButtonExitText.setTextColor(Color.rgb(0,0,0));
    }

    private void highlightHint() {
        mButtonHintLayout.setBackgroundColor(Color.argb(255,255,255,0));
        mButtonHintText.setTextColor(Color.rgb(0,0,0));
    }

    private void highlightNewGame() {
        mButtonNewGameLayout.setBackgroundColor(Color.argb(255,255,255,0));
        mButtonNewGameText.setTextColor(Color.rgb(0,0,0));
    }

    private void highlightPencilMarks() {
        mButtonPencilMarksLayout.setBackgroundColor(Color.argb(255,255,255,0));
        mButtonPencilMarksText.setTextColor(Color.rgb(0,0,0));
    }

    private void highlightUndo() {
        mButtonUndoLayout.setBackgroundColor(Color.argb(255,255,255,0));
        mButtonUndoText.setTextColor(Color.rgb(0,0,0));
    }

    /**
     * The layout is always inflated, but views, ads and the refresh timer are set up only when the
     * size check passes; otherwise mWorking stays false and every key except BACK is swallowed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //check display characteristics
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills the metrics with the default display's size in pixels, read once at creation.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Takes the larger side so orientation does not matter; for example 1080 by 1920 gives
        // 1920 and passes, while 2160 by 3840 gives 3840 and fails.
        int largestDimension = (height >= width)? height : width;
        // only 1280 and 1920 wide screens are supported
        if (largestDimension==1280 || largestDimension==1920) {

            // Set before the views are bound; key events arrive only after onCreate returns, so
            // the handler never sees the flag without the bound views.
            mWorking = true;

            // init ads
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mAdView = findViewById(R.id.adView);

            // The Board is bound before the ad listener and the first ad request, and each
            // control's views are bound together with its text below.
            mBoard = findViewById(R.id.board);
            mButtonBannerLayout = findViewById(R.id.buttonBannerLayout);

            // Any successful load resets the counter, so the 300-second interval is always
            // measured from the most recent load, whether it came from here or from the timer.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mSecondsSinceLastLoad = 0;
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            // First ad request; later requests come only from the refresh timer.
            mAdView.loadAd(adRequest);

            mButtonCongratulationLayout = findViewById(R.id.buttonCongratulationLayout);
            mButtonDifficultyLayout = findViewById(R.id.buttonDifficultyLayout);
            mButtonDifficultyBeginnerLayout = findViewById(R.id.buttonDifficultyBeginnerLayout);
            mButtonDifficultyBeginnerText = findViewById(R.id.buttonDifficultyBeginnerText);
            mButtonDifficultyEasyLayout = findViewById(R.id.buttonDifficultyEasyLayout);
            mButtonDifficultyEasyText = findViewById(R.id.buttonDifficultyEasyText);
            mButtonDifficultyMediumLayout = findViewById(R.id.buttonDifficultyMediumLayout);
            mButtonDifficultyMediumText = findViewById(R.id.buttonDifficultyMediumText);
            mButtonDifficultyTrickyLayout = findViewById(R.id.buttonDifficultyTrickyLayout);
            mButtonDifficultyTrickyText = findViewById(R.id.buttonDifficultyTrickyText);
            mButtonDifficultyFiendishLayout = findViewById(R.id.buttonDifficultyFiendishLayout);
            mButtonDifficultyFiendishText = findViewById(R.id.buttonDifficultyFiendishText);
            mButtonDifficultyDiabolicalLayout = findViewById(R.id.buttonDifficultyDiabolicalLayout);
            mButtonDifficultyDiabolicalText = findViewById(R.id.buttonDifficultyDiabolicalText);
            mButtonDifficultyCancelLayout = findViewById(R.id.buttonDifficultyCancelLayout);
            mButtonDifficultyCancelText = findViewById(R.id.buttonDifficultyCancelText);
            mButtonExitLayout = findViewById(R.id.buttonExitLayout);
            mButtonExitText = findViewById(R.id.buttonExitText);
            mButtonUndoLayout = findViewById(R.id.buttonUndoLayout);
            mButtonUndoText = findViewById(R.id.buttonUndoText);
            mButtonHintLayout = findViewById(R.id.buttonHintLayout);
            mButtonHintText = findViewById(R.id.buttonHintText);
            mButtonNewGameLayout = findViewById(R.id.buttonNewGameLayout);
            mButtonNewGameText = findViewById(R.id.buttonNewGameText);
            mButtonPencilMarksLayout = findViewById(R.id.buttonPencilMarksLayout);
            mButtonPencilMarksText = findViewById(R.id.buttonPencilMarksText);
            // Bound so CENTER and BACK can hide the introduction, which the initial mPanelActive
            // of 3 treats as open.
            mButtonIntroLayout = findViewById(R.id.buttonIntroLayout);

            // Bound last; the tips text changes only on key presses, so its place in this order
            // does not matter.
            mButtonTipsText = findViewById(R.id.buttonTipsText);

            // reload the ad every 300 seconds
            mRefreshTimer = new CountDownTimer(860000000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Counts ticks rather than reading a clock; after a load at tick 0, ticks 1 to
                    // 299 only count and tick 300 sends the next request.
                    mSecondsSinceLastLoad++;
                    if (mSecondsSinceLastLoad >= 300) {
                        // Reset before the request so a slow or failed load does not trigger
                        // another request on the next tick.
                        mSecondsSinceLastLoad = 0;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }

    }

    /**
     * Stops the tick callbacks so they no longer reload the ad after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        // The timer exists only when onCreate accepted the screen size, hence the null check.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows a long toast; the hint and solved messages use it.
     */
    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Restores the transparent background that highlightBanner replaced.
     */
    private void unhighlightBanner() {
        mButtonBannerLayout.setBackgroundColor(Color.argb(0,0,0,0));
    }

    /**
     * Each unhighlight helper restores the plain look of one button, a transparent background with
     * grey 192 text, and is called before the next button is highlighted.
     */
    private void unhighlightExit() {
        mButtonExitLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mButtonExitText.setTextColor(Color.rgb(192,192,192));
    }

    private void unhighlightHint() {
        mButtonHintLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mButtonHintText.setTextColor(Color.rgb(192,192,192));
    }

    private void unhighlightNewGame() {
        mButtonNewGameLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mButtonNewGameText.setTextColor(Color.rgb(192,192,192));
    }

    /**
     * Used when focus leaves Pencil marks going up, going down or going left into the grid.
     */
    private void unhighlightPencilMarks() {
        mButtonPencilMarksLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mButtonPencilMarksText.setTextColor(Color.rgb(192,192,192));
    }

    /**
     * Used when focus leaves Undo going down or going left into the grid.
     */
    private void unhighlightUndo() {
        mButtonUndoLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mButtonUndoText.setTextColor(Color.rgb(192,192,192));
    }
}
