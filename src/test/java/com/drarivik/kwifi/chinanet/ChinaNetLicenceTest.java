/*
 * Checks that the ctwifi controller and the licence manager refuse to start without a usable
 * licence. It also checks that ChinaNetStateManager stores an opened card in preferences and
 * restores it through checkState.
 */
package com.drarivik.kwifi.chinanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.nordetra.api.ctwifi.CtWifiController;
import com.nordetra.licence.LicenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The ctwifi API stays behind its licence; the ChinaNet card state. */
@RunWith(RobolectricTestRunner.class)
public class ChinaNetLicenceTest {

	@Test
	public void withoutALicenceTheApiRefusesAndTheClientSaysSo() {
		try {
			// A null licence makes the constructor throw a RuntimeException naming ctwifiapi.lic,
			// while ChinaNetClient.init(null) returns false instead of throwing.
			new CtWifiController(TestApp.app(), null);
			fail("started without a licence");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("ctwifiapi.lic"));
		}
		assertFalse(ChinaNetClient.getInstance().init(null));
	}

	@Test
	public void aLicenceThatCannotBeDecryptedIsRefused() {
		try {
			// The properties stream is readable but the four-byte stream cannot be decrypted, and
			// that must fail with exactly this message.
			new LicenceManager(TestApp.app(), new ByteArrayInputStream("pkg=com.drarivik.kwifi,expire=-1".getBytes()),
					new ByteArrayInputStream(new byte[] {1, 2, 3, 4}));
			fail("accepted a licence it cannot decrypt");
		} catch (RuntimeException expected) {
			assertEquals("Failed initialize northwind licence manager.", expected.getMessage());
		}
	}

	@Test
	public void anOpenedCardIsStoredAndReadBack() {
		ChinaNetStateManager.getInstance();
		assertEquals(-1, ChinaNetStateManager.getState());
		// Setting state 1 both marks the card opened and stores a positive long under
		// chinaNetOpenCard; checkState later rebuilds state 1 from that stored value.
		ChinaNetStateManager.setState(1);
		assertTrue(ChinaNetStateManager.isCardOpened());
		assertTrue(PreferenceStore.getLongOrDefault("chinaNetOpenCard", 0L) > 0L);

		// After a restart the stored opening counts again.
		ChinaNetStateManager.setState(-1);
		ChinaNetStateManager.checkState();
		assertEquals(1, ChinaNetStateManager.getState());
		ChinaNetStateManager.setState(0);
		assertFalse(ChinaNetStateManager.isCardOpened());
	}
}
