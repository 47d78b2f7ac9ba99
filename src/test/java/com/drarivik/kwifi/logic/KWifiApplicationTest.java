/*
 * Checks that KWifiApplication is the application Robolectric starts from the manifest and that
 * exitApp finishes an activity registered through addActivity.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KWifiApplicationTest {

	@Test
	public void startsAsTheManifestsApplicationAndExitClosesScreens() {
		assertSame(RuntimeEnvironment.getApplication(), KWifiApplication.getInstance());
		assertSame(KWifiApplication.getInstance(), KWifiApplication.getContext());

		// A plain Activity is created and registered by hand, and it must be finishing after
		// exitApp.
		Activity screen = Robolectric.buildActivity(Activity.class).create().get();
		KWifiApplication.getInstance().addActivity(screen);
		KWifiApplication.getInstance().exitApp();
		assertTrue(screen.isFinishing());
	}
}
