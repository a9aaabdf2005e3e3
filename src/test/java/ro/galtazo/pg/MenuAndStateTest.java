/*
 * Tests the options menu on each tab and what the activity keeps across restarts, against the
 * directory stub. Menu titles are read by filling a fresh menu through onPrepareOptionsMenu alone,
 * and items are fired through the activity's shadow. Restart tests drive a controller through
 * pause, stop and destroy, then launch again to see which results come back.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.galtazo.pg.MainActivityTest.launch;
import static ro.galtazo.pg.MainActivityTest.launchController;
import static ro.galtazo.pg.MainActivityTest.text;
import static ro.galtazo.pg.ResultActionsTest.chosen;
import static ro.galtazo.pg.ResultActionsTest.started;
import static ro.galtazo.pg.SearchTest.searchBusiness;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndStateTest {

    MainActivity a;

    @Before
    public void startStub() throws Exception {
        DirectoryStubRunner.start();
        a = launch();
    }

    List<String> menuTitles() {
        // Only onPrepareOptionsMenu runs on this empty menu, so the expected titles show that it
        // builds the whole menu for the current tab.
        Menu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    void click(int menuItem) {
        // The cast picks the shadowOf overload for Activity, whose shadow can click menu items.
        shadowOf((Activity) a).clickMenuItem(menuItem);
    }

    String tabTitle(int i) {
        return ((TextView) a.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title))
                .getText().toString();
    }

    @Test
    public void searchTabsOfferSearchAndClearForTheCurrentForm() throws Exception {
        a.getTabHost().setCurrentTabByTag("TAB_PEOPLE");
        // People is a search tab, so Search and Clear come before the items shared by every tab.
        assertEquals(Arrays.asList("Search", "Clear", "Share app", "Settings", "About"), menuTitles());
        click(R.id.menuitem_search);
        assertEquals(a.getString(R.string.search_error_lastname_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.search_lastname)).setText("Popescu");
        ((EditText) a.findViewById(R.id.search_street)).setText("Florilor");
        ((Spinner) a.findViewById(R.id.search_county)).setSelection(14);
        ((EditText) a.findViewById(R.id.search_what)).setText("pizza");
        // Clear resets only the people form: its text fields empty and the county goes back to
        // position 0, while the business what field keeps its text.
        click(R.id.menuitem_clear);
        assertEquals("", text(a, R.id.search_lastname));
        assertEquals("", text(a, R.id.search_street));
        assertEquals(0, ((Spinner) a.findViewById(R.id.search_county)).getSelectedItemPosition());
        assertEquals("pizza", text(a, R.id.search_what));
    }

    @Test
    public void resultsOfferANewSearchOnTheLastForm() throws Exception {
        searchBusiness(a, "restaurant", "cluj");
        assertEquals(Arrays.asList("New search", "Share app", "Settings", "About"), menuTitles());
        // New search returns to the business form, the form of the last search, with both of its
        // fields cleared.
        click(R.id.menuitem_newsearch);
        assertEquals("TAB_BUSINESS", a.getTabHost().getCurrentTabTag());
        assertEquals("", text(a, R.id.search_what));
        assertEquals("", text(a, R.id.search_where));
    }

    @Test
    public void shareAppAndAbout() throws Exception {
        click(R.id.menuitem_share);
        // Share app goes through a chooser; About shows a dialog whose message joins the app name,
        // a version line and the last_updated string.
        assertEquals(a.getString(R.string.share_app_body), chosen(started(a)).getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.menuitem_about);
        assertEquals("Romania Phone Directory\nVersion 1.0\nLast updated: " + a.getString(R.string.last_updated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsSwitchesTheLanguageAndKeepsTheResults() throws Exception {
        searchBusiness(a, "restaurant", "cluj");
        click(R.id.menuitem_settings);
        // Each Settings click switches the interface language, to Romanian first and back to
        // English on the second, and the three loaded results survive both switches.
        assertEquals("Firme", tabTitle(0));
        assertEquals("Rezultate", tabTitle(2));
        assertEquals(3, a.listAdapter.getCount());
        click(R.id.menuitem_settings);
        assertEquals("Results", tabTitle(2));
        assertEquals(3, a.listAdapter.getCount());
    }

    @Test
    public void theLastResultsComeBackOnTheNextStartUnlessBackLeftTheApp() throws Exception {
        ActivityController<MainActivity> run = launchController();
        a = run.get();
        searchBusiness(a, "restaurant", "cluj");
        // Back on the results tab returns to the business tab instead of leaving.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("TAB_BUSINESS", a.getTabHost().getCurrentTabTag());
        assertFalse(a.isFinishing());
        // Destroying through the controller runs the lifecycle a real close would, so whatever the
        // activity stores on the way out is in place for the next launch.
        run.pause().stop().destroy();

        run = launchController();
        a = run.get();
        assertEquals(3, a.listAdapter.getCount());
        a.getTabHost().setCurrentTabByTag("TAB_RESULTS");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("TAB_BUSINESS", a.getTabHost().getCurrentTabTag());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second Back, from the business tab, finishes the activity.
        assertTrue(a.isFinishing());
        run.pause().stop().destroy();

        a = launch();
        // Leaving by Back leaves nothing for the next start, so the list is empty again.
        assertEquals(0, a.listAdapter.getCount());
        assertEquals(a.getString(R.string.search_error_no_results), text(a, R.id.resultempty));
    }

    @Test
    public void aPeopleSearchStoppedByItsChecksKeepsTheSavedBusinessResults() throws Exception {
        ActivityController<MainActivity> run = launchController();
        a = run.get();
        searchBusiness(a, "restaurant", "cluj");
        a.getTabHost().setCurrentTabByTag("TAB_PEOPLE");
        a.findViewById(R.id.btn_search_people).performClick();
        // The people search stopped at its last-name check before any request, and the business
        // results saved earlier still come back.
        assertEquals(a.getString(R.string.search_error_lastname_empty), ShadowToast.getTextOfLatestToast());
        run.pause().stop().destroy();

        a = launch();
        assertEquals(3, a.listAdapter.getCount());
        assertEquals("Restaurant Casa Ardeleana", a.listAdapter.getItem(0).getName());
    }
}
