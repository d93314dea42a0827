package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.rallador.videopephotosetphotoonvideo.R;
import com.rallador.videopephotosetphotoonvideo.STULGHT_MainActivity;
import com.rallador.videopephotosetphotoonvideo.STULGHT_video_editor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Stand-in for the rest of the device, for the start and the tests: its CPU type, its gallery and
 * its mounted storage; and the user's way from the launcher to the editor.
 */
public final class Device {

    public static void install() {
        // Robolectric reports an ARM CPU, whose check in the FFmpeg library loads a native library
        // that isn't here. As x86 the library copies its asset x86/ffmpeg: stubs/assets/x86/ffmpeg.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // A new process: the library's singleton is made anew for this app. Its constructor clears
        // the app's ApplicationInfo flags but FLAG_DEBUGGABLE (flags &= ...): on a device that is
        // the process's own copy, here the package manager's, which then no longer starts the
        // app's activities. So the flags are put back.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        int flags = info.flags;
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        info.flags = flags;
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the launcher, picks video in the gallery and gives the editor, prepared and laid out. */
    public static STULGHT_video_editor openEditor(File video) {
        install();
        STULGHT_MainActivity main = Robolectric.setupActivity(STULGHT_MainActivity.class);
        main.findViewById(R.id.btn_pick).performClick();
        Gallery.pick(main, video);
        STULGHT_video_editor editor = Robolectric.buildActivity(STULGHT_video_editor.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }
}
