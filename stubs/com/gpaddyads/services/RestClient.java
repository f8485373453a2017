// Stand-in for the maker's REST helper library: sends URL-encoded params over HttpURLConnection.
package com.gpaddyads.services;

import com.gpaddyads.enums.RequestMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class RestClient {
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public void addListParam(ArrayList<NameValuePair> list) {
        params.addAll(list);
    }

    public void excute(RequestMethod method) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        String url = System.getProperty("gpaddyads.base_url", "http://localhost:8080/");
        boolean get = method == RequestMethod.GET;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(get && sb.length() > 0
                    ? url + (url.contains("?") ? "&" : "?") + sb : url).openConnection();
            conn.setRequestMethod(method.name());
            if (!get) {
                byte[] body = sb.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
