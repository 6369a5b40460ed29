package com.lorrilix.nexgtv;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets Volley's and Picasso's threads answer: runs the main looper until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper for about the given time, letting posted delays and HTTP replies through. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
