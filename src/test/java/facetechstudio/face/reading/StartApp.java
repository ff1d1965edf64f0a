/*
 * Drives a Robolectric app from its launcher activity through the activities it starts, following
 * only those started by the activity in front. It asserts nothing: the printed class names are the
 * result.
 */
package facetechstudio.face.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does, with Robolectric as the device: the launcher intent's
 * activity is created, each activity it starts is brought to the front, and the activity in front
 * is printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // This is null when the manifest has no launcher activity, and launch then fails on the
        // null intent.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Activity front = launch(intent);
        System.out.println("Launched: " + front.getClass().getName());
        // Five seconds of the app's own time: the splash takes about three.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The started intent is taken off the shadow's list, so each one is launched only
            // once.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                front = launch(next);
            }
        }
        System.out.println("In front: " + front.getClass().getName());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume and makes it visible, as a
        // launcher would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
