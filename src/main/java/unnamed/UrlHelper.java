/*
 * Turns an online track's page address into a playable audio address. openConnection sets the
 * timeouts, readText loads the whole body as UTF-8, and toPlayUrl scans that text with AUDIO_SRC
 * and resolves the link it finds. Every failure ends in null rather than an exception, so callers
 * need only a null check.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads online track pages. Network work: call it off the main thread.
 */
public class UrlHelper {
    /**
     * Matches the first audio tag whose src attribute follows whitespace and comes before the
     * tag's closing >, in single or double quotes; group 1 is the value without its quotes.
     */
    private static final Pattern AUDIO_SRC = Pattern.compile("<audio[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Fetches an online track's page and returns the play link of its audio element, made absolute
     * against the page's address. Null when the page can't be read or has no audio link.
     */
    public static String toPlayUrl(String linkHtml) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(linkHtml);
            // Any status other than 200 skips parsing and falls through to null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Matcher matcher = AUDIO_SRC.matcher(readText(connection));
                if (matcher.find()) {
                    // The HTML-escaped &amp; becomes & again before the value is resolved against
                    // the page. For example, a src of /audio/3 on a page at /tracks/7 becomes
                    // /audio/3 on the same host.
                    return new URL(new URL(linkHtml), matcher.group(1).replace("&amp;", "&")).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect waits up to 10 s and each read up to 15 s; after that the call throws and
        // toPlayUrl returns null.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        return connection;
    }

    static String readText(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
