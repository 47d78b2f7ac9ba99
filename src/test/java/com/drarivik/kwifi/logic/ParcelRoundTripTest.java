/*
 * Writes producer and AP info into a Parcel and reads it back through the matching CREATOR,
 * checking that each field survives. producer builds one KProducerInfo that is used on its own and
 * also nested inside a KWifiInfo.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.apscan.KWifiInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binders hand AP data across processes as parcels; what is written must read back the same. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

	private static KProducerInfo producer() {
		WifiEntry entry = new WifiEntry();
		entry.name = "Vendor";
		entry.wifiId = 44;
		entry.type = 2;
		entry.needLogin = true;
		KProducerInfo info = new KProducerInfo(entry);
		// 0x20 is added on top of the flags the constructor derived from the entry; the read-back
		// value 0x22 means the entry contributed 0x02.
		info.flags |= 0x20;
		return info;
	}

	@Test
	public void producerInfoKeepsEveryField() {
		Parcel parcel = Parcel.obtain();
		producer().writeToParcel(parcel, 0);
		// The position is reset to 0 so reading starts where writing began, and the parcel is
		// recycled only after the object has been read.
		parcel.setDataPosition(0);
		KProducerInfo back = KProducerInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("Vendor", back.getName());
		assertEquals(44, back.getId());
		assertTrue(back.isNeedLogin());
		assertEquals(0x22, back.getFlags());
		assertTrue(back.isFishing());
	}

	@Test
	public void wifiInfoReadsBackThroughTheInterfaceCreator() {
		KWifiInfo info = new KWifiInfo();
		info.ssid = "Cafe";
		info.bssid = "00:11:22:33:44:55";
		info.encType = 4;
		info.level = -60;
		info.flags = 0x10;
		info.networkId = 7;
		info.hiddenSsid = true;
		info.srvInfo = new SrvAPInfo();
		info.srvInfo.srvPassword = "secret";
		info.producerInfo = producer();

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The data is written by KWifiInfo but read through the interface's CREATOR, so that
		// creator must read the layout KWifiInfo writes, nested server and producer info included.
		IKWiFiInfo back = IKWiFiInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("Cafe", back.getSsid());
		assertEquals("00:11:22:33:44:55", back.getBssid());
		assertEquals(4, back.getAuthType());
		assertEquals(-60, back.getLevel());
		assertEquals(0x10, back.getFlags());
		assertTrue(back.isHiddenSsid());
		assertEquals(7, back.getNetworkId());
		// Only srvPassword was set on the server info, and the test expects that alone to make
		// hasServerPassword true.
		assertTrue(back.hasServerPassword());
		assertEquals("Vendor", back.getProducerInfo().getName());
	}
}
