/*
 * Sends one file to the dump server as a multipart/form-data POST and reports whether the server
 * accepted it.
 */
package com.drarivik.kwifi.logic.crash;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.drarivik.kwifi.utils.ServerAddress;

public final class DumpUploader {
    /**
     * Returns true only when the first line of the reply, trimmed, is "0"; any other reply, and
     * any connection, I/O or read error, gives false.
     */
    public static boolean uploadDump(String fileName, String type, File file) {
        boolean isSuccess = false;
        try {
            String newName = fileName;
            String uploadFile = file.getAbsolutePath();
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "7d51e5840296";
            try {
                URL url = null;
                byte[] buf = new byte[1024];
                int len;
                StringBuilder sb = new StringBuilder();
                sb.append("http://dump-upload.example/common_dump.php?");
                sb.append("app_name=" + "cmfreewifi");
                sb.append("&lang=" + "en");
                sb.append("&type=" + type);
                String urlStr = sb.toString();

                // The query carries app_name, lang and the caller's type, and ServerAddress.apply
                // rewrites the address before the connection opens.
                url = new URL(ServerAddress.apply(urlStr));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each give up after 10 seconds; a timeout surfaces as an
                // exception and a false result.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                                + boundary);
                conn.setRequestProperty("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");

                DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                // Body layout: boundary line, then a single part named "filename" whose filename
                // is the upload name, a blank line, the raw file bytes, CRLF, and finally the
                // closing boundary with a trailing "--".
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; "
                                + "name=\"filename\"; filename=\"" + newName + "\"" + end);
                ds.writeBytes(end);
                ds.flush();

                FileInputStream fStream = new FileInputStream(uploadFile);
                try {
                    // Copies in 1024-byte chunks; the input file is closed even if writing fails.
                    while ((len = fStream.read(buf, 0, 1024)) > 0) {
                        ds.write(buf, 0, len);
                    }
                } finally {
                    fStream.close();
                }
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                ds.flush();
                ds.close();

                // The response is read only after the body stream is closed, which completes the
                // request before waiting for the reply.
                DataInputStream dataInputStream = new DataInputStream(conn.getInputStream());
                String ch = dataInputStream.readLine();
                if (ch != null && ch.trim().equals("0")) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                dataInputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }
}
