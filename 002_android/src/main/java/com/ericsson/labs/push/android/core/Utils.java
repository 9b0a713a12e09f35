package com.ericsson.labs.push.android.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP helpers for talking to the push server.
 */
final class Utils {

  private Utils() {
    // Static utility class, not instantiable
  }

  /**
   * Encodes a query parameter value in UTF-8.
   */
  static String URLEncode(final String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sends an HTTP GET and returns the body of the answer.
   * 
   * @throws IOException on an answer other than 200
   */
  static InputStream openHttpConnection(final String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    int code = connection.getResponseCode();
    if (code != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + code + " from " + url);
    }
    return connection.getInputStream();
  }
}
