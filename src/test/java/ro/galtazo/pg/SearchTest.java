/*
 * Tests both searches end to end against the directory stub, plus the no-hit, too-many,
 * network-down and cancelled outcomes. Two tests point the proxy at a local port of their own, so
 * @After calls start again, which, with the stub already running, only restores the proxy settings
 * for the tests that follow in this JVM. The helpers fill the business form and wait for the
 * progress dialog to close, and read a row's text by position.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static ro.galtazo.pg.DirectoryStubRunner.waitFor;
import static ro.galtazo.pg.MainActivityTest.launch;
import static ro.galtazo.pg.MainActivityTest.text;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    MainActivity a;

    @Before
    public void startStub() throws Exception {
        DirectoryStubRunner.start();
        a = launch();
    }

    @After
    public void restoreStub() throws Exception {
        DirectoryStubRunner.start();
    }

    static void searchBusiness(MainActivity a, String what, String where) throws Exception {
        ((EditText) a.findViewById(R.id.search_what)).setText(what);
        ((EditText) a.findViewById(R.id.search_where)).setText(where);
        a.findViewById(R.id.btn_search_business).performClick();
        // The progress dialog closes when the search ends, whatever the outcome, so this returns
        // only after the results or an error are in place.
        waitFor(() -> !a.progressDialog.isShowing());
    }

    static String row(MainActivity a, int position, int id) {
        ListView list = (ListView) a.findViewById(R.id.resultlist);
        // Builds the row through the adapter, so any position can be read without the list laying
        // it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void businessSearchListsEachHitOnResults() throws Exception {
        searchBusiness(a, "restaurant", "cluj");
        assertEquals("TAB_RESULTS", a.getTabHost().getCurrentTabTag());
        assertEquals(3, ((ListView) a.findViewById(R.id.resultlist)).getAdapter().getCount());
        assertEquals("Restaurant Casa Ardeleana", row(a, 0, R.id.result_name));
        // A row's address text stacks the street, the town with its county, and the phone on three
        // lines.
        assertEquals("Str. Memorandumului Nr. 10\nCluj-Napoca, jud. Cluj\n0264 123 456", row(a, 0, R.id.result_address));
        assertEquals("Bistro La Gradina", row(a, 2, R.id.result_name));
        assertEquals(a.getString(R.string.action_call), row(a, 2, R.id.result_call));
        // The latest alert dialog is still the progress dialog, so no error dialog opened.
        assertSame(a.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void peopleSearchWithACountyListsItsHits() throws Exception {
        ((EditText) a.findViewById(R.id.search_lastname)).setText("popescu");
        ((Spinner) a.findViewById(R.id.search_county)).setSelection(10);
        // Guards the spinner position: if the county list changes order, this fails before the
        // search does.
        assertEquals("Bucuresti", ((Spinner) a.findViewById(R.id.search_county)).getSelectedItem());
        a.findViewById(R.id.btn_search_people).performClick();
        waitFor(() -> !a.progressDialog.isShowing());
        assertEquals(1, ((ListView) a.findViewById(R.id.resultlist)).getAdapter().getCount());
        assertEquals("Popescu Andrei", row(a, 0, R.id.result_name));
        assertEquals("Bd. Unirii Nr. 27\nBucuresti\n021 320 1111", row(a, 0, R.id.result_address));
    }

    @Test
    public void tooManyAndNoHitsShowTheirTextOnResults() throws Exception {
        searchBusiness(a, "restaurant", "");
        assertEquals("TAB_RESULTS", a.getTabHost().getCurrentTabTag());
        // An empty where gives too many hits for restaurant; both outcomes stay on the results tab
        // with a text and no dialog.
        assertEquals(a.getString(R.string.search_error_too_many), text(a, R.id.resultempty));
        assertSame(a.progressDialog, ShadowAlertDialog.getLatestAlertDialog());

        searchBusiness(a, "submarine", "");
        assertEquals(a.getString(R.string.search_error_not_found), text(a, R.id.resultempty));
        assertSame(a.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unreachableServerShowsTheNetworkDownDialog() throws Exception {
        String closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            // Binding and then closing a socket yields a local port with nothing listening, so the
            // request is refused at once.
            closedPort = String.valueOf(s.getLocalPort());
        }
        DirectoryStubRunner.useProxyPort(closedPort);
        searchBusiness(a, "pizza", "");
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.search_error_network_down), shadowOf(dlg).getMessage().toString());
        // The network error is shown twice: in a dialog and as the results list's empty text.
        assertEquals(a.getString(R.string.search_error_network_down), text(a, R.id.resultempty));
    }

    @Test
    public void cancellingTheSearchDropsTheLateAnswer() throws Exception {
        try (ServerSocket held = new ServerSocket(0)) {
            // The request reaches a server that holds it until after the cancel, then ends it.
            DirectoryStubRunner.useProxyPort(String.valueOf(held.getLocalPort()));
            ((EditText) a.findViewById(R.id.search_what)).setText("pizza");
            a.findViewById(R.id.btn_search_business).performClick();
            // Cancels while the request is still waiting; idling runs the cancel handling on the
            // main looper.
            a.progressDialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.search_error_cancelled), text(a, R.id.resultempty));
            held.accept().close();
        }
        long end = System.currentTimeMillis() + 1500;
        // Idles the looper for 1.5 seconds so that any late answer from the ended request would
        // have been delivered.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, a.listAdapter.getCount());
        assertEquals(a.getString(R.string.search_error_cancelled), text(a, R.id.resultempty));
        // The late end of the request changed nothing: there are no results, the cancelled text
        // remains, and no new dialog opened.
        assertSame(a.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
