/*
 * Launches MainActivity under Robolectric with native graphics on a 360 by 740 dp screen. It
 * prints the texts of the main views and renders the decor view into a PNG.
 */
package ph.alberix.tunnel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity in Robolectric, the app's host here, prints what its screen shows
 * and saves a picture of the screen as target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work already posted to the main looper, so the printed texts reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server:    " + activity.serverNameText.getText());
        System.out.println("Payload:   " + activity.tweakNameText.getText());
        System.out.println("Status:    " + activity.statusText.getText());
        System.out.println("Time left: " + activity.timeRemainingText.getText());
        // bytesInText and bytesOutText are static on MainActivity, unlike the other views read
        // above.
        System.out.println("Traffic:   " + MainActivity.bytesInText.getText() + " received, " + MainActivity.bytesOutText.getText() + " sent");

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, at four bytes per pixel.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:   target/screen.png");
    }
}
