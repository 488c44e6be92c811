/*
 * Queries the online catalogue over HTTP and turns its JSON answer into one page of TrackModel
 * items. loadTracks builds the search URL from the address read through PrefsHelper, then opens
 * and reads it through UrlHelper. It always returns a PagedList: either items with status 200, or
 * an error text. Android forbids network calls on the main thread, so calling it there just yields
 * an error page.
 */
package unnamed;

import android.content.Context;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the online music catalogue. Its address is the pref "catalogue_url", by default the
 * string online_catalogue_url.
 */
public class OnlineMusicLoader {

    /**
     * Asks GET <catalogue>/search?q=<keyword>&page=<page>, which answers {"tracks":[{"id", "name",
     * "artist", "link_html", optional "link_play"}]}. The catalogue's ids are positive; the tracks
     * get them negated, as online tracks have negative ids. A failure gives a page with the HTTP
     * status (-1 when no answer came) and info_server_error.
     */
    public static PagedList<TrackModel> loadTracks(Context context, String keyword, int page) {
        HttpURLConnection connection = null;
        // Stays -1 when no response code was read, for example when the URL cannot be opened.
        int status = -1;
        try {
            // A null keyword searches for an empty string. Encoding turns spaces into + and
            // escapes &, so the keyword cannot add parameters. Example: rock & roll on page 2
            // gives search?q=rock+%26+roll&page=2.
            String url = getCatalogueUrl(context) + "/search?q=" + URLEncoder.encode(keyword != null ? keyword : "", "UTF-8")
                    + "&page=" + page;
            connection = UrlHelper.openConnection(url);
            status = connection.getResponseCode();
            // Any other status, such as 404, falls through to the error page carrying that status.
            if (status == HttpURLConnection.HTTP_OK) {
                JSONArray tracks = new JSONObject(UrlHelper.readText(connection)).getJSONArray("tracks");
                ArrayList<TrackModel> items = new ArrayList<>();
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    // id, name and link_html are required, and a missing one throws and fails the
                    // whole page; artist and link_play become null when absent. Example: id 42
                    // becomes track id -42.
                    items.add(new TrackModel(-track.getLong("id"), track.getString("name"), track.optString("artist", null),
                            track.getString("link_html"), track.optString("link_play", null)));
                }
                // No error text on success; the items are set just after.
                PagedList<TrackModel> result = new PagedList<>(status, null);
                result.setItems(items);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An answer that is not the expected JSON is a failure too.
            if (status == HttpURLConnection.HTTP_OK) status = -1;
        } finally {
            // Disconnects on every path, including the successful return.
            if (connection != null) connection.disconnect();
        }
        // Example: a 500 answer gives status 500, and malformed JSON on a 200 gives -1; both carry
        // info_server_error.
        return new PagedList<>(status, context.getString(R.string.info_server_error));
    }

    private static String getCatalogueUrl(Context context) {
        // A stored catalogue_url takes precedence over the string resource. /search is appended
        // after it, so an address ending in / gives //search.
        return PrefsHelper.getString(context, "catalogue_url", context.getString(R.string.online_catalogue_url));
    }
}
