/*
 * Runs the app's main screen, where a toolbar, a drawer menu, four bottom section buttons and a
 * favorite icon all swap one fragment into R.id.frame through the show methods. Each show method
 * first calls selectSection, which highlights the matching button and records currentSection.
 * currentSection and the static quoteDirty flag decide whether leaving the create section must
 * first pass through confirmDiscardWork. onCreate seeds first-run preferences in the background,
 * then either runs InitialSetupTask, runs DatabaseUpdateTask, or shows the quote of the day, and
 * on recreation it restores the title, section and drawer state saved by onSaveInstanceState.
 * onBackPressed hands the back key to the current fragment's own handler before it lets the
 * activity finish.
 */
package sollezo.quote_it;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

import sollezo.quote_it.alarm.AlarmScheduler;
import sollezo.quote_it.database.AssetDatabaseHelper;
import sollezo.quote_it.ui.PermissionHelper;
import sollezo.quote_it.ui.QuoteType;
import sollezo.quote_it.ui.RateDialogFragment;
import sollezo.quote_it.ui.RatePrompt;

public class MainActivity extends AppCompatActivity {
  private Toolbar toolbar;
  private TextView toolbarTitle;
  /**
   * Holds only the most recent transaction; every show method begins and commits a fresh one, so
   * nothing is carried over between calls.
   */
  private FragmentTransaction fragmentTransaction;
  private NavigationView navigationView;
  private DrawerLayout drawerLayout;
  /**
   * Set to this in onCreate; the background tasks use it to read preferences and to build their
   * progress dialogs, so they must not start before that assignment.
   */
  private Context context;
  /**
   * Assigned in onCreate right after loadInitialPreferences starts, so clearListPreferences and
   * the dbready checks only work once onCreate has reached that point.
   */
  SharedPreferences prefs;
  private Button randomButton;
  private Button authorsButton;
  private Button searchButton;
  private Button customQuoteButton;
  /**
   * Starts as NONE and changes only through selectSection; its name is saved in
   * onSaveInstanceState and turned back into a value by parseSection.
   */
  private QuoteType currentSection = QuoteType.NONE;
  private AdView adView;
  /**
   * Static, so it belongs to the class rather than to one activity instance and keeps its value
   * when the activity is recreated within the same process.
   */
  private static boolean quoteDirty = false;
  private AlarmScheduler quoteAlarm;
  
  /**
   * Kept in step by the drawer toggle callbacks and restored from the saved bundle; onBackPressed
   * reads it to decide between closing the drawer and leaving the screen.
   */
  private Boolean drawerOpen = false;

  /**
   * Reverses currentSection.toString() for the five names listed; any other name falls back to
   * NONE, so "HELP" restores as NONE. Callers must pass a non-null string, because a switch on a
   * null String throws NullPointerException.
   */
  private QuoteType parseSection(String section) {
    switch (section) {
      case "RANDOM":
        return QuoteType.RANDOM;
      case "AUTHOR":
        return QuoteType.AUTHOR;
      case "SEARCH":
        return QuoteType.SEARCH;
      case "CREATE":
        return QuoteType.CREATE;
      case "NONE":
        return QuoteType.NONE;
      default:
        return QuoteType.NONE;
    }
  }

