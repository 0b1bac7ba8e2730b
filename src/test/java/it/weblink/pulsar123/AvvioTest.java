package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioTest {
	@Test
	public void splashApreLaTabBarConCinqueTab() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		TabWidget tabs = tabBar.getTabHost().getTabWidget();
		assertEquals(5, tabs.getTabCount());
		assertEquals(0, tabBar.getTabHost().getCurrentTab());
		assertTrue(tabBar.getCurrentActivity() instanceof NavigationNews);
	}
}
