/*
 * Tests what a result row leads to: the details screen with its rows, the row's call control and
 * the long-press context menu, each checked by the intent it starts. Searches go to the directory
 * stub; started pops the activity's next started intent, chosen unwraps a chooser, and openDetails
 * builds the DetailsActivity from the intent that a row click produced.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ro.galtazo.pg.DirectoryStubRunner.waitFor;
import static ro.galtazo.pg.MainActivityTest.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {

    MainActivity a;

    @Before
    public void startStub() throws Exception {
        DirectoryStubRunner.start();
        a = launch();
    }

    ListView searchBusiness(String what, String where) throws Exception {
        SearchTest.searchBusiness(a, what, where);
        ListView list = (ListView) a.findViewById(R.id.resultlist);
        // Waits until the list has a row view, because callers take getChildAt(0) and need a
        // laid-out row rather than only an adapter item.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    DetailsActivity openDetails(View row) {
        row.performClick();
        Intent details = started(a);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // Robolectric does not deliver the started intent, so the details screen is built from it
        // by hand.
        return Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
    }

    /** Clicks the details row at position and returns what it started. */
    static Intent clickRow(DetailsActivity d, int position) {
        ListAdapter adapter = d.getListAdapter();
        // Builds the row from the adapter with no recycled view, so it works whether or not the
        // list has laid that position out.
        adapter.getView(position, null, d.getListView()).performClick();
        return started(d);
    }

    /** The next intent that the activity started; a TabActivity is looked up as an Activity. */
    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void businessDetailsListTheirRowsInOrderAndEachStartsItsIntent() throws Exception {
        DetailsActivity d = openDetails(searchBusiness("ardeleana", "").getChildAt(0));
        // Expected rows: title, then call, description, email, website, SMS, add contact and
        // share, matching the positions that the clicks below use.
        assertEquals(Arrays.asList(R.layout.details_title, R.layout.details_button2, R.layout.details_description,
                R.layout.details_button2, R.layout.details_button2, R.layout.details_button2, R.layout.details_button,
                R.layout.details_button2), d.ids);
        View title = d.getListAdapter().getView(0, null, d.getListView());
        assertEquals("Restaurant Casa Ardeleana", ((TextView) title.findViewById(R.id.details_name)).getText().toString());
        assertEquals("Str. Memorandumului Nr. 10\nCluj-Napoca, jud. Cluj",
                ((TextView) title.findViewById(R.id.details_address)).getText().toString());
        assertEquals("Category: Restaurante", ((TextView) title.findViewById(R.id.details_category)).getText().toString());
        title.findViewById(R.id.details_viewmap_layout).performClick();
        // The title's map link puts the coordinates both in the geo point and in the query label,
        // with zoom 15.
        assertEquals("geo:46.77,23.59?q=Restaurant Casa Ardeleana @46.77,23.59&z=15",
                started(d).getData().toString());

        Intent call = clickRow(d, 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // A details row calls at once, with the number reduced to digits; the add-contact row
        // below keeps it as displayed, with spaces.
        assertEquals("tel:0264123456", call.getData().toString());
        Intent email = chosen(clickRow(d, 3));
        assertEquals("contact@casa-ardeleana.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://www.casa-ardeleana.example", clickRow(d, 4).getData().toString());
        Intent sms = clickRow(d, 5);
        assertEquals("0264123456", sms.getStringExtra("address"));
        Intent contact = clickRow(d, 6);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Restaurant Casa Ardeleana", contact.getStringExtra(Contacts.Intents.Insert.NAME));
        assertEquals("0264 123 456", contact.getStringExtra(Contacts.Intents.Insert.PHONE));
        Intent share = chosen(clickRow(d, 7));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text joins the name, the address lines and the phone, then a blank line and
        // the branding string.
        assertEquals("Restaurant Casa Ardeleana\nStr. Memorandumului Nr. 10\nCluj-Napoca, jud. Cluj\n0264 123 456\n\n"
                + d.getString(R.string.share_body_branding), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPersonHasNoEmailOrWebsiteRowsAndAnAddressMap() throws Exception {
        ((EditText) a.findViewById(R.id.search_lastname)).setText("stan");
        ((Spinner) a.findViewById(R.id.search_county)).setSelection(35);
        a.findViewById(R.id.btn_search_people).performClick();
        waitFor(() -> !a.progressDialog.isShowing());
        DetailsActivity d = openDetails(a.listAdapter.getView(0, null, (ListView) a.findViewById(R.id.resultlist)));
        // Five rows with no description layout, three fewer than the business, since a person has
        // no email or website rows.
        assertEquals(Arrays.asList(R.layout.details_title, R.layout.details_button2, R.layout.details_button2,
                R.layout.details_button, R.layout.details_button2), d.ids);
        View title = d.getListAdapter().getView(0, null, d.getListView());
        // A person's title has no category view at all, not just an empty one.
        assertNull(title.findViewById(R.id.details_category));
        title.findViewById(R.id.details_viewmap_layout).performClick();
        // The map uses geo:0,0 with the street, town and country as a text query instead of
        // coordinates.
        assertEquals("geo:0,0?q=Cetatii Sibiu Sibiu Romania", started(d).getData().toString());
        assertEquals(Intent.ACTION_CALL, clickRow(d, 1).getAction());
    }

    @Test
    public void theRowsCallControlOpensTheDialer() throws Exception {
        View row = searchBusiness("ardeleana", "").getChildAt(0);
        row.findViewById(R.id.result_call).performClick();
        Intent dial = started(a);
        // The list row's call control only opens the dialer, while the details row calls directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0264123456", dial.getData().toString());
    }

    /** Long-presses the row and returns the titles of the context menu that it opens. */
    static List<String> contextMenu(View row) {
        // The long press shows the context menu as an alert dialog, so its items are read from
        // that dialog's list adapter.
        row.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void theContextMenuOffersWhatTheResultHasAndStartsEachIntent() throws Exception {
        ListView list = searchBusiness("cetatea", "brasov");
        List<String> items = contextMenu(list.getChildAt(0));
        assertEquals(Arrays.asList("Details", "Call", "View map", "Website", "SMS", "Add contact", "Share"), items);
        String[] started = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // The menu is opened anew for every item, and the item at that position in the dialog
            // is clicked.
            list.getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            Intent it = started(a);
            // Records the target class for explicit intents, otherwise the action with its URI or,
            // failing that, its MIME type; a chooser has neither and records null.
            started[i] = it.getComponent() != null ? it.getComponent().getShortClassName()
                    : it.getAction() + " " + (it.getData() != null ? it.getData() : it.getType());
        }
        assertEquals(Arrays.asList(".DetailsActivity", Intent.ACTION_CALL + " tel:0268111222",
                Intent.ACTION_VIEW + " geo:45.642,25.588?q=Restaurant Cetatea @45.642,25.588&z=15",
                Intent.ACTION_VIEW + " http://www.cetatea-bv.example", Intent.ACTION_VIEW + " vnd.android-dir/mms-sms",
                Intent.ACTION_INSERT + " " + Contacts.People.CONTENT_URI, Intent.ACTION_CHOOSER + " null"),
                Arrays.asList(started));
    }

    @Test
    public void aResultWhoseAddressIsOnlyACommaOffersNoMap() throws Exception {
        // Without a usable address the map item is left out, and this result has no website
        // either, so the menu drops to five items.
        assertEquals(Arrays.asList("Details", "Call", "SMS", "Add contact", "Share"),
                contextMenu(searchBusiness("stana", "").getChildAt(0)));
    }
}
