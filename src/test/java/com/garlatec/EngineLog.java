package com.garlatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlatec.red.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does and reads what the engine stand-in was told. */
final class EngineLog
{
    /** A fresh process for each test: the helpers that keep state get new singletons. */
    static void freshProcess() throws ReflectiveOperationException
    {
        for (Class<?> helper : new Class<?>[] {VuOnlineHelper.class, VuAdHelper.class, VuBillingHelper.class}) {
            Field instance = helper.getDeclaredField("smInstance");
            instance.setAccessible(true);
            instance.set(null, helper.getDeclaredConstructor().newInstance());
        }
    }

    static MainActivity start() throws ReflectiveOperationException
    {
        freshProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        return activity;
    }

    /** Runs the main looper until it has nothing left, worker threads' posts included. */
    static void idle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    static List<String> lines()
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