  /**
   * The positive button only dismisses the dialog and leaves the create screen as it is. The
   * negative button carries out the requested navigation, and quoteDirty is not reset on either
   * path.
   */
  private void confirmDiscardWork(final QuoteType section) {
    String actionStr;

    // Choosing create again while already in create starts a blank QuoteFragment, so that case
    // gets the new-design label; every other target gets the leave label.
    if (section.toString().equalsIgnoreCase(QuoteType.CREATE.toString())) {
      actionStr = getString(R.string.new_design);
    } else {
      actionStr = getString(R.string.leave);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.title_discard_work));
    builder.setMessage("");
    builder.setPositiveButton(getString(R.string.return_to_work),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int which) {
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(actionStr, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Both QUOTEOFDAY and unknown sections reach showDefaultScreen rather than showQuoteOfDay,
        // so the rate prompt is never offered on this path.
        switch (section) {
          case RANDOM:
            showRandom();
            break;
          case AUTHOR:
            showAuthors();
            break;
          case SEARCH:
            showSearch();
            break;
          case CREATE:
            showCreate();
            break;
          case FAVORITE:
            showFavorites();
            break;
          case HELP:
            showHelp();
            break;
          case SOLLEZO:
            showMoreApps();
            break;
          case QUOTEOFDAY:
            showDefaultScreen();
            break;
          default:
            showDefaultScreen();
            break;
        }
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Resets three list keys to false, 0 and null. It runs before bottom-button navigation that
   * skips the dialog and before every drawer item, but not from the favorite icon or from the
   * discard dialog.
   */
  private void clearListPreferences() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("aqshown", false);
    editor.putInt("aqlistpos", 0);
    editor.putString("aqlistfilter", null);
    // commit writes the values synchronously, so they are in place before the next fragment is
    // created.
    editor.commit();
  }

  /**
   * Differs from showDefaultScreen in three ways: the tag "quoteofday_fragment", a commit that
   * tolerates state loss, and the rate prompt. Neither quote-of-day tag is checked in
   * onBackPressed, so back on this screen with the drawer closed finishes the activity.
   */
  private void showQuoteOfDay() {
    selectSection(QuoteType.NONE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_quoteofday_title);
    QuoteOfDayFragment qod = new QuoteOfDayFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, qod, "quoteofday_fragment");
    // This method is also reached from the setup tasks' onPostExecute, which may run after the
    // state has been saved; a plain commit would throw IllegalStateException there.
    fragmentTransaction.commitAllowingStateLoss();

    // RatePrompt decides whether to show the prompt; the dialog fragment is shown over the quote
    // of the day, not in R.id.frame.
    if (RatePrompt.shouldShowPrompt(this)) {
      RateDialogFragment rateit = new RateDialogFragment();
      rateit.show(getSupportFragmentManager(), "AppRater");
    }
  }

