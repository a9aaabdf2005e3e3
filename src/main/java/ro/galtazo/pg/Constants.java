/*
 * Holds the service endpoint URLs and one Typeface kept in a static field, so every activity
 * shares it. loadAssets creates the font from the app's assets once, and unloadAssets clears it.
 */
package ro.galtazo.pg;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Class with constants used in the application
 * 
 */
public class Constants {

    private Constants() {
        // avoid instances
    }

    public static final String GEOCODE_REVERSE_COUNTY_URL = "http://www.mapsvc.example/rogeo/findcounty.php";
    public static final String GEOCODE_REVERSE_CITY_URL = "http://www.mapsvc.example/rogeo/findcity.php";

    public static final String SEARCH_URL = "http://www.mapsvc.example/pa/search2.php";

    public static Typeface helveticaFont;

    /**
     * Loads assets needed, if not loaded yet.
     */
    public static void loadAssets(AssetManager assetManager) {
        // The null check means repeated calls reuse the loaded font; after unloadAssets, the next
        // call loads it again.
        if (helveticaFont == null) {
            helveticaFont = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeueCEBold.ttf");
        }
    }

    public static void unloadAssets() {
        helveticaFont = null;
    }
}
