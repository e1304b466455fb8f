package com.lannonex.stoptinnitus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lannonex.stoptinnitus.share.AppInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubhost.StubServer;

/** Starts the stub server and runs the app from its launcher, as the tests need it. */
public final class TestSupport {

    /** Starts the stub server (once) and has it answer from the default config. */
    public static void startServer() throws Exception {
        StubServer.start(URI.create(AppInfo.getBaseUrl()).getPort());
        StubServer.useConfig(StubServer.DEFAULT_CONFIG);
    }

    /** Has the stub server answer from the default config with the given fields (key, value, ...) changed. */
    public static void serveConfig(String... keyValues) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(StubServer.DEFAULT_CONFIG), StandardCharsets.UTF_8));
        for (int i = 0; i < keyValues.length; i += 2) {
            config.put(keyValues[i], keyValues[i + 1]);
        }
        Path file = File.createTempFile("config", ".json").toPath();
        Files.write(file, config.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.useConfig(file);
    }

    /** Runs the main looper, with the clock, until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean isDone = done.getAsBoolean();
        for (int i = 0; i < 200 && !isDone; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            isDone = done.getAsBoolean();
        }
        assertTrue(isDone);
    }

    /** Launches SplashScreen and returns the first activity it starts. */
    public static Intent launch() throws Exception {
        return nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** Starts the app from its launcher and returns the MainActivity that it opens. */
    public static MainActivity startMain() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
    }

    /** Taps a button of the latest dialog and lets the click run. */
    public static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, after the looper ran. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