  /**
   * Replaces the fragment without adding to the back stack, so back navigation depends only on the
   * tag checks in onBackPressed; the tag here must match the string tested there.
   */
  private void showRandom() {
    selectSection(QuoteType.RANDOM);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_random_title);
    RandomFragment random = new RandomFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, random, "random_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Tagged "author_fragment", which onBackPressed maps to AuthorListFragment.isFilterable.
   */
  private void showAuthors() {
    selectSection(QuoteType.AUTHOR);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_authors_title);
    AuthorListFragment authorFrag = new AuthorListFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, authorFrag, "author_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Tagged "search_fragment", which onBackPressed maps to SearchFragment.hidePagerIfShown.
   */
  private void showSearch() {
    selectSection(QuoteType.SEARCH);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_search_title);
    SearchFragment search = new SearchFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, search, "search_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Always builds a new QuoteFragment, which discards any design in the one being replaced; this
   * is why re-entering create from create goes through confirmDiscardWork.
   */
  private void showCreate() {
    selectSection(QuoteType.CREATE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_creat_quote_title);
    QuoteFragment quote = new QuoteFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, quote, "custom_quote_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Favorites has no bottom button, so selectSection(NONE) clears all four highlights and sets
   * currentSection to NONE.
   */
  private void showFavorites() {
    selectSection(QuoteType.NONE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_favorite_title);
    FavoriteFragment favFrag = new FavoriteFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, favFrag, "favorite_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Uses the tag that onBackPressed maps to AppPromoFragment.onExitRequested.
   */
  private void showMoreApps() {
    selectSection(QuoteType.NONE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_sollezo_title);
    AppPromoFragment appsFrag = new AppPromoFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, appsFrag, "sollezo_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Shows the same fragment class as showQuoteOfDay, but with the tag "quote_of_day_fragment", a
   * plain commit and no rate prompt.
   */
  private void showDefaultScreen() {
    selectSection(QuoteType.NONE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_quoteofday_title);
    QuoteOfDayFragment quoteofday = new QuoteOfDayFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, quoteofday, "quote_of_day_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Tagged "support_fragment", which onBackPressed maps to SupportFragment.isFiltered.
   */
  private void showHelp() {
    selectSection(QuoteType.NONE);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.menu_help_title);
    SupportFragment supportFrag = new SupportFragment();
    fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame, supportFrag, "support_fragment");
    fragmentTransaction.commit();

  }

  /**
   * onCreate reads dbready without waiting for this task. On a first launch, the task's value and
   * the default read are both false, so either order gives the same result.
   */
  private void loadInitialPreferences() {
    PreferencesSetupTask setup = new PreferencesSetupTask();
    setup.execute();
  }
  //edit preferences
  private class PreferencesSetupTask extends
      AsyncTask<Void, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(Void... urls) {
      return setInitialPreferences();
    }

    /**
     * Guarded by "firsttime", which defaults to true, so the defaults are written once and the
     * alarm is scheduled once, until the preferences are cleared. The daily quote defaults are
     * hour 8, minute 0 and ampm 0, with notifications on and installeddb 0.
     */
    protected Boolean setInitialPreferences(Void... values) {
      String logTag = "MainActivity";
      Log.e(logTag, "Setting up initial preferences");
      SharedPreferences defalutPreference = PreferenceManager
          .getDefaultSharedPreferences(context);
      if (defalutPreference.getBoolean("firsttime", true)) {
        SharedPreferences.Editor editor = defalutPreference.edit();
        editor.putBoolean("firsttime", false);
        editor.putInt("installeddb", 0);
        editor.putBoolean("dbready", false);
        editor.putBoolean("nfyquoteofday", true);
        editor.putInt("quotehour", 8);
        editor.putInt("quotemin", 0);
        editor.putInt("quoteampm", 0);
        editor.putInt("quoteofday", 201569);
        editor.commit();

        // Assigns the activity's quoteAlarm field from the background thread; nothing else in this
        // class reads that field.
        quoteAlarm = new AlarmScheduler(context);
        quoteAlarm.scheduleAlarm();
      }

      // No onPostExecute is overridden, so this null result is never read.
      return null;
    }
  }

  /**
   * RANDOM, AUTHOR, SEARCH and CREATE each select exactly one of the four buttons, and any other
   * section clears all of them. It needs the buttons looked up in onCreate first, or the
   * setSelected calls throw NullPointerException.
   */
  public void selectSection(QuoteType section) {
    switch (section) {
      case RANDOM:
        randomButton.setSelected(true);
        authorsButton.setSelected(false);
        searchButton.setSelected(false);
        customQuoteButton.setSelected(false);
        break;
      case AUTHOR:
        randomButton.setSelected(false);
        authorsButton.setSelected(true);
        searchButton.setSelected(false);
        customQuoteButton.setSelected(false);
        break;
      case SEARCH:
        randomButton.setSelected(false);
        authorsButton.setSelected(false);
        searchButton.setSelected(true);
        customQuoteButton.setSelected(false);
        break;
      case CREATE:
        // CREATE also resets the toolbar title. On restore this overrides any saved title: a saved
        // section of "CREATE" always shows the create title.
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.menu_creat_quote_title);

        randomButton.setSelected(false);
        authorsButton.setSelected(false);
        searchButton.setSelected(false);
        customQuoteButton.setSelected(true);
        break;
      default:
        randomButton.setSelected(false);
        authorsButton.setSelected(false);
        searchButton.setSelected(false);
        customQuoteButton.setSelected(false);
        break;
    }

    currentSection = section;
  }

  /**
   * Only gates navigation away from CREATE. The create button and drawer item ask before starting
   * over whatever this flag holds.
   */
  public void setQuoteDirty(boolean dirty) {
    quoteDirty = dirty;
  }

