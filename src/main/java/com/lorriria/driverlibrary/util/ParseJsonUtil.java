/*
 * Fetches a JSON document over HTTP on a new background thread, reads its "zip" and "host" string
 * fields, and reports them or an error through a ParseCallback. A relative "zip" value is resolved
 * against the directory of the requested URL before it is passed on. Both callback methods run on
 * that worker thread, so callers that touch views must switch threads themselves. parseHost is
 * independent and only trims a URL down to its scheme and authority.
 */
package com.lorriria.driverlibrary.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ParseJsonUtil {
    // 解析回调
    public interface ParseCallback {
        void parseSuccess(String zipHref, String host);

        void parseFail(String error);
    }

    /**
     * Overwritten by every call to parseFileJsonOnLine, so overlapping requests on one instance
     * all report to the most recent callback.
     */
    private ParseCallback mParseCallback;

    // 在线解析json
    public void parseFileJsonOnLine(final String resUrl, ParseCallback callback) {
        // Returns at once; the outcome arrives later through the callback from the thread started
        // below.
        mParseCallback = callback;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                HttpURLConnection httpConn = null;
                try {

                    httpConn = (HttpURLConnection) new URL(
                            resUrl).openConnection();
                    int responseCode = httpConn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);

                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        // readLine drops line breaks, which JSON tolerates since they are only
                        // whitespace between tokens.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }

                        br.close();
                        isr.close();

                        JSONObject jsonObject = new JSONObject(
                                sb.toString());
                        // getString throws if either key is missing, which lands in the catch
                        // block and becomes parseFail with the exception message.
                        String zip_href = jsonObject.getString("zip");
                        String host = jsonObject.getString("host");
                        // A value without "http" is treated as relative: for a request ending in
                        // "/dir/cfg.json" and a zip of "pkg.zip", everything up to and including
                        // the last slash is kept, giving ".../dir/pkg.zip".
                        if (!zip_href.contains("http") && !zip_href.contains("https")) {
                            int befIndex = resUrl.lastIndexOf("/");
                            String hostPath = resUrl.substring(0, befIndex + 1);
                            zip_href = hostPath + zip_href;
                        }
                        if (mParseCallback != null) {
                            mParseCallback.parseSuccess(zip_href, host);
                        }
                    } else {
                        if (mParseCallback != null) {
                            // Any status other than 200 is reported as text, for example
                            // "errorCode:404".
                            mParseCallback.parseFail("errorCode:" + responseCode);
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown from inside parseSuccess is also caught here, so a
                    // caller can receive parseFail after parseSuccess.
                    if (mParseCallback != null) {
                        mParseCallback.parseFail(e.getMessage());
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (httpConn != null) {
                            httpConn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * @param url
     * @return
     */
    public String parseHost(String url) {
        // Splitting on "/" puts the scheme with its colon at index 0, an empty string at 1 and the
        // authority at 2, which are rejoined as scheme//authority/; with fewer than three parts
        // the empty string is returned.
        String host = "";
        String[] hostTmp = url.split("/");
        if (hostTmp.length >= 3) {
            host = hostTmp[0] + "//" + hostTmp[2] + "/";
        }
        return host;
    }

}
