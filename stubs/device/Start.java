package device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rallador.videopephotosetphotoonvideo.STULGHT_video_editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric on the video named by -Dvideo, from the
 * launcher to the editor, prints what the editor read and writes target/editor.png.
 * mvn -q test -Dtest=Start -Dvideo=clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        STULGHT_video_editor editor = Device.openEditor(new File(System.getProperty("video")).getAbsoluteFile());
        shadowOf(Looper.getMainLooper()).idle();
        for (String field : new String[]{"vw", "vh", "mDuration", "mStartPosition", "mEndPosition"}) {
            System.out.println(field + " = " + ReflectionHelpers.getField(editor, field));
        }
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
