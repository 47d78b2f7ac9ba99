/*
 * Sends HTTP requests to addresses passed through ServerAddress.apply and returns the response
 * body as a String, or null on failure. httpGet issues a plain GET. postForm retries doPost, which
 * encodes a parameter map, plus optional FormFile parts, as multipart/form-data with a fixed
 * boundary and a length computed in advance. Both paths end in readResponse, which accepts only
 * HTTP 200 and rejects bodies containing "<html>". It then optionally XORs the raw bytes with a
 * key and decodes them as UTF-8.
 */
package com.drarivik.kwifi.utils.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.drarivik.kwifi.utils.ServerAddress;

public final class HttpUtils {

    /**
     * This boundary must not appear inside any field value or file content, or the server will
     * split the body at that point.
     */
    private static final String BOUNDARY = "----------------------------7d92221b604bc";

    public static String httpGet(String urlAddr) {
        HttpURLConnection conn = null;
        try {
            // The address goes through ServerAddress.apply before parsing. A malformed result
            // throws MalformedURLException, an IOException, so the method returns null.
            URL url = new URL(ServerAddress.apply(urlAddr));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty(
                    "User-agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; zh-TW; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 GTB5 (.NET CLR 3.5.30729)");
            conn.setRequestProperty("Accept", "text/html");
            conn.setRequestProperty("Accept-Charse", "utf-8");
            conn.setDoInput(true);
            // Only a 2-second connect timeout is set on this path; doPost also sets a read
            // timeout.
            conn.setConnectTimeout(2 * 1000);
            conn.connect();
            // A null key returns the body without XOR decoding.
            return readResponse(conn, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs in finally after the body has been read, so it runs on success and
            // on failure.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * retryTime is the total number of attempts, and 0 or less means one. If retryTime is 3 and
     * every attempt fails, doPost is called 3 times with a 300 ms sleep after each, about 900 ms
     * in all. A non-null result ends the loop at once.
     */
    public static String postForm(String strUrl, Map<String, String> params, String key, int retryTime) {
        String rtnJsonStr = null;
        int tryCount = retryTime > 0 ? retryTime : 1;
        while (tryCount > 0) {
            rtnJsonStr = doPost(strUrl, params, null, key);
            if (rtnJsonStr != null) {
                break;
            }
            tryCount--;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return rtnJsonStr;
    }

    // file is null
    private static String doPost(String strUrl, Map<String, String> changeData, FormFile[] files, String key) {
        // Builds and sends one multipart POST with a 2 s connect and 5 s read timeout, and returns
        // readResponse's result, or null on any exception. The declared length must equal the
        // bytes written exactly. The header text, the file parts and the closing boundary are
        // therefore measured with the same default-charset getBytes used when writing them.
        URL url = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        String rtnJsonStr = null;
        try {
            url = new URL(ServerAddress.apply(strUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // 首先组拼文本类型的参数

            StringBuilder paramSb = new StringBuilder();
            // Each entry becomes "--boundary\r\nContent-Disposition: form-data;
            // name=\"k\"\r\n\r\nv\r\n", so {a=1} adds one such part before the closing
            // "--boundary--\r\n". A null map sends only the closing line.
            if (changeData != null) {
                for (Map.Entry<String, String> entry : changeData.entrySet()) {
                    paramSb.append("--");
                    paramSb.append(BOUNDARY);
                    paramSb.append("\r\n");
                    paramSb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    paramSb.append(entry.getValue());
                    paramSb.append("\r\n");
                }
            }

            // Lengths are counted in bytes, not chars, so non-ASCII values count for more than
            // their string length.
            int lenPost = paramSb.toString().getBytes().length;
            lenPost += multipartFilesLength(files);
            final byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
            lenPost += endData.length;
            // Fixed-length streaming sends the body without buffering it. Writing more or fewer
            // bytes than lenPost makes the request fail, and doPost returns null.
            conn.setFixedLengthStreamingMode(lenPost);

            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(paramSb.toString().getBytes());
            writeFiles(dos, files);
            dos.write(endData);
            dos.flush();

            // The response is read before the stream and connection are closed below.
            rtnJsonStr = readResponse(conn, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtnJsonStr;
    }

    /**
     * Must match writeFiles byte for byte: the same header text, then either the in-memory data
     * length or the file's size on disk, then a trailing CRLF. A missing file counts as 0 here,
     * and writeFiles then throws, so doPost returns null. filesLen is an int and += narrows each
     * long file length, so totals past Integer.MAX_VALUE wrap.
     */
    private static int multipartFilesLength(FormFile[] files) {
        if (files == null) {
            return 0;
        }
        int filesLen = 0;
        StringBuilder splitsb = new StringBuilder();
        for (FormFile file : files) {
            // One builder is reused and cleared for each file.
            splitsb.delete(0, splitsb.length());
            splitsb.append("--");
            splitsb.append(BOUNDARY);
            splitsb.append("\r\n");
            splitsb.append("Content-Disposition: form-data;name=\"" + file.getFieldName() + "\";filename=\""
                    + file.getFileName() + "\"\r\n");
            splitsb.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
            filesLen += splitsb.toString().getBytes().length;
            if (file.getData() != null) {
                filesLen += file.getData().length;
            } else {
                File tmpFile = new File(file.getFilePath());
                filesLen += tmpFile.length();
            }
            filesLen += "\r\n".getBytes().length;
        }
        return filesLen;
    }

    private static void writeFiles(DataOutputStream dos, FormFile[] files) throws IOException {
        if (files == null) {
            return;
        }

        StringBuilder splitsb = new StringBuilder();
        for (FormFile file : files) {
            splitsb.delete(0, splitsb.length());
            splitsb.append("--");
            splitsb.append(BOUNDARY);
            splitsb.append("\r\n");
            splitsb.append("Content-Disposition: form-data;name=\"" + file.getFieldName() + "\";filename=\""
                    + file.getFileName() + "\"\r\n");
            splitsb.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
            dos.write(splitsb.toString().getBytes());
            // In-memory data takes precedence over filePath. Otherwise the file is streamed in 1
            // KB chunks and closed in finally, even if a write fails.
            if (file.getData() != null) {
                dos.write(file.getData(), 0, file.getData().length);
            } else {
                FileInputStream fis = new FileInputStream(file.getFilePath());
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = fis.read(buffer)) > 0) {
                        dos.write(buffer, 0, len);
                        dos.flush();
                    }
                } finally {
                    fis.close();
                }
            }
            dos.write("\r\n".getBytes());
        }
    }

    private static String readResponse(HttpURLConnection conn, String key) {
        try {
            int resCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (resCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder result = new StringBuilder();
        String response = null;

        InputStream is = null;
        try {
            is = conn.getInputStream();
            while (true) {
                // One read call per byte, stopping at -1, with no buffering.
                int ch = is.read();
                if (ch == -1) {
                    break;
                }
                result.append((char) ch);
            }
            String resStr = result.toString();
            // The "<html>" test runs on the raw bytes before XOR decoding. A match leaves response
            // null, so a page returned in place of data counts as failure.
            if (!resStr.contains("<html>")) {
                if (key != null) {
                    applyXor(result, key);
                }
                // Each char holds one byte; the bytes are UTF-8 text.
                response = new String(result.toString().getBytes("ISO-8859-1"), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * XORs char i with key char i mod the key length, cycling the key, so byte 0x41 with key char
     * 0x6B becomes 0x2A. The key must be non-empty. Key chars above 0xFF would leave values that
     * the ISO-8859-1 step turns into '?'.
     */
    private static void applyXor(StringBuilder result, String xorKey) {
        int len = xorKey.length();
        for (int i = 0; i < result.length(); i++) {
            result.setCharAt(i, (char) (result.charAt(i) ^ xorKey.charAt(i % len)));
        }
    }

}
