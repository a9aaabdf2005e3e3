/*
 * Tests for the main screen's tabs, required-field checks and keyboard chaining; its static
 * launch, launchController and text helpers are shared by the other test classes.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest declares as the launcher, as Android does. */
    static MainActivity launch() throws Exception {
        return launchController().get();
    }

    static ActivityController<MainActivity> launchController() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Fails here, not later, if the manifest's launcher entry stops naming MainActivity.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // setup takes the activity through create, start and resume until it is visible; the
        // controller is returned so that callers can later pause, stop and destroy it, as
        // MenuAndStateTest does.
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    static String text(MainActivity a, int id) {
        // Casts to TextView, which EditText extends, so it reads both labels and form fields.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsThreeTabsWithIconsAndTheNoResultsText() throws Exception {
        MainActivity a = launch();
        TabWidget tabs = a.getTabHost().getTabWidget();
        assertEquals(3, tabs.getTabCount());
        int[] labels = { R.string.tab_business, R.string.tab_people, R.string.tab_results };
        for (int i = 0; i < 3; i++) {
            // Titles and icons are looked up by the framework ids that Android's tab indicator
            // uses.
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(a.getString(labels[i]), title.getText().toString());
            ImageView icon = (ImageView) tabs.getChildTabViewAt(i).findViewById(android.R.id.icon);
            assertNotNull(icon.getDrawable());
        }
        // The business tab is the one shown on launch, and the results list starts with the
        // no-results text.
        assertEquals("TAB_BUSINESS", a.getTabHost().getCurrentTabTag());
        assertEquals(a.getString(R.string.search_error_no_results), text(a, R.id.resultempty));
    }

    @Test
    public void switchingTabsSlidesTowardsTheNewTab() throws Exception {
        MainActivity a = launch();
        a.getTabHost().setCurrentTabByTag("TAB_RESULTS");
        // Business is tab 0, people 1 and results 2. Moving from business to results, to the
        // right, slides both views left; moving back to people, left of results, slides both
        // right. currentTab follows the tab host.
        assertEquals("TAB_RESULTS", a.currentTab);
        assertSame(a.slideLeftIn, a.findViewById(R.id.tabid_results).getAnimation());
        assertSame(a.slideLeftOut, a.findViewById(R.id.tabid_business).getAnimation());
        a.getTabHost().setCurrentTabByTag("TAB_PEOPLE");
        assertEquals("TAB_PEOPLE", a.currentTab);
        assertSame(a.slideRightIn, a.findViewById(R.id.tabid_people).getAnimation());
        assertSame(a.slideRightOut, a.findViewById(R.id.tabid_results).getAnimation());
    }

    @Test
    public void emptyRequiredFieldsShowTheirToasts() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.btn_search_business).performClick();
        // Checks run form by form: business asks first for its what field, people for the last
        // name, and only once a last name is set does people ask for a county.
        assertEquals(a.getString(R.string.search_error_what_empty), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_search_people).performClick();
        assertEquals(a.getString(R.string.search_error_lastname_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.search_lastname)).setText("Popescu");
        a.findViewById(R.id.btn_search_people).performClick();
        assertEquals(a.getString(R.string.search_error_county_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardKeysChainThePeopleFields() throws Exception {
        MainActivity a = launch();
        a.getTabHost().setCurrentTabByTag("TAB_PEOPLE");
        EditText ln = (EditText) a.findViewById(R.id.search_lastname);
        EditText fn = (EditText) a.findViewById(R.id.search_firstname);
        // NEXT on a field moves focus to the next people field; reaching the city field also opens
        // a dialog, which the test dismisses before going on.
        ln.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(fn.hasFocus());
        fn.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(a.findViewById(R.id.search_city).hasFocus());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) a.findViewById(R.id.search_street)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        EditText no = (EditText) a.findViewById(R.id.search_no);
        assertTrue(no.hasFocus());
        // DONE on the last people field runs the people search, and DONE on the business where
        // field runs the business search, as the toasts of their first failed checks show.
        no.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.search_error_lastname_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.search_where)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.search_error_what_empty), ShadowToast.getTextOfLatestToast());
    }
}
