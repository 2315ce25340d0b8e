package ee.ixverel.android.sudokusmarttv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs MainActivity as a user would, on a 1920x1080 screen (-Dscreen=1280x720 for the
 * smaller one), presses the remote keys given in -Dkeys (names of KeyEvent without KEYCODE_, e.g.
 * "DPAD_CENTER 5"), writes the window to target/screen.png and prints the tips line and the latest
 * toast. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
    @Test
    public void play() throws Exception
    {
	String[] size = System.getProperty("screen", "1920x1080").split("x");
	RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h" + size[1] + "dp-land-mdpi");
	MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	for(String key : System.getProperty("keys", "").trim().split("\\s+"))
	{
	    if(key.isEmpty())
		continue;
	    int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
	    if(code == KeyEvent.KEYCODE_UNKNOWN)
		throw new IllegalArgumentException("unknown key " + key);
	    long now = SystemClock.uptimeMillis();
	    activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
	    activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
	    shadowOf(Looper.getMainLooper()).idle();
	}
	View window = activity.getWindow().getDecorView();
	Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
	window.draw(new Canvas(screen));
	try(FileOutputStream out = new FileOutputStream("target/screen.png"))
	{
	    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	System.out.println("Tips: " + ((TextView) activity.findViewById(R.id.buttonTipsText)).getText());
	System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
