/*
 * Holds the shared state for one download speed test. startDownload starts three DownloadThreads.
 * Each gets a random primary URL and a random backup URL from the speedtest.xml asset, or testUrl
 * when a list is empty. When TrafficStatsUtil totals are available, the speed comes from
 * NetworkSpeed's device-wide sampler; otherwise the threads compute it into this object's fields.
 * stop only raises the flag the threads check between reads.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SpeedTestCore {
	/**
	 * True with fewer than three processors; the download loops then call Thread.sleep(0) after
	 * each read.
	 */
	final boolean lowCpu;
	private final String downloaderTag = "KDownloader";
	/**
	 * Baseline for thread-side speed samples, shared by all DownloadThreads of a test.
	 */
	long lastTime;
	long lastBytes;
	/**
	 * Checked by each DownloadThread between reads; set by stop or by the first thread whose
	 * stream ends.
	 */
	boolean stopped;
	/**
	 * Raised by any thread on data; cleared by stop and by each thread as it exits.
	 */
	boolean receiving;
	private Context context;
	boolean pending;
	long totalTime;
	long totalBytes;
	int maxSpeed;
	int currentSpeed;
	private final boolean useCache = false;
	private final String configFileName = "speedtest.xml";
	private final String testUrl = "http://dl.example/safe/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat";
	private final int threadCount = 3;
	final boolean supportsTrafficStats;
	private List<String> primaryUrls;
	private List<String> backupUrls;

	public SpeedTestCore(Context context) {
		this.supportsTrafficStats = NetworkSpeed.isSupported();
		this.lastTime = 0L;
		this.lastBytes = 0L;
		this.stopped = false;

		this.receiving = false;
		this.context = context;

		this.pending = false;

		this.maxSpeed = 0;
		this.currentSpeed = 0;
		this.totalTime = 0L;
		this.totalBytes = 0L;

		this.lastTime = 0L;
		this.lastBytes = 0L;

		this.lowCpu = (Runtime.getRuntime().availableProcessors() < 3);

		loadConfig();
	}

	public final void startDownload() {
		this.maxSpeed = 0;
		this.currentSpeed = 0;
		this.totalTime = 0L;
		this.totalBytes = 0L;

		// The baseline starts at now with zero bytes because the thread-side byte counts start
		// from zero.
		this.lastTime = new Date().getTime();
		this.lastBytes = 0L;
		this.stopped = false;
		// NetworkSpeed only samples once its instance exists; the service's test needs it too.
		if (this.supportsTrafficStats) {
			NetworkSpeed.getInstance().reset();
		}

		// Each pick is drawn independently, so threads may share a URL.
		for (int i = 0; i < threadCount; i++) {
			String mainUrl = null;
			int size = primaryUrls.size();
			if (size > 0) {
				int index = new Random().nextInt(size);
				mainUrl = primaryUrls.get(index);
			} else {
				mainUrl = testUrl;
			}

			String backUrl = null;
			size = backupUrls.size();
			if (size > 0) {
				int index = new Random().nextInt(size);
				backUrl = backupUrls.get(index);
			} else {
				backUrl = testUrl;
			}

			new DownloadThread(this, mainUrl, backUrl).start();
		}

	}

	public final void stop() {
		this.stopped = true;
		this.receiving = false;
	}

	/**
	 * Uses the device-wide sampler when available, and the thread-side figure only without traffic
	 * stats.
	 */
	public final int getSpeed() {
		return this.supportsTrafficStats ? NetworkSpeed.getCurrentSpeed()
				: this.currentSpeed;
	}

	/**
	 * Reads two class elements: the item url attributes of the first fill primaryUrls and those of
	 * the second fill backupUrls. The lists are created before the try, so on parse or I/O errors
	 * they keep whatever was read, possibly nothing, and startDownload then uses testUrl.
	 */
	private void loadConfig() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		this.primaryUrls = new ArrayList<String>();
		this.backupUrls = new ArrayList<String>();
		try (InputStream in = context.getAssets().open(this.configFileName)) {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			Element rootElement = doc.getDocumentElement();
			NodeList classesList = rootElement.getElementsByTagName("class");
			Element list01Element = (Element) classesList.item(0);
			NodeList list01 = list01Element.getElementsByTagName("item");
			for (int i = 0; i < list01.getLength(); i++) {
				Element list01Item = (Element) list01.item(i);
				this.primaryUrls.add(list01Item.getAttribute("url"));
			}

			Element list02Element = (Element) classesList.item(1);
			NodeList list02 = list02Element.getElementsByTagName("item");
			for (int j = 0; j < list02.getLength(); j++) {
				Element list02Item = (Element) list02.item(j);
				this.backupUrls.add(list02Item.getAttribute("url"));
			}

		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (ParserConfigurationException e) {
		}
	}
}
