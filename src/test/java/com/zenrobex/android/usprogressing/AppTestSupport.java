package com.zenrobex.android.usprogressing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenrobex.android.usprogressing.activities.MainActivity;
import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.ValueEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    public static DataManager dataManager() {
        return DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores an entry as the Tracker does and waits until it is written. */
    public static ValueEntry store(String category, int points, long timestamp) throws InterruptedException {
        ValueEntry entry = new ValueEntry.Builder(category, "Entry " + points).description("Logged")
                .valuePoints(points).timestamp(timestamp).build();
        await(callback -> dataManager().addValueEntry(entry, callback));
        return entry;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the dashboard as the launcher does and waits for its first load. */
    public static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> text(main, R.id.tv_daily_goal_progress).length() > 0);
        return main;
    }

    /** Starts the screen that an action on the dashboard asked for, as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <T extends Activity> T openFromDrawer(MainActivity main, int navId, Class<T> expected) {
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(navId, 0);
        return openNext(main, expected);
    }

    /** Lays the list out at a phone's size, as nothing draws it here, and returns a row's view. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
