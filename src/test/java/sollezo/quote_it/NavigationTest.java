/*
 * Robolectric tests check how MainActivity moves between screens and how it handles side features.
 * They cover the drawer, home buttons, back handling, recreation, the support email, store links
 * and the interstitial ad, the rate prompt, the storage permission dialog and the database upgrade
 * on launch. Helpers run a drawer item by its menu id, then wait until the frame shows the
 * expected fragment class with the expected toolbar title. Rate prompt tests set a launch count
 * and first-launch time in the "apprater" preferences before launching, and
 * RatePrompt.shouldShowPrompt reads and updates them. Dialogs and started intents are read back
 * through Robolectric shadows.
 */
package sollezo.quote_it;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sollezo.quote_it.ui.DeviceInfo;
import sollezo.quote_it.ui.PermissionHelper;
import sollezo.quote_it.ui.RatePrompt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sollezo.quote_it.AppRunner.click;
import static sollezo.quote_it.AppRunner.screen;
import static sollezo.quote_it.AppRunner.text;
import static sollezo.quote_it.AppRunner.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Runs the drawer menu action for id as a tap would, then calls waitUntil with a condition
     * that already holds.
     */
    static void drawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        waitUntil(() -> true);
    }

    /**
     * Waits until the fragment in the frame is an instance of screen, then checks the toolbar
     * title.
     */
    static void opens(MainActivity activity, Class<? extends Fragment> screen, String title) {
        waitUntil(() -> screen.isInstance(screen(activity)));
        assertEquals(title, text(activity, R.id.toolbar_title));
    }

    @Test
    public void drawerItemsStarAndHomeButtonsOpenTheirScreens() {
        MainActivity activity = AppRunner.start();
        // Each row holds a menu id, the expected fragment class and the toolbar title; the last
        // row brings the app back to the Quote of the Day.
        Object[][] items = {
                {R.id.random, RandomFragment.class, "Random"}, {R.id.author, AuthorListFragment.class, "Authors"},
                {R.id.search, SearchFragment.class, "Search"}, {R.id.create, QuoteFragment.class, "Create"},
                {R.id.favorite, FavoriteFragment.class, "Favorites"}, {R.id.help, SupportFragment.class, "Help"},
                {R.id.sollezo, AppPromoFragment.class, "More apps"},
                {R.id.quoteofday, QuoteOfDayFragment.class, "Quote of the day"}};
        for (Object[] item : items) {
            drawerItem(activity, (Integer) item[0]);
            opens(activity, (Class<? extends Fragment>) item[1], (String) item[2]);
        }

        // The share item opens no screen; it sends the share URL string as plain text.
        drawerItem(activity, R.id.share_quoteit);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_quoteit_url), share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.favorite);
        opens(activity, FavoriteFragment.class, "Favorites");

        int[] buttons = {R.id.home_random_button, R.id.home_authors_button, R.id.home_search_button,
                R.id.home_custom_quote_button};
        // After each press, only the pressed home button is selected and the other three are not.
        for (int pressed : buttons) {
            click(activity, pressed);
            for (int button : buttons) {
                assertEquals(button == pressed, activity.findViewById(button).isSelected());
            }
        }
    }

    @Test
    public void recreationRestoresTitleSelectionAndDrawerWithoutAddingTheScreenTwice() {
        ActivityController<MainActivity> controller = AppRunner.launcher().setup();
        waitUntil(() -> text(controller.get(), R.id.quoteText) != null);
        click(controller.get(), R.id.home_search_button);

        // recreate builds a new activity instance, so controller.get() is read again afterwards.
        controller.recreate();
        MainActivity activity = controller.get();
        waitUntil(() -> screen(activity) instanceof SearchFragment);
        assertEquals("Search", text(activity, R.id.toolbar_title));
        assertTrue(activity.findViewById(R.id.home_search_button).isSelected());
        // Counting fragments in R.id.frame catches a restored screen being added a second time on
        // top of the saved one.
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.frame) shown++;
        }
        assertEquals(1, shown);

        // On the Quote of the Day, back leaves unless the drawer is open.
        activity.onBackPressed();
        opens(activity, QuoteOfDayFragment.class, "Quote of the day");
        ((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        // Recreated with the drawer open, back must close the drawer rather than finish, so the
        // open drawer has to survive recreation.
        controller.recreate();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backLeadsFromEachScreenToTheQuoteOfTheDayAndThenOut() {
        MainActivity activity = AppRunner.start();
        // Each home button's screen returns to the Quote of the Day on a single back press.
        for (int button : new int[] {R.id.home_random_button, R.id.home_authors_button,
                R.id.home_search_button, R.id.home_custom_quote_button}) {
            click(activity, button);
            activity.onBackPressed();
            opens(activity, QuoteOfDayFragment.class, "Quote of the day");
        }
        // Drawer screens without a home button return the same way.
        for (int item : new int[] {R.id.favorite, R.id.help, R.id.sollezo}) {
            drawerItem(activity, item);
            activity.onBackPressed();
            opens(activity, QuoteOfDayFragment.class, "Quote of the day");
        }

        // With the drawer open, back only closes it, on a list as on the Quote of the Day.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        click(activity, R.id.home_search_button);
        drawer.openDrawer(GravityCompat.START, false);
        // Back only closes the drawer here, so the Search screen stays.
        activity.onBackPressed();
        waitUntil(() -> true);
        assertTrue(screen(activity) instanceof SearchFragment);
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        opens(activity, QuoteOfDayFragment.class, "Quote of the day");
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // closeDrawers animates; the user then sees it closed.
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactSupportSendsAnEmailWithTheDeviceDetails() {
        MainActivity activity = AppRunner.start();
        drawerItem(activity, R.id.help);
        opens(activity, SupportFragment.class, "Help");
        click(activity, R.id.contact_support);

        // Contact support starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail address is rebuilt from the scheme and the scheme-specific part of the data
        // URI.
        assertEquals("mailto:support@quoteapp.example", email.getScheme() + ":" + email.getData().getSchemeSpecificPart());
        assertEquals("sollezo.quote_it support request", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must carry the app version, the device name and the Android release.
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Version:1.0-1"));
        assertTrue(body.contains("Phone Model:" + DeviceInfo.getDeviceName()));
        assertTrue(body.contains("Android Version:" + Build.VERSION.RELEASE));
    }

    @Test
    public void moreAppsOpenStorePagesOrTheWebAndBackShowsTheLoadedInterstitial() throws Exception {
        ActivityController<MainActivity> controller = AppRunner.launcher().setup();
        waitUntil(() -> text(controller.get(), R.id.quoteText) != null);
        drawerItem(controller.get(), R.id.sollezo);
        opens(controller.get(), AppPromoFragment.class, "More apps");
        MainActivity activity = controller.get();
        String[] apps = {"com.sollezo.tastysmash", "com.sollezo.intruderdetect", "com.magnify"};
        int[] buttons = {R.id.gettasty, R.id.getwhoslooking, R.id.getmagnify};
        // Each of the three buttons opens a store URI built from its app's package id.
        for (int i = 0; i < 3; i++) {
            click(activity, buttons[i]);
            assertEquals(Uri.parse("market://details?id=" + apps[i]), shadowOf(activity).getNextStartedActivity().getData());
        }

        // With activity checking on, Robolectric starts only intents that an installed activity
        // resolves; with just an http VIEW handler installed, the store URI fails and the button
        // falls back to the web page for the same id.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        AppRunner.installApp(activity, web);
        click(activity, R.id.getmagnify);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.magnify"),
                shadowOf(activity).getNextStartedActivity().getData());
        // Turned off again so later starts are recorded without needing a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // A restored screen loads no ad by itself, so only "More deals" can have loaded one.
        controller.recreate();
        MainActivity restored = controller.get();
        waitUntil(() -> screen(restored) instanceof AppPromoFragment);
        // More deals loads the interstitial; back then shows it, logged once under the
        // InterstitialAd tag, and still returns to the Quote of the Day.
        click(restored, R.id.moredeals);
        restored.onBackPressed();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        opens(restored, QuoteOfDayFragment.class, "Quote of the day");
    }

    /**
     * Preferences file that holds the rate prompt's state; mode 0 is private.
     */
    static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /**
     * Sets the state left by earlier launches: prompt not done, the given launch count, and a
     * first launch daysAgo days back, e.g. 3 days gives now minus 259,200,000 ms; daysAgo is a
     * long, so the product is computed in long arithmetic.
     */
    static void launchedBefore(long launches, long daysAgo) {
        rater().edit().putBoolean("doneshowagain", false).putLong("launchcount", launches)
                .putLong("datefirstlaunch", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000).commit();
    }

    /** Back from Random shows the Quote of the Day again, which may offer the rate prompt. */
    static View ratePrompt(MainActivity activity) {
        click(activity, R.id.home_random_button);
        activity.onBackPressed();
        waitUntil(() -> true);
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("AppRater");
        return prompt == null || !prompt.isAdded() ? null : prompt.getView();
    }

    @Test
    public void theRatePromptShowsOnTheTenthLaunchAfterTwoDaysAndEachButtonAnswersIt() {
        // Nine earlier launches three days back make this start the tenth after more than two
        // days, so the prompt is already shown.
        launchedBefore(9, 3);
        MainActivity activity = AppRunner.start();
        View prompt = activity.getSupportFragmentManager().findFragmentByTag("AppRater").getView();
        // Love it opens the app's store page and marks the prompt done, so back from Random no
        // longer shows it.
        prompt.findViewById(R.id.apprater_button_loveit).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.quoteapp"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(rater().getBoolean("doneshowagain", false));
        assertNull(ratePrompt(activity));

        // Resetting the state brings the prompt back on the next return to the Quote of the Day.
        launchedBefore(9, 3);
        ratePrompt(activity).findViewById(R.id.apprater_button_no).performClick();
        // No opens a chooser whose inner intent mails feedback, and it also marks the prompt done.
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@quoteapp.example", feedback.getData().getSchemeSpecificPart());
        assertTrue(rater().getBoolean("doneshowagain", false));

        launchedBefore(9, 3);
        // Not sure resets the count to 0 but leaves the prompt active for later.
        ratePrompt(activity).findViewById(R.id.apprater_button_notsure).performClick();
        assertEquals(0, rater().getLong("launchcount", -1));
        assertFalse(rater().getBoolean("doneshowagain", false));
    }

    @Test
    public void ratePromptWaitsForTenLaunchesAndTwoDays() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With no saved state, the first call records launch 1 and the first-launch time and
        // returns false.
        assertFalse(RatePrompt.shouldShowPrompt(context));
        assertEquals(1, rater().getLong("launchcount", 0));
        assertTrue(rater().getLong("datefirstlaunch", 0) > 0);
        // From 8 launches, the next call counts 9 and returns false, and the call after counts 10
        // and returns true.
        launchedBefore(8, 3);
        assertFalse(RatePrompt.shouldShowPrompt(context));
        assertTrue(RatePrompt.shouldShowPrompt(context));
        // A tenth launch only one day after the first still returns false.
        launchedBefore(9, 1);
        assertFalse(RatePrompt.shouldShowPrompt(context));
        launchedBefore(9, 3);
        // Once marked done the prompt is not shown, and the count stays at 9, so the call no
        // longer counts launches.
        rater().edit().putBoolean("doneshowagain", true).commit();
        assertFalse(RatePrompt.shouldShowPrompt(context));
        assertEquals(9, rater().getLong("launchcount", 0));
    }

    @Test
    public void withoutStorageAccessADialogExplainsAndOkAsksForIt() {
        // This launcher starts without storage permission; the explaining dialog is read from
        // PermissionHelper's static field.
        MainActivity activity = AppRunner.launcherWithoutStorage().setup().get();
        AlertDialog dialog = PermissionHelper.permissionDialog;
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.permission_storage)));
        // OK requests only the external storage write permission, under request code 200.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void laterLaunchesUpgradeAnOldDatabase() {
        MainActivity first = AppRunner.start();
        // Three rounds show the upgrade runs on each later launch, not only the first.
        for (int launch = 0; launch < 3; launch++) {
            SQLiteDatabase installed = SQLiteDatabase.openDatabase(
                    first.getDatabasePath("sollezo_quotes_1").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // A stale row in the installed database and installeddb reset to 0 set up an old
            // database that the next launch must replace.
            installed.execSQL("INSERT INTO quotes (author, quote, rownbr) VALUES ('Nobody', 'Stale', '999999')");
            installed.close();
            PreferenceManager.getDefaultSharedPreferences(first).edit().putInt("installeddb", 0).commit();

            MainActivity later = AppRunner.launcher().setup().get();
            // The launch shows a progress dialog with the update message while it replaces the
            // database.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(later.getString(R.string.update_database), shadowOf(progress).getMessage());
            // The Quote of the Day reads the database only after the upgrade has replaced it.
            assertTrue(screen(later) == null || !progress.isShowing());
            // Once a quote shows, the dialog is gone, installeddb is 1, the stale row is absent
            // and the quotes table is back to its expected 32 rows.
            waitUntil(() -> text(later, R.id.quoteText) != null);

            assertFalse(progress.isShowing());
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(later).getInt("installeddb", 0));
            assertEquals(0, BrowseTest.quotes("SELECT quote FROM quotes WHERE author MATCH 'Nobody'").getCount());
            assertEquals(32, BrowseTest.quotes("SELECT quote FROM quotes").getCount());
        }
    }
}
