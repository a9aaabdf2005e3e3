/*
 * Shadow classes that shadow no methods, so Robolectric runs the framework's own code for each
 * class they are registered for.
 */
package ro.galtazo.pg;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep tabs in a detached TabHost of their own.
 * These empty shadows, named in robolectric.properties, take their place so that Android's real
 * tab code runs on the activity's layout, as on a phone.
 */
public class RealTabShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Extending ShadowViewGroup keeps the shadowed View and ViewGroup methods in place; only
     * TabHost's own methods run unshadowed.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
