/*
 * Sends JSON events with HttpURLConnection, fetches URLs, and wraps each reply as an EventRecord
 * holding the body, status code, status message and the time the exchange took. post signs the
 * serialized JSON with NetworkUtils.hmacSign and splices the signature into the text before its
 * last closing brace. It gzips bodies longer than 256 characters, writes the body and then reads
 * the response; get only reads. Both methods log and return null on any exception. Method names,
 * header names and values, the charset and log texts all come from decodeString.
 */
package com.dralatec.traceback.webview;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class HttpClient {
    /**
     * When the status is 400 or more, getInputStream throws, so readResponse gives null data while
     * the status and message are still recorded.
     */
    public static com.dralatec.traceback.webview.EventRecord post(org.json.JSONObject json, String url) {
        java.net.HttpURLConnection urlConnection = null;
        try {
            java.net.URL destinationUrl = new java.net.URL(url);
            urlConnection = (java.net.HttpURLConnection) destinationUrl.openConnection();

            // Each decodeString triple is an offset into keyChars, an XOR shift and a length.
            urlConnection.setRequestMethod(com.dralatec.traceback.webview.HttpClient.decodeString(95, '\uade3', 4).intern());
            urlConnection.setRequestProperty(com.dralatec.traceback.webview.HttpClient.decodeString(99, '\0', 12).intern(), com.dralatec.traceback.webview.HttpClient.decodeString(111, '\0', 31).intern());
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // doOutput must be true before getOutputStream can send a body.
            urlConnection.setDoOutput(true);

            // 60 seconds.
            int timeout = 60000;
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // The signature covers this exact serialized text, before the signature is inserted
            // into it.
            String jsonString = json.toString();
            // HMAC
            String hmac = com.dralatec.traceback.webview.NetworkUtils.hmacSign(jsonString);

            // Insert the signature before the closing brace of the JSON.
            String jsonWithHmac = jsonString.substring(0, jsonString.lastIndexOf('}')) + com.dralatec.traceback.webview.HttpClient.decodeString(167, '\0', 7).intern() + hmac + com.dralatec.traceback.webview.HttpClient.decodeString(174, '\u40d4', 2).intern();
            // Cutting at lastIndexOf('}') relies on the serialized object ending with '}'; the
            // bytes use the charset named by a decoded string.
            byte[] outputInBytes = jsonWithHmac.getBytes(com.dralatec.traceback.webview.HttpClient.decodeString(70, '\0', 5).intern());

            boolean compress = false;
            // The threshold counts characters of the signed text, not encoded bytes: a
            // 300-character body is gzipped, and a 256-character one is sent as is.
            if (jsonWithHmac.length() > 256) {
                compress = true;
            }

            if (compress) {
                // This header is set only for compressed bodies and must be set before connect.
                urlConnection.setRequestProperty(com.dralatec.traceback.webview.HttpClient.decodeString(75, '\uc4e5', 16).intern(), com.dralatec.traceback.webview.HttpClient.decodeString(91, '\0', 4).intern());
                outputInBytes = gzip(outputInBytes);
            }

            DataOutputStream wr = null;
            // Timing starts before connect, so the elapsed value covers connecting, uploading and
            // reading the response.
            long start = com.dralatec.traceback.webview.NetworkUtils.getElapsedRealtime();
            try {
                urlConnection.connect();
                wr = new java.io.DataOutputStream(urlConnection.getOutputStream());
                wr.write(outputInBytes);
                wr.flush();
            } finally {
                if (wr != null) {
                    try {
                        wr.close();
                    }
                    catch (Exception e) { }
                }
            }

            // The body is read before the status; the status is still queried on the same
            // connection when readResponse returned null.
            String data = com.dralatec.traceback.webview.HttpClient.readResponse(urlConnection);
            int status = urlConnection.getResponseCode();
            String statusMessage = urlConnection.getResponseMessage();

            boolean error = false;
            if (status >= 400) {
                error = true;
            }

            // Only error responses are disconnected here; successful connections are not.
            if (error) {
                urlConnection.disconnect();
            }

            long end = com.dralatec.traceback.webview.NetworkUtils.getElapsedRealtime();
            long elapsedTime = end - start;

            return new com.dralatec.traceback.webview.EventRecord(data, status, statusMessage, elapsedTime);
        }
        catch (Exception e) {
            // Every failure, such as a malformed URL, a timeout or a gzip error, ends up here, is
            // logged, and leads to a null return.
            com.dralatec.traceback.LogUtils.LogError(com.dralatec.traceback.webview.HttpClient.decodeString(0, '\uc09f', 15).intern(), com.dralatec.traceback.webview.HttpClient.decodeString(15, '\0', 28).intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }

    public static com.dralatec.traceback.webview.EventRecord get(String url) {
        java.net.HttpURLConnection urlConnection;
        try {
            java.net.URL destinationUrl = new java.net.URL(url);
            urlConnection = (java.net.HttpURLConnection) destinationUrl.openConnection();

            // get sends no body and sets no headers or timeouts; the request starts inside
            // readResponse through getInputStream.
            urlConnection.setRequestMethod(com.dralatec.traceback.webview.HttpClient.decodeString(142, '\0', 3).intern());

            // start is taken before the request goes out, because the connection is only opened
            // when readResponse calls getInputStream.
            long start = com.dralatec.traceback.webview.NetworkUtils.getElapsedRealtime();

            String data = com.dralatec.traceback.webview.HttpClient.readResponse(urlConnection);
            int status = urlConnection.getResponseCode();
            String statusMessage = urlConnection.getResponseMessage();

            boolean error = false;
            if (status >= 400) {
                error = true;
            }

            if (error) {
                urlConnection.disconnect();
            }

            long end = com.dralatec.traceback.webview.NetworkUtils.getElapsedRealtime();
            long elapsedTime = end - start;

            return new com.dralatec.traceback.webview.EventRecord(data, status, statusMessage, elapsedTime);
        }
        catch (Exception e) {
            com.dralatec.traceback.LogUtils.LogError(com.dralatec.traceback.webview.HttpClient.decodeString(0, '\uc09f', 15).intern(), com.dralatec.traceback.webview.HttpClient.decodeString(43, '\0', 27).intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Line terminators are dropped and lines are joined with '\r', so a body "a\nb\n" comes back
     * as "a\rb" and an empty body gives ""; the reader uses the platform default charset.
     */
    private static String readResponse(java.net.HttpURLConnection urlConnection) {
        InputStream is = null;
        java.io.BufferedReader br = null;
        try {
            is = urlConnection.getInputStream();
            br = new java.io.BufferedReader(new java.io.InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while((line = br.readLine()) != null) {
                if (response.length() > 0) {
                    response.append('\r');
                }
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            // When opening or reading the stream fails, the error is logged and null is returned.
            com.dralatec.traceback.LogUtils.LogError(com.dralatec.traceback.webview.HttpClient.decodeString(0, '\uc09f', 15).intern(), com.dralatec.traceback.webview.HttpClient.decodeString(145, '\u2983', 22).intern(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch(Exception e) { }
            }
            if (br != null) {
                try {
                    br.close();
                }
                catch(Exception e) { }
            }
        }

        return null;
    }

    /**
     * close writes the gzip trailer, so it must run before toByteArray; the close in finally
     * matters only when an earlier step threw.
     */
    private static byte[] gzip(byte[] data) {
        java.util.zip.GZIPOutputStream zipOutput = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            zipOutput = new java.util.zip.GZIPOutputStream(bos);
            zipOutput.write(data);
            zipOutput.flush();
            zipOutput.close();
            return bos.toByteArray();
        } catch (Exception ex) {
            // Wrapped as unchecked so that post's outer catch logs it.
            throw new RuntimeException(ex);
        } finally {
            if (zipOutput != null) {
                try { zipOutput.close(); } catch (Exception ex) {}
            }
        }
    }

    /**
     * Returns null for a null record instead of throwing.
     */
    public static String extractData(com.dralatec.traceback.webview.EventRecord aEvent) {
        if (aEvent == null) {
            return null;
        }

        return aEvent.getData();
    }

    /**
     * Mixed in as i2 * xorKey and cut to 16 bits by the char cast, so the mask changes with each
     * character position.
     */
    private static long xorKey = -5673916772477543107L;
    static private char[] keyChars = {
    };

    // Decodes len characters starting at keyOffset in keyChars.
    private static String decodeString(int keyOffset, char xorShift, int len) {
        // Character i is keyChars[keyOffset + i] XOR (i * xorKey) XOR xorShift, keeping the low 16
        // bits; keyOffset + len must not exceed keyChars.length, or an
        // ArrayIndexOutOfBoundsException is thrown.
        char[] cs = new char[len];
        for (int i2 = 0; i2 < len; i2++) {
            char ec = keyChars[keyOffset + i2];
            cs[i2] = (char) (ec ^ (i2 * xorKey) ^ xorShift);
        }

        return new String(cs);
    }
}
