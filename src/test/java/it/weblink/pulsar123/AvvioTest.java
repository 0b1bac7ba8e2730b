package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import it.alessio.Utility.PublicValues;
import it.weblink.pulsar123.stub.ServiziStub;
import org.junit.Test;
import org.robolectric.Robolectric;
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
		// push registration id, and the device account named by it on the service
		String token = PublicValues.tokenID;
		assertTrue(token, token.startsWith("APA91"));
		assertNotNull(ServiziStub.conto(token));
		// a second start keeps the registration (so no other account) and opens the TabBar again
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(TabBar.class.getName(), TestUtil.prossima().getComponent().getClassName());
		assertEquals(token, PublicValues.tokenID);
		assertNotNull(ServiziStub.conto(token));
	}
}
