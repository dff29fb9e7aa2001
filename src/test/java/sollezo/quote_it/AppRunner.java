package sollezo.quote_it;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and waits for its background work. */
final class AppRunner {

    /** Runs the main looper until the condition holds; loaders and setup run on other threads. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The launcher intent of the manifest, for a user who has granted storage access. */
    static ActivityController<MainActivity> launcher() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launcherWithoutStorage();
    }

    /** The launcher intent of the manifest, for a user who has not granted storage access. */
    static ActivityController<MainActivity> launcherWithoutStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the public folders lie in external storage, which FileProvider shares;
        // FileProvider keeps its roots across tests, which each have their own folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent intent
 = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(MainActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** Starts MainActivity and waits until the Quote of the Day shows its quote. */
    static MainActivity start() {
        final MainActivity activity = launcher().setup().get();
        waitUntil(() -> text(activity, R.id.quoteText) != null);
        return activity;
    }

    /** Stops the activity as the system does before ending its process, and starts it from its saved state. */
    static MainActivity restart(ActivityController<MainActivity> controller) {
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        return launcher().setup(saved).get();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Installs another app whose activity takes the intents of this filter. */
    static void installApp(MainActivity activity, IntentFilter filter) {
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** The page that the pager shows. */
    static View page(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        find(activity.getWindow().getDecorView(), id).performClick();
        waitUntil(() -> true);
    }

    /** The text of the first shown view with this id, or null. */

    static String text(MainActivity activity, int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The first view with this id that is shown on screen. */
    static View find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
