package com.mysql.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.util.MapEntry;

/**
 * An HTML form POST (application/x-www-form-urlencoded, UTF-8) with HTTP Basic authentication
 * sent with the request.
 */
public class HttpPost {
    private final String url;
    private final String queryString;
    private final ResourceContainer rc;
    private final List<MapEntry<String, String>> parameters = new ArrayList<MapEntry<String, String>>();

    /**
     * @param url the address to post to
     * @param queryString appended to the url as given; "" for none
     * @param rc the container of the caller
     */
    public HttpPost(String url, String queryString, ResourceContainer rc) {
        this.url = url;
        this.queryString = queryString;
        this.rc = rc;
    }

    /**
     * Form fields are sent in the order added.
     */
    public void addParameter(String name, String value) {
        parameters.add(new MapEntry<String, String>(name, value));
    }

    private String formBody() throws IOException {
        StringBuffer buf = new StringBuffer();
        for (MapEntry<String, String> p : parameters) {
            if (buf.length() > 0) buf.append('&');
            buf.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=');
            buf.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return buf.toString();
    }

    /**
     * Posts the form and returns the response body. The body is returned whatever the status,
     * so an error page (such as the container's 401 page) reaches the caller as text.
     */
    public byte[] getContent(String user, String password) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + queryString).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String credentials = user + ":" + password;
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            OutputStream out = conn.getOutputStream();
            try {
                out.write(formBody().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            InputStream in = (conn.getResponseCode() >= 400) ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return new byte[0];
            }
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The address and form fields, for debug output.
     */
    @Override
    public String toString() {
        return "POST " + url + queryString + " " + parameters;
    }
}
