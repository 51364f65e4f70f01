package com.galridex.reader.network;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.GalridexConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ApiClient {

    /**
     * The API root: the system property "galridex.url.root" when set, else GALRIDEX_URL_ROOT.
     */
    public static String getRootUrl() {
        return System.getProperty("galridex.url.root", GalridexConstants.GALRIDEX_URL_ROOT);
    }

    /**
     * Posts params as a form to the root plus path, with the session id when one is held.
     */
    public static ServiceResponse doPostRequest(String path, Map<String, String> params) throws IOException {
        String root = getRootUrl();
        String url = root.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        ApplicationLevel application = ApplicationLevel.getInstance();
        String sessionId = application != null ? application.getSessionId() : "";
        if (!sessionId.isEmpty()) {
            connection.setRequestProperty("sessionId", sessionId);
        }
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
                in.close();
            }
            return new ServiceResponse(response.toString("UTF-8"), status);
        } finally {
            connection.disconnect();
        }
    }
}
