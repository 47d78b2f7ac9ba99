/*
 * Builds the rule tables of a KAPProducerMgr from a rules XML document as a SAX handler:
 * startElement creates the object for the element just opened, characters fills in its text, and
 * endElement files the finished object into one of the manager's lists. Fields carry state between
 * callbacks: currentWifi is the wifi element being read, and inWifi, inBlackMac and inBlackKey
 * record which containers are open, which decides where each mac and key goes. keyList, macList,
 * blackKey and a blackMac inside wifi all dereference currentWifi, so they rely on an enclosing
 * wifi element. One instance should read one document at a time.
 */
package com.drarivik.kwifi.logic;

import android.annotation.SuppressLint;

import com.drarivik.common.util.log.Logger;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class KapConfigParser extends DefaultHandler {

	/**
	 * Name of the element most recently opened; any end tag clears it, so characters only acts on
	 * text that directly follows a start tag.
	 */
	private String currentElement = null;
	private boolean inWifi = false;
	private WifiEntry currentWifi = null;
	private WifiKeyRule currentKey = null;
	/**
	 * Last parsed mac value, consumed when the mac element closes.
	 */
	private int currentMac = 0;
	private String currentType = null;
	
	private boolean inBlackKey = false;
	private boolean inBlackMac = false;
	private BlackMacRule currentMacRule = null;

	/**
	 * Results are written straight into this manager's fields and lists.
	 */
	final KAPProducerMgr producerMgr;
	
	public KapConfigParser(KAPProducerMgr producerMgr) {
		this.producerMgr = producerMgr;
	}
	
	public void startDocument() {
	}

	@SuppressLint("UseSparseArrays")
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attrlist) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attrlist);

		if("root".equals(localName)){
			int len = attrlist.getLength();
			for (int i = 0; i < len; i++) {
				String name = attrlist.getLocalName(i);
				if (name.equals("version")) {
					// A non-numeric version throws NumberFormatException out of the parse.
					producerMgr.rulesVersion = Integer.parseInt(attrlist.getValue(i));
				}
			}
		}
		
		if ("wifi".equals(localName)) {
			inWifi = true;
			
			// A new WifiEntry starts with type 8, so it is filed with the router rules unless a
			// recognised type attribute follows.
			currentWifi = new WifiEntry();
			
			int len = attrlist.getLength();
			for (int i = 0; i < len; i++) {

				String name = attrlist.getLocalName(i);
				if (name.equals("id")) {
					currentWifi.wifiId = Integer.parseInt(attrlist.getValue(i));
					currentWifi.name = KAPProducerMgr
							.getRouteBrandName(currentWifi.wifiId);
				}
				if (name.equals("isNeedLogin")) {
					currentWifi.needLogin = Boolean.parseBoolean(attrlist
							.getValue(i));
				}
				if (name.equals("check")) {
					currentWifi.check = Boolean.parseBoolean(attrlist
							.getValue(i));
				}
				// These are bit values (public 1, custom 2, share 4, router 8), the same bits
				// BlackMacRule.flags tests with type; an unknown value keeps the current type.
				if (name.equals("type")) {
					String value = attrlist.getValue(i);
					if ("router".equals(value)) {
						currentWifi.type = 8;
					} else if ("public".equals(value)) {
						currentWifi.type = 1;
					} else if ("custom".equals(value)) {
						currentWifi.type = 2;
					} else if ("share".equals(value)) {
						currentWifi.type = 4;
					}
				}
			}
		} else if ("key".equals(localName)) {
			currentKey = new WifiKeyRule();

			int len = attrlist.getLength();
			for (int i = 0; i < len; i++) {
				String name = attrlist.getLocalName(i);
				if (name.equals("auth")) {
					// An unrecognised auth leaves WifiKeyRule's -1, which its matches method
					// treats as accepting any auth.
					if (attrlist.getValue(i).equalsIgnoreCase("NONE")) {
						currentKey.auth = 0;
					} else if (attrlist.getValue(i).equalsIgnoreCase("WEP")) {
						currentKey.auth = 1;
					} else if (attrlist.getValue(i).equalsIgnoreCase("WPA")) {
						currentKey.auth = 3;
					} else if (attrlist.getValue(i).equalsIgnoreCase("WPA2")) {
						currentKey.auth = 4;
					} else if (attrlist.getValue(i).equalsIgnoreCase("EAP")) {
						currentKey.auth = 6;
					}
				}
				if (name.equals("mark")) {
					currentKey.exactMatch = Boolean.parseBoolean(attrlist
							.getValue(i));
				}
			}
		}
		// Lists are created only when still null, so a second keyList in the same wifi appends to
		// the first.
		if ("keyList".equals(localName)) {
			if (currentWifi.keys == null)
				currentWifi.keys = new ArrayList<WifiKeyRule>();
		}
		if ("macList".equals(localName)) {
			// Inside blackMac the macs belong to blackMacs, so macs is not created here.
			if (inWifi && !inBlackMac) {
				if (currentWifi.macs == null)
					currentWifi.macs = new ArrayList<Integer>();
			}
		}
		if ("blackKey".equals(localName)) {
			inBlackKey = true;
			if (currentWifi.blackKeys == null)
				currentWifi.blackKeys = new ArrayList<WifiKeyRule>();
		}
		if ("blackMac".equals(localName)) {
			inBlackMac = true;
			if (inWifi) {
				if (currentWifi.blackMacs == null)
					currentWifi.blackMacs = new ArrayList<Integer>();
			} else {
				currentMacRule = new BlackMacRule();
				
				int len = attrlist.getLength();
				for (int i = 0; i < len; i++) {

					String name = attrlist.getLocalName(i);
					if (name.equals("isFishing")) {
						currentMacRule.fishing = Boolean.parseBoolean(attrlist.getValue(i));
					}
				}
			}
		}

		currentElement = localName;
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The type picks the target list, e.g. type="share" (4) sends the entry to tertiaryRules;
		// since every entry has one of the four values, each is filed exactly once.
		if ("wifi".equals(localName)) {
			inWifi = false;
			if (currentWifi.type == 8)
				producerMgr.fallbackRules.add(currentWifi);
			if (currentWifi.type == 1)
				producerMgr.primaryRules.add(currentWifi);
			if (currentWifi.type == 2)
				producerMgr.secondaryRules.add(currentWifi);
			if (currentWifi.type == 4)
				producerMgr.tertiaryRules.add(currentWifi);
			currentWifi = null;
		}
		if ("blackKey".equals(localName)) {
			inBlackKey = false;
		}
		if ("blackMac".equals(localName)) {
			inBlackMac = false;
			if (!inWifi) {
				// A top-level blackMac goes to tagRules when isFishing was true, otherwise to
				// exclusionRules.
				if (currentMacRule.fishing) {
					producerMgr.tagRules.add(currentMacRule);
				} else {
					producerMgr.exclusionRules.add(currentMacRule);
				}
				currentMacRule = null;
			}
		}
		// Each type element ORs one bit into the rule's flags, e.g. public then router gives 9;
		// the text must match exactly, so surrounding whitespace sets no bit.
		if ("type".equals(localName)) {
			if (currentType.equals("public")) {
				currentMacRule.flags |= 1;
			}
			if (currentType.equals("custom")) {
				currentMacRule.flags |= 2;
			}
			if (currentType.equals("share")) {
				currentMacRule.flags |= 4;
			}
			if (currentType.equals("router")) {
				currentMacRule.flags |= 8;
			}
			currentType = null;
		}
		// A mac goes to the wifi's blackMacs, the top-level rule's macs, or the wifi's macs,
		// depending on which containers are open.
		if ("mac".equals(localName)) {
			if (inBlackMac) {
				if (inWifi) {
					currentWifi.blackMacs.add(currentMac);
				} else {
					currentMacRule.macs.add(currentMac);
				}
			} else {
				currentWifi.macs.add(currentMac);
			}
		}
		if ("key".equals(localName)) {
			if (inBlackKey) {
				currentWifi.blackKeys.add(currentKey);
			} else {
				currentWifi.keys.add(currentKey);
			}
			currentKey = null;
		}

		currentElement = null;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement != null) {
			if ("mac".equals(currentElement)) {

				String dataStr = new String(ch, start, length);
				try {
					// The text is read as hexadecimal, e.g. "00FF" becomes 255; text that does not
					// parse gives 0 and a trace log.
					currentMac = Integer.valueOf(dataStr, 16);
				} catch (Exception e) {
					currentMac = 0;
					Logger.trace("KAPProducerMgr", "characters() data: " + dataStr
							+ ", Exception: " + e.getMessage(), new Throwable());
				}
			}
			if ("key".equals(currentElement)) {

				String dataStr = new String(ch, start, length);
				// Text is appended, since SAX may deliver one text node in several characters
				// calls.
				currentKey.ssid = currentKey.ssid == null ? dataStr : currentKey.ssid + dataStr;
			}
			if ("type".equals(currentElement)) {
				String dataStr = new String(ch, start, length);
				currentType = dataStr;
			}
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
}
