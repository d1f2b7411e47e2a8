/*
 * The start command (README): runs the app in its host here, Robolectric, against the server
 * stand-in, the way Android launches it (App, then the launcher MainActivity); waits until the
 * first tab shows the server's first page and writes target/main-screen.png. Not part of the tests.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotra.ui.MainActivity;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PostServer server = new PostServer(new File("stubs/server/data"));
        server.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            long end = System.currentTimeMillis() + 30000;
            long shownAt = 0;
            while (System.currentTimeMillis() < end && (shownAt == 0 || System.currentTimeMillis() - shownAt < 2000)) {
                // Unlike a device, where the main looper runs by itself, Robolectric runs queued
                // main-thread work only when the looper is idled, so each pass advances its clock
                // by 50 ms and runs what is due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                RecyclerView list = activity.findViewById(R.id.listPosts);
                if (shownAt == 0 && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0)
                    shownAt = System.currentTimeMillis();
                // Idling moves only the looper's clock, so this real pause gives other threads
                // time to work.
                Thread.sleep(50);
            }
            if (shownAt == 0) throw new AssertionError("the first tab did not show the server's first page");
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
