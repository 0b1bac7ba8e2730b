package it.weblink.pulsar123;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Makes TabActivity / ActivityGroup / LocalActivityManager run for real under Robolectric.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=...).
 */
@SuppressWarnings("deprecation")
public final class ActivityGroupShadows {
    private ActivityGroupShadows() {}

    /**
     * ShadowActivity.getParent() returns a test-only field (set by shadowOf(a).setParent), not
     * the mParent that Activity.attach() received from LocalActivityManager. Fall back to it.
     */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject private Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity set = super.getParent();
            return set != null ? set : reflector(ActivityFields.class, realActivity).getParent();
        }
    }

    @ForType(Activity.class)
    interface ActivityFields {
        @Accessor("mParent")
        Activity getParent();
    }

    /** Replaces Robolectric's fake ShadowActivityGroup (getCurrentActivity() from a field). */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {}

    /** Replaces Robolectric's fake ShadowTabActivity (getTabHost() returned a detached TabHost). */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    /** Replaces Robolectric's fake ShadowTabHost (tabs in a list, no content started). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /** Replaces Robolectric's fake ShadowTabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * LocalActivityManager -> ActivityThread.startActivityNow -> performLaunchActivity asks
     * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent); Robolectric's
     * ActivityThread has no system context (NPE). An app activity is never an SDK-sandbox one.
     */
    @Implements(
            className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
