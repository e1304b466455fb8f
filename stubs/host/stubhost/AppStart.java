package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannonex.stoptinnitus.SplashScreen;
import com.lannonex.stoptinnitus.share.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The host's part of a start, which Android does on a device: starts the stub server, launches
 * SplashScreen by the launcher intent under Robolectric, lets the main looper and the config fetch
 * run, follows each activity that the app starts and prints what each screen shows.
 * Run by its own command (see README), not by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start(java.net.URI.create(AppInfo.getBaseUrl()).getPort());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // Unlike Android on a device, this follows at most five screens and waits for each next
        // start at most 100 rounds of 50 ms. An intent without a component ends the run, where
        // Android would resolve it to an activity.
        for (int screens = 0; screens < 5; screens++) {
            Intent next = null;
            for (int waited = 0; next == null && waited < 100; waited++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(activity).getNextStartedActivity();
            }
            print(activity);
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(started, next).setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printViews(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ProgressBar) {
            System.out.println(indent + "ProgressBar");
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println(indent + "WebView: " + (url != null ? url : "(nothing loaded)"));
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
                System.out.println(indent + "row " + row + ":");
                printViews(list.getAdapter().getView(row, null, list), indent + "  ");
            }
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "ImageButton: " + view.getContentDescription());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                printViews(((ViewGroup) view).getChildAt(child), indent);
            }
        }
    }
}
