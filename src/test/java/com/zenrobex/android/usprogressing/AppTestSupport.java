package com.zenrobex.android.usprogressing;

import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared by the Robolectric tests: each test gets a new Application and files folder, while the
 * managers' static instances would live on in the sandbox, so they are dropped after each test.
 */
public final class AppTestSupport {

    private AppTestSupport() {}

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {DataManager.class, AchievementManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the background work that the screens start has posted its result. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(10);
        }
    }

    /** Calls a DataManager write and waits for its callback; an error fails the test. */
    public static String await(Consumer<DataManager.DataCallback> call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        call.accept(new DataManager.DataCallback() {
            @Override public void onSuccess(String message) { result.set(message); done.countDown(); }
            @Override public void onError(String message) { error.set(message); done.countDown(); }
        });
        if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("no callback");
        if (error.get() != null) throw new AssertionError("write failed: " + error.get());
        return result.get();
    }
}
