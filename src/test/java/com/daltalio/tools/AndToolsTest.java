/*
 * Robolectric tests for AndTools' intent builders: each call starts an activity from a bare
 * Activity, and the test pops the started intent from the activity's shadow to check its action,
 * URI or extras. The second test runs in a fresh sandbox under a Romanian locale to check number
 * formatting.
 */
package com.daltalio.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndToolsTest {

    @Test
    public void mapsAndDirectionsOpenTheirAddresses() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        AndTools.viewMap(act, 12345.6789012, 26.1);
        Intent map = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Expected coordinates keep at most six decimals and drop trailing zeros: 12345.6789012
        // becomes 12345.678901 and 26.1 stays 26.1.
        assertEquals("geo:12345.678901,26.1", map.getData().toString());

        AndTools.getDirections(act, 44.5, 26.1, 46.75, 23.5);
        assertEquals("http://maps.google.com/maps?f=d&saddr=44.5%2026.1&daddr=46.75%2023.5&hl=en",
                shadowOf(act).getNextStartedActivity().getData().toString());

        AndTools.sendEmail(act, "Send with", "a@b.example");
        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does, so the
        // type and body are read from the wrapped one.
        Intent email = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A sandbox of its own, so that AndTools is first loaded on a phone set to Romanian. */
    @Test
    @Config(qualifiers = "ro", instrumentedPackages = "com.daltalio.tools")
    public void aPhoneInRomanianStillWritesDecimalPoints() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        AndTools.viewMap(act, 44.5, 26.1);
        assertEquals("geo:44.5,26.1", shadowOf(act).getNextStartedActivity().getData().toString());
    }
}
