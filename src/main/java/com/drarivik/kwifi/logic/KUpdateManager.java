package com.drarivik.kwifi.logic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.utils.ServerAddress;
import com.drarivik.kwifi.utils.WifiUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Checks the update server for a newer version and downloads its package to the cache dir.
 * checkUpdate and download do their network work on the calling thread; the download reports to
 * its handler with 202 (arg1 percent), 203 (failed) and 204 (cancelled). A downloaded package is
 * handed to the system installer.
 */
public final class KUpdateManager {
	private static final String TAG = "KUpdateManager";
	private static final String UPDATE_URL = "http://update.example/kwifi/update.xml";
	/** The file provider that lets the installer read the package (see the manifest). */
	private static final String FILE_AUTHORITY = "com.drarivik.kwifi.update";

	public static final int STATE_IDLE = 0;
	public static final int STATE_CHECKING = 1;
	/** A newer version is known and not downloaded. */
	public static final int STATE_AVAILABLE = 2;
	public static final int STATE_DOWNLOADING = 3;
	/** The newer version's package is complete in the cache dir. */
	public static final int STATE_DOWNLOADED = 4;

	private static KUpdateManager instance;

	private volatile int state = STATE_IDLE;
	private volatile UpdateInfo updateInfo;
	private volatile boolean cancelled;
	/** The download's listener; a second download call while one runs only replaces it. */
	private volatile Handler downloadHandler;

	/** The update server could not be reached or did not answer. */
	public static class NetworkException extends Exception {
		public NetworkException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private KUpdateManager() {
	}

	public static synchronized KUpdateManager getInstance() {
		if (instance == null) {
			instance = new KUpdateManager();
		}
		return instance;
	}

	/**
	 * Reads the update description and compares its version code with the app's. Returns true
	 * when the server has a newer version, which getUpdateInfo then returns. A background check
	 * (nobody waiting) allows the server longer to answer. While a download runs, nothing is
	 * fetched and the version being downloaded counts as the newer one.
	 */
	public boolean checkUpdate(boolean background) throws NetworkException, SAXException {
		if (state == STATE_DOWNLOADING) {
			return true;
		}
		state = STATE_CHECKING;
		UpdateInfo info = null;
		try {
			info = fetchInfo(background ? 30000 : 10000);
		} finally {
			if (info == null) {
				// A failed check forgets what an earlier one found.
				updateInfo = null;
				state = STATE_IDLE;
			}
		}
		if (info.versionCode <= WifiUtils.getAppVersionCode(KWifiApplication.getInstance())) {
			updateInfo = null;
			state = STATE_IDLE;
			return false;
		}
		updateInfo = info;
		state = isDownloaded(info) ? STATE_DOWNLOADED : STATE_AVAILABLE;
		return true;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/** One of the STATE_ values. */
	public int getState() {
		return state;
	}

	/**
	 * Downloads the new version's package and then opens the installer. A package that is already
	 * complete is installed at once, with no messages.
	 */
	public void download(Handler handler) {
		UpdateInfo info = updateInfo;
		if (state == STATE_DOWNLOADED && info != null && isDownloaded(info)) {
			install(packageFile(info));
			return;
		}
		if (info == null) {
			handler.sendEmptyMessage(203);
			return;
		}
		synchronized (this) {
			downloadHandler = handler;
			if (state == STATE_DOWNLOADING) {
				return;
			}
			state = STATE_DOWNLOADING;
			cancelled = false;
		}

		File target = packageFile(info);
		File part = new File(target.getPath() + ".part");
		int result = 203;
		HttpURLConnection conn = null;
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(ServerAddress.apply(info.url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = info.size > 0 ? info.size : conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			long read = 0;
			int percent = -1;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (cancelled) {
						break;
					}
					out.write(buffer, 0, n);
					read += n;
					// 100 is sent only once the package is complete and checked.
					int now = total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						downloadHandler.sendMessage(downloadHandler.obtainMessage(202, percent, 0));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				result = 204;
			} else if (total > 0 && read != total) {
				Logger.warn(TAG, "package size " + read + ", expected " + total);
			} else if (part.renameTo(target)) {
				result = 202;
			}
		} catch (IOException e) {
			Logger.warn(TAG, "download failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		Handler listener;
		synchronized (this) {
			listener = downloadHandler;
			downloadHandler = null;
			state = result == 202 ? STATE_DOWNLOADED : STATE_AVAILABLE;
		}
		if (result == 202) {
			listener.sendMessage(listener.obtainMessage(202, 100, 0));
			install(target);
		} else {
			part.delete();
			listener.sendEmptyMessage(result);
		}
	}

	/** Stops a running download, which then reports 204. */
	public void cancelDownload() {
		cancelled = true;
	}

	private UpdateInfo fetchInfo(int timeout) throws NetworkException, SAXException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ServerAddress.apply(UPDATE_URL)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new NetworkException("update check: HTTP " + conn.getResponseCode(), null);
			}
			InputStream in = conn.getInputStream();
			try {
				UpdateXmlHandler parser = new UpdateXmlHandler();
				SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
				return parser.getInfo();
			} finally {
				in.close();
			}
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} catch (IOException e) {
			throw new NetworkException("update check: " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The package's place in the cache dir, named after its version code. */
	private static File packageFile(UpdateInfo info) {
		File dir = new File(KWifiApplication.getInstance().getCacheDir(), "update");
		return new File(dir, "kwifi-" + info.versionCode + ".apk");
	}

	private static boolean isDownloaded(UpdateInfo info) {
		File file = packageFile(info);
		return file.isFile() && (info.size <= 0 || file.length() == info.size);
	}

	private static void install(File apk) {
		Context context = KWifiApplication.getInstance();
		try {
			Uri uri = FileProvider.getUriForFile(context, FILE_AUTHORITY, apk);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn(TAG, "no installer: " + e);
		} catch (IllegalArgumentException e) {
			// The file provider is missing from the manifest.
			Logger.warn(TAG, "cannot share the package: " + e);
		}
	}

	/**
	 * Reads the update description: versionCode, versionName, title, change (repeated), url and
	 * size, each an element of its own. A missing version code or url is bad data.
	 */
	private static final class UpdateXmlHandler extends DefaultHandler {
		private final UpdateInfo info = new UpdateInfo();
		private final StringBuilder text = new StringBuilder();
		private boolean hasVersion;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String name = localName == null || localName.length() == 0 ? qName : localName;
			String value = text.toString().trim();
			try {
				if ("versionCode".equals(name)) {
					info.versionCode = Integer.parseInt(value);
					hasVersion = true;
				} else if ("versionName".equals(name)) {
					info.versionName = value;
				} else if ("title".equals(name)) {
					info.title = value;
				} else if ("change".equals(name)) {
					info.changes.add(value);
				} else if ("url".equals(name)) {
					info.url = value;
				} else if ("size".equals(name)) {
					info.size = Long.parseLong(value);
				}
			} catch (NumberFormatException e) {
				throw new SAXException("bad number in <" + name + ">: " + value);
			}
			text.setLength(0);
		}

		UpdateInfo getInfo() throws SAXException {
			if (!hasVersion || info.url == null || info.url.length() == 0) {
				throw new SAXException("update description without versionCode or url");
			}
			return info;
		}
	}
}
