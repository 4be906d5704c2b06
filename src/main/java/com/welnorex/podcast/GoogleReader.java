/*
 * Talks to the Google Reader web service over HTTP. login posts credentials to ClientLogin and
 * extracts an auth token. request and openStream send that token as a GoogleLogin Authorization
 * header; request returns the whole body as a string, and openStream returns the open response
 * stream. The three stream getters log in again on every call through openUrl, while quickAdd and
 * editTag first fetch an edit token and then post it. Network and HTTP failures are logged and
 * turn into null results, and the two parse methods turn JSON replies into FeedEntry lists.
 */
package com.welnorex.podcast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleReader {
    private static final String TAG = GoogleReader.class.getSimpleName();

    /**
     * Downloads main Google Reader feed.
     */
    public static InputStream getFeedStream(String email, String password, String excludeState) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.google.com/reader/atom/");

        // With excludeState read, the query becomes ?n=50&xt=user/-/state/com.google/read on the
        // atom path.
        final int pageSize = 50;
        sb.append("?n=").append(pageSize);
        if (excludeState != null) {
            sb.append("&xt=");
            appendState(sb, excludeState);
        }

        return openUrl(email, password, sb.toString());
    }

    /**
     * Downloads Google Reader labels feed
     * 
     * @param label label or null
     * @param excludeState state to exclude
     */
    public static InputStream getLabelStream(String email, String password, String label, String excludeState) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.google.com/reader/atom/");
        // A null label gives the same URL as getFeedStream. Only spaces are escaped, so My
        // Podcasts becomes user/-/label/My%20Podcasts, while other reserved characters pass
        // through unchanged.
        if (label != null) {
            String encodedLabel = label.replace(" ", "%20");
            sb.append("user/-/label/").append(encodedLabel);
        }

        final int pageSize = 50;
        sb.append("?n=").append(pageSize);

        if (excludeState != null) {
            sb.append("&xt=");
            appendState(sb, excludeState);
        }

        return openUrl(email, password, sb.toString());
    }

    public static String login(String email, String password) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountType", "HOSTED_OR_GOOGLE"));
        params.add(new BasicNameValuePair("Email", email));
        params.add(new BasicNameValuePair("Passwd", password));
        params.add(new BasicNameValuePair("service", "reader"));
        params.add(new BasicNameValuePair("source", "ACast"));

        String res = request("https://www.google.com/accounts/ClientLogin", null, params);
        Logger.verbose(TAG, res != null ? "Login response received" : "No login response");
        String authToken = null;
        if (res != null) {
            // The reply is line based; a line Auth=abc yields abc. Null is returned when there is
            // no reply or no Auth line.
            String[] arr = res.split("\n");
            for (String line : arr) {
                if (line.startsWith("Auth=")) {
                    authToken = line.replace("Auth=", "").trim();
                    Logger.verbose(TAG, "Auth token received");
                    break;
                }
            }
        }
        return authToken;
    }

    private static String request(String url, String authToken, final List<NameValuePair> params) {
        String res = null;

        InputStream is = null;
        try {
            HttpRequestBase request = null;

            // A parameter list makes the call a form-encoded POST; null makes it a plain GET.
            if (params != null) {
                request = new HttpPost(HttpUtils.serviceUrl(url));
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(params));
            }
            else {
                request = new HttpGet(HttpUtils.serviceUrl(url));
            }
            setAuthHeader(request, authToken);

            DefaultHttpClient httpClient = new DefaultHttpClient(HttpUtils.createHttpParams());
            HttpResponse response;
            response = httpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any exception in this block is logged by the catches below and leaves res null, so
            // callers see null for every such failure.
            HttpUtils.checkStatusCode(statusCode);

            // Decoded once at the end, so a character split between two reads stays whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            is = response.getEntity().getContent();
            byte[] buf = new byte[8192];
            for (;;) {
                int r = is.read(buf);
                if (r == -1) {
                    break;
                }
                sb.write(buf, 0, r);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            res = sb.toString();
        }
        catch (UnsupportedEncodingException x) {
            Logger.error(TAG, x.getMessage(), x);
        }
        catch (ServiceException x) {
            Logger.error(TAG, x.getMessage(), x);
        }
        catch (Throwable t) {
            Logger.error(TAG, t.getMessage(), t);
        }
        finally {
            // The response stream is closed whether or not reading succeeded.
            HttpUtils.closeQuietly(is);
        }
        return res;
    }

    public static List parseResults(final String jsonStr) {
        List res = new ArrayList();
        try {
            JSONObject jresp = new JSONObject(jsonStr);

            JSONArray jresults = jresp.getJSONArray("results");
            final int total = jresults.length();
            for (int i = 0; i < total; i++) {
                JSONObject jresult = jresults.getJSONObject(i);

                // Each result needs title and streamid. A JSONException stops the loop, and the
                // entries parsed so far are returned.
                final String siteName = jresult.getString("title");

                // Drops the first five characters, the length of feed/, without checking the
                // prefix; feed/abc gives abc.
                final String feedUrl = jresult.getString("streamid").substring("feed/".length());
                final FeedEntry entry = new FeedEntry(siteName, null, feedUrl);
                res.add(entry);
            }
        }
        catch (JSONException x) {
            Logger.error(TAG, x.getMessage(), x);
        }

        return res;
    }

    private static void appendState(StringBuilder sb, String state) {
        sb.append("user/-/state/com.google/").append(state);
    }

    private static void setAuthHeader(HttpRequestBase request, String authToken) {
        if (authToken != null) {
            StringBuilder sb = new StringBuilder();
            // A token abc gives the header value GoogleLogin auth=abc; with a null token no header
            // is set and the request goes out unauthenticated.
            sb.append("GoogleLogin ").append("auth=").append(authToken);
            request.setHeader("Authorization", sb.toString());
        }
    }

    public static InputStream getExportStream(String email, String password) {
        return openUrl(email, password, "https://www.google.com/reader/subscriptions/export");
    }

    /**
     * Order matters: first fetch the edit token, then post it as T. If the first request fails,
     * editToken is null and is still sent.
     */
    public static String quickAdd(String authToken, String feedUrl, String itemTitle) {
        // quickAdd uses the auth token it is given and does not log in itself.
        String res;
        // first step: fetch an edit token
        String editToken;
        {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.google.com/reader/api/0/").append("token");

            res = request(sb.toString(), authToken, null);

            // The whole body of the token reply is used as the edit token.
            editToken = res;
        }

        {
            // second step
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.google.com/reader/api/0/");
            sb.append("subscription/quickadd");
            sb.append("?client=");
            sb.append("ACast");

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Form fields: quickadd carries the feed URL, ac the item title and T the edit token.
            params.add(new BasicNameValuePair("quickadd", feedUrl));
            params.add(new BasicNameValuePair("ac", itemTitle));
            params.add(new BasicNameValuePair("T", editToken));

            res = request(sb.toString(), authToken, params);
        }

        return res;
    }

    public static String editTag(String email, String password, String itemId, String state) {
        // A failed login gives a null token, and both requests below are then sent without an
        // Authorization header.
        String authToken = login(email, password);
        String editToken;
        {
            // first step: fetch an edit token
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.google.com/reader/api/0/").append("token");
            String res = request(sb.toString(), authToken, null);

            editToken = res;
        }

        {
            // second step
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("i", itemId));
            params.add(new BasicNameValuePair("ac", "edit"));
            // A state of read tags the item with user/-/state/com.google/read.
            params.add(new BasicNameValuePair("a", "user/-/state/com.google/" + state));
            params.add(new BasicNameValuePair("T", editToken));

            StringBuilder sb = new StringBuilder();
            sb.append("https://www.google.com/reader/api/0/").append("edit-tag");
            String res = request(sb.toString(), authToken, params);
            // Returns the edit-tag reply body, or null if that request failed.
            return res;
        }
    }

    public static List parseSubscriptions(final String jsonStr) {
        // Keyed by feed_url, so a feed listed twice keeps its last entry; the result follows
        // HashMap order, not the order in the JSON.
        Map res = new HashMap();
        try {
            JSONObject jresp = new JSONObject(jsonStr);

            JSONArray jresults = jresp.getJSONArray("items");
            final int total = jresults.length();
            for (int i = 0; i < total; i++) {
                JSONObject jresult = jresults.getJSONObject(i);

                final String feedUrl = jresult.getString("feed_url");

                String feedSubtitle = null;
                // subtitle and image_href are optional, while feed_url and feed_title are
                // required; a missing required key ends parsing with the entries gathered so far.
                if (jresult.has("subtitle")) {
                    feedSubtitle = jresult.getString("subtitle");
                }

                final FeedEntry entry = new FeedEntry(jresult.getString("feed_title"), feedSubtitle, feedUrl);
                if (jresult.has("image_href")) {
                    final String imageUrl = jresult.getString("image_href");
                    entry.imageUrl = imageUrl;
                }
                res.put(feedUrl, entry);
            }
        }
        catch (JSONException x) {
            Logger.error(TAG, x.getMessage(), x);
        }

        return new ArrayList(res.values());
    }

    private static InputStream openStream(String url, String authToken) {
        InputStream is = null;

        try {
            HttpGet httpGet = new HttpGet(HttpUtils.serviceUrl(url));
            setAuthHeader(httpGet, authToken);

            final HttpResponse response;
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient(HttpUtils.createHttpParams());
                // Any failure while executing or checking the response is logged, wrapped in
                // ServiceException and caught below, so the method returns null.
                response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpUtils.checkStatusCode(statusCode);

                is = response.getEntity().getContent();
            }
            catch (Throwable t) {
                Logger.error(TAG, t.getMessage(), t);
                throw new ServiceException("Could not get stream!");
            }

        }
        catch (ServiceException x) {
            Logger.error(TAG, x.getMessage(), x);
        }
        // The response stream is returned open, so the caller must read and close it.
        return is;
    }

    private static InputStream openUrl(String email, String password, String url) {
        // A new login happens on every call; a null token means the GET is sent without
        // authentication.
        final String authToken = GoogleReader.login(email, password);
        return openStream(url, authToken);
    }
}