  @Override
  public void onBackPressed() {
    // exitRequested stays true only when no known tag matched, and shutdown is true only when the
    // drawer is closed. With the drawer open, the fragment checks are skipped, but shutdown is
    // false, so the drawer closes and the activity stays. With the drawer closed on the random
    // screen, exitRequested is false, so the activity never finishes.
    boolean exitRequested = true;
    boolean shutdown = false;

    // The first fragment must have a non-null tag, or equalsIgnoreCase throws. While the drawer
    // is closed, each tagged fragment gets the back press first. A false return from its hook
    // means it had nothing to undo, and the quote of the day is shown instead of exiting.
    if (!drawerOpen && !getSupportFragmentManager().getFragments().isEmpty()) {
      String tag = getSupportFragmentManager().getFragments().get(0).getTag();
      if (tag.equalsIgnoreCase("random_fragment")) {
        exitRequested = false;

        RandomFragment random = (RandomFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!random.isFiltered()) {
          showQuoteOfDay();
        }
      }
      // This tag is never created by the show methods here; back from it always installs a fresh
      // author list instead of asking the fragment.
      if (tag.equalsIgnoreCase("author_quote_fragment")) {
        exitRequested = false;

        AuthorListFragment authorFragment = new AuthorListFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, authorFragment, "author_fragment");
        fragmentTransaction.commit();
      }
      if (tag.equalsIgnoreCase("author_fragment")) {
        exitRequested = false;

        AuthorListFragment authorFragment = (AuthorListFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!authorFragment.isFilterable()) {
          showQuoteOfDay();
        }
      }
      if (tag.equalsIgnoreCase("search_fragment")) {
        exitRequested = false;

        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!searchFragment.hidePagerIfShown()) {
          showQuoteOfDay();
        }
      }
      if (tag.equalsIgnoreCase("favorite_fragment")) {
        exitRequested = false;

        FavoriteFragment favoriteFragment = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!favoriteFragment.handleBackPress()) {
          showQuoteOfDay();
        }
      }
      if (tag.equalsIgnoreCase("custom_quote_fragment")) {
        exitRequested = false;

        QuoteFragment customQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!customQuoteFragment.handleBackPressed()) {
          showQuoteOfDay();
        }
      }
      if (tag.equalsIgnoreCase("sollezo_fragment")) {
        exitRequested = false;

        AppPromoFragment promoFragment = (AppPromoFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!promoFragment.onExitRequested()) {
          showQuoteOfDay();
        }
      }
      if (tag.equalsIgnoreCase("support_fragment")) {
        exitRequested = false;

        SupportFragment supportFragment = (SupportFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (!supportFragment.isFiltered()) {
          showQuoteOfDay();
        }
      }
    }

    // Closing the drawer does not clear drawerOpen directly; onDrawerClosed does that once the
    // drawer has finished closing.
    if (drawerOpen == true) {
      this.drawerLayout.closeDrawers();
      shutdown = false;
    } else {
      shutdown = true;
    }

    if (exitRequested & shutdown) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    context = this;

    // Checked both here and in onResume, so the storage permission request can come up again each
    // time the activity returns to the foreground.
    PermissionHelper.ensureStoragePermission(this);

    loadInitialPreferences();

    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Example: with dbready true and installeddb 0, the upgrade task starts here, and the check
    // further down skips showQuoteOfDay because the task shows it when it finishes.
    boolean isDbReady = prefs.getBoolean("dbready", false);
    int dbVersion = prefs.getInt("installeddb", 0);

    if (isDbReady & dbVersion < 1) {
      new DatabaseUpdateTask().execute();
    }

    this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    this.randomButton = (Button) findViewById(R.id.home_random_button);
    this.authorsButton = (Button) findViewById(R.id.home_authors_button);
    this.searchButton = (Button) findViewById(R.id.home_search_button);
    this.customQuoteButton = (Button) findViewById(R.id.home_custom_quote_button);

    // Leaving CREATE with unsaved work goes through the dialog. Otherwise the list keys are
    // cleared and a new random fragment replaces the current one, even when random is already
    // showing.
    this.randomButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
          confirmDiscardWork(QuoteType.RANDOM);
        } else {
          clearListPreferences();
          showRandom();
        }

      }
    });

    this.authorsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
          confirmDiscardWork(QuoteType.AUTHOR);
        } else {
          clearListPreferences();
          showAuthors();
        }

      }
    });

    this.searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
          confirmDiscardWork(QuoteType.SEARCH);
        } else {
          clearListPreferences();
          showSearch();
        }

      }
    });

    // Unlike the other buttons, this one checks only the section and not quoteDirty, so a second
    // tap on create always asks before starting a new design.
    this.customQuoteButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (currentSection.equals(QuoteType.CREATE)) {
          confirmDiscardWork(QuoteType.CREATE);
        } else {
          clearListPreferences();
          showCreate();
        }

      }
    });

    this.navigationView = (NavigationView) findViewById(R.id.navigation_view);
    this.navigationView.setItemIconTintList(null);
    // Flips the item's checked state, closes the drawer and clears the list keys before branching,
    // even for share and for targets that will raise the discard dialog. Every branch returns
    // true, including unknown ids after the toast.
    this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.isChecked()) {
          menuItem.setChecked(false);
        } else {
          menuItem.setChecked(true);
        }

        drawerLayout.closeDrawers();
        MainActivity.this.clearListPreferences();

        switch (menuItem.getItemId()) {
          case R.id.quoteofday:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.QUOTEOFDAY);
            } else {
              showDefaultScreen();
            }
            return true;
          case R.id.random:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.RANDOM);
            } else {
              showRandom();
            }
            return true;
          case R.id.author:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.AUTHOR);
            } else {
              showAuthors();
            }
            return true;
          case R.id.search:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.SEARCH);
            } else {
              showSearch();
            }
            return true;
          case R.id.create:
            if (currentSection.equals(QuoteType.CREATE)) {
              confirmDiscardWork(QuoteType.CREATE);
            } else {
              showCreate();
            }
            return true;
          case R.id.favorite:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.FAVORITE);
            } else {
              showFavorites();
            }
            return true;
          case R.id.help:
            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.HELP);
            } else {
              showHelp();
            }
            return true;

          case R.id.sollezo:

            if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
              confirmDiscardWork(QuoteType.SOLLEZO);
            } else {
              showMoreApps();
            }
            return true;
          // Sends the app's share text as plain text through ACTION_SEND; the section, title and
          // current fragment stay unchanged.
          case R.id.share_quoteit:
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_quoteit_url));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            return true;
          default:
            Toast.makeText(getApplicationContext(), "Somethings Wrong",
                Toast.LENGTH_SHORT).show();
            return true;
        }
      }

    });
    this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    // The overridden callbacks keep drawerOpen in step with the drawer, and syncState makes the
    // toolbar icon match the drawer's current state.
    ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
        toolbar, R.string.openDrawer,
        R.string.closeDrawer) {
      //drawer open handler
      @Override
      public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
        super.onDrawerOpened(drawerView);
      }
      
      //drawer close handler
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        drawerOpen = false;
      }
    };
    drawerLayout.setDrawerListener(drawerToggle);
    drawerToggle.syncState();

    // This icon path never calls clearListPreferences, unlike the drawer's favorite item.
    ImageView favoriteButton = (ImageView) findViewById(R.id.favorite);
    favoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (currentSection.equals(QuoteType.CREATE) & quoteDirty) {
          confirmDiscardWork(QuoteType.FAVORITE);
        } else {
          showFavorites();
        }
      }
    });

    // Once the database is ready, a fresh start shows the quote of the day, unless an upgrade is
    // running. A recreated activity restores only the toolbar and buttons, because the
    // FragmentManager restores the fragment itself.
    if (prefs.getBoolean("dbready", false)) {

      if (savedInstanceState == null) {
        // When the upgrade started above, DatabaseUpdateTask shows the quote of the day at its end.
        if (dbVersion >= 1) {
          showQuoteOfDay();
        }
      } else {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (savedInstanceState.getString("toolbar_title") != null) {
          toolbarTitle.setText(savedInstanceState
              .getString("toolbar_title"));
        } else {
          // Used when the bundle has no title, which happens when toolbarTitle was never looked up
          // before the state was saved.
          toolbarTitle.setText(R.string.menu_home_title);
        }

        if (savedInstanceState.getString("menu_button_sel") != null) {
          currentSection = parseSection(savedInstanceState
              .getString("menu_button_sel"));
          selectSection(currentSection);
        }

        // getBoolean returns false when the key is absent.
        drawerOpen = savedInstanceState.getBoolean("drawer_open");
      }
    } else {
//setup for initial purposes
      InitialSetupTask task = new InitialSetupTask();
      task.execute();
    }

    // Initialises the mobile ads SDK with the app id before the banner in R.id.ad_view requests
    // its first ad.
    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

    adView = (AdView) findViewById(R.id.ad_view);
    //build ad request
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Asynchronous task that runs the first-time database setup, marks the
   * database as ready and then shows the quote of the day.
   */
  class InitialSetupTask extends
      AsyncTask<Void, Integer, Long> {
    /**
     * Created and shown in onPreExecute on the UI thread, and dismissed in onSetupFinished unless
     * the activity is already destroyed.
     */
    ProgressDialog progressDialog;

    @Override
    protected Long doInBackground(Void... voids) {
      return setUpDatabase(voids);
    }

    /**
     * Copies the bundled database through AssetDatabaseHelper. An IOException is only printed, and
     * onSetupFinished still marks dbready true afterwards.
     */
    protected Long setUpDatabase(Void... values) {
      AssetDatabaseHelper adb = new AssetDatabaseHelper(
          getBaseContext(), "sollezo_quotes_1", "sollezo_quotes_1");
      try {
        adb.createDatabase();
      } catch (IOException e) {
        e.printStackTrace();
      }

      return null;
    }

    protected void onSetupProgress(Integer... values) {
    }

    /**
     * dbready is committed before the isDestroyed check, so the setup is recorded even when this
     * activity instance is gone.
     */
    protected void onSetupFinished(Long result) {
      SharedPreferences prefs = PreferenceManager
          .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("dbready", true);
      editor.commit();
      // After a rotation the recreated activity runs its own setup task, which ends setup there.
      if (isDestroyed()) return;
      progressDialog.dismiss();
      showQuoteOfDay();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Built on the activity context and shown before doInBackground starts, so the spinner
      // covers the whole copy.
      progressDialog = new ProgressDialog(context);
      progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinner_anim));
      progressDialog.setMessage(getString(R.string.initial_setup));
      progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      onSetupProgress(values);

    }

    @Override
    protected void onPostExecute(Long result) {
      super.onPostExecute(result);
      onSetupFinished(result);
    }
  }

  /**
   * Asynchronous task that upgrades the installed database and then shows
   * the quote of the day.
   */
  class DatabaseUpdateTask extends
      AsyncTask<Void, Integer, Long> {
    /**
     * Shown in onPreExecute and dismissed in onUpdateFinished, just like the setup task's dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected Long doInBackground(Void... voids) {
      return updateDatabase(voids);
    }

    /**
     * Calls upgradeDatabase on the same named database the setup task creates. This task writes no
     * preference itself, and an IOException is only printed before onUpdateFinished runs.
     */
    protected Long updateDatabase(Void... values) {
      AssetDatabaseHelper adb = new AssetDatabaseHelper(
          getBaseContext(), "sollezo_quotes_1", "sollezo_quotes_1");
      try {
        adb.upgradeDatabase();
      } catch (IOException e) {
        e.printStackTrace();
      }

      return null;
    }

    protected void onUpdateProgress(Integer... valueArray) {
    }

    /**
     * onCreate skips showQuoteOfDay while this task runs, so this is the point where the first
     * screen appears after an upgrade.
     */
    protected void onUpdateFinished(Long result) {
      if (isDestroyed()) return;
      progressDialog.dismiss();
      showQuoteOfDay();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Uses the update message rather than the setup message, so the two tasks can be told apart
      // on screen.
      progressDialog = new ProgressDialog(context);
      progressDialog.setIndeterminateDrawable(getResources().getDrawable(
          R.drawable.spinner_anim));
      progressDialog.setMessage(getString(R.string.update_database));
      progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... valueArray) {
      super.onProgressUpdate(valueArray);
      onUpdateProgress(valueArray);

    }

    @Override
    protected void onPostExecute(Long result) {
      super.onPostExecute(result);
      onUpdateFinished(result);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Repeats the check from onCreate on every resume, not only when the activity is created.
    PermissionHelper.ensureStoragePermission(this);
  }


  /**
   * Saved instance parameters: drawer_open, toolbar_title, and menu_button_sel.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // The title and section are stored only when toolbarTitle has been looked up, which happens in
    // any show method or in the restore path. Example: rotating during initial setup, before any
    // screen is shown, stores only drawer_open, so the recreated activity keeps NONE and shows the
    // home title.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("drawer_open", drawerOpen);
    if (this.toolbarTitle != null) {
      if (this.toolbarTitle.getText() != null) {
        savedInstanceState.putString("toolbar_title",
            this.toolbarTitle.getText().toString());
        savedInstanceState.putString("menu_button_sel",
            currentSection.toString());
      }
    }
  }

}
