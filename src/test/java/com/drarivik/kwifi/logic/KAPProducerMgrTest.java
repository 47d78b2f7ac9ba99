/*
 * Looks up producer info by MAC, SSID and auth type (0 for an open AP, 4 for WPA2) in the rules
 * loaded from assets. It checks names and flags for known vendors, fake and phishing entries, and
 * an AP that matches no rule.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lookups against the producer rules shipped in assets/producer.xml. */
@RunWith(RobolectricTestRunner.class)
public class KAPProducerMgrTest {

	private static KProducerInfo lookup(String mac, String ssid, int auth) {
		return KAPProducerMgr.getInstance().getProducer(mac, ssid, auth);
	}

	@Test
	public void shippedRulesNameVendorsAndTagFakeAndPhishingAps() {
		// A positive rules version shows that the shipped rules were loaded.
		assertTrue(KAPProducerMgr.getInstance().getRulesVersion() > 0);

		KProducerInfo operator = lookup("12:34:56:78:9A:BC", "CityFree", 0);
		assertEquals("Router brand 43", operator.getName());
		assertTrue(operator.isNeedLogin());
		assertTrue(operator.isVerified());
		assertFalse(operator.isFake());

		KProducerInfo router = lookup("00:1A:2B:01:02:03", "MyRouter", 4);
		assertEquals("Router brand 44", router.getName());
		assertTrue(router.isRouter());

		// The same SSID from a different MAC prefix is tagged fake instead of matching the
		// operator.
		KProducerInfo fake = lookup("0A:0B:0C:01:02:03", "CityFree", 0);
		assertTrue(fake.isFake());
		assertFalse(fake.isFishing());
		assertFalse(fake.isVerified());

		assertTrue(lookup("0D:0E:0F:01:02:03", "CityFree", 0).isFishing());
		// The key rule asks for an open AP: the same name with WPA2 does not match it.
		assertFalse(lookup("12:34:56:78:9A:BC", "CityFree", 4).isCarded());
	}

	@Test
	public void unknownApGetsTheDefaultProducer() {
		// An AP that matches no rule gets a default with an empty name that counts as a router.
		KProducerInfo info = lookup("FE:DC:BA:98:76:54", "Nobody", 3);
		assertFalse(info.isCarded());
		assertEquals("", info.getName());
		assertTrue(info.isRouter());
		assertFalse(info.isFake());
	}
}
