/*
 * Tests the two locate buttons against the directory stub, feeding positions through Robolectric's
 * location manager shadow. A position is either set as last known before launch or simulated
 * afterwards, and each test clicks a button and waits for the progress dialog to close before
 * reading the filled town or county.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.galtazo.pg.DirectoryStubRunner.waitFor;
import static ro.galtazo.pg.MainActivityTest.launch;
import static ro.galtazo.pg.MainActivityTest.text;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocateTest {

    ShadowLocationManager locations;

    @Before
    public void startStub() throws Exception {
        DirectoryStubRunner.start();
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a location for the given provider, stamped with the current time rather than zero.
     */
    static Location at(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void locate(MainActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        // The dialog closing marks the end of the lookup, whether it found a place or failed.
        waitFor(() -> !a.progressDialog.isShowing());
    }

    @Test
    public void businessFormGetsTheTownOfTheKnownPosition() throws Exception {
        // Set before launch, so the activity can read it as the last known position when it
        // starts.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 46.77, 23.60));
        MainActivity a = launch();
        locate(a, R.id.search_gps_business);
        assertEquals("Cluj-Napoca", text(a, R.id.search_where));

        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 44.43, 26.10));
        // Runs whatever the simulated update posted to the main looper before the next lookup, so
        // that lookup uses the newer position.
        shadowOf(Looper.getMainLooper()).idle();
        locate(a, R.id.search_gps_business);
        assertEquals("Bucuresti", text(a, R.id.search_where));
    }

    @Test
    public void peopleFormSelectsTheCountyOfThePosition() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 45.64, 25.59));
        MainActivity a = launch();
        locate(a, R.id.search_gps_people);
        // The people form picks a county in its spinner instead of writing a town.
        assertEquals("Brasov", ((Spinner) a.findViewById(R.id.search_county)).getSelectedItem());
    }

    @Test
    public void withNoPositionTheRequestWaitsForTheFirstFix() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.search_gps_business).performClick();
        // With no position known, the dialog stays open and shows the waiting text until a
        // location arrives.
        assertTrue(a.progressDialog.isShowing());
        assertEquals(a.getString(R.string.gpsfix_wait), shadowOf(a.progressDialog).getMessage().toString());

        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 47.16, 27.60));
        waitFor(() -> !a.progressDialog.isShowing());
        assertEquals("Iasi", text(a, R.id.search_where));
    }

    @Test
    public void aPositionFarFromEveryPlaceShowsTheGeocodeError() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 43.5, 31.0));
        MainActivity a = launch();
        locate(a, R.id.search_gps_business);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.geocode_error_not_found), shadowOf(dlg).getMessage().toString());
        // The failed lookup leaves the field as it was, which is empty on a fresh launch.
        assertEquals("", text(a, R.id.search_where));
    }
}
