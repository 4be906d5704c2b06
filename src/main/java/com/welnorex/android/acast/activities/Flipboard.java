/*
 * Renders not-completed episodes, queried by pubdate, as one scrolling HTML page in a WebView with
 * JavaScript switched off. The activity opens its own FeedStore connection in onCreate and closes
 * it in onDestroy. Each episode becomes a heading with its title, a subheading with its author,
 * its description and a rule. Title and author are HTML-encoded, while the description is inserted
 * as it is.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;

import java.util.List;

/**
 * <p>{@link Activity} for the RSS flipboard.</p>
 */
public class Flipboard extends Activity
{
  private static final String TAG = Flipboard.class.getSimpleName();
  private FeedStore database;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    WebView webView = new WebView(this);
    setContentView(webView, webParams);

    // Zoom controls are pinned to the bottom of a full-size overlay.
    RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

    View zoomControls = webView.getZoomControls();
    // The controls are hidden before they are added, so they take up no space.
    zoomControls.setVisibility(View.GONE);

    addContentView(zoomControls, zoomParams);
  
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(false);

    WebChromeClient wvcc = new WebProgressClient(this);
    webView.setWebChromeClient(wvcc);
    webView.setWebViewClient(new WebErrorClient(this));
    
    // This connection belongs to the activity alone and is closed in onDestroy.
    database = new FeedStore(TAG);
    database.openDatabase(this);

    String whereClause = FeedStore.notCompletedSelection(false);
    List<Episode> feedItems = database.queryFeedItems(whereClause, "pubdate", true, 10);

    StringBuilder buf = new StringBuilder();
    // A null result leaves the buffer empty, so an empty page is loaded.
    for (int i=0; feedItems != null && i < feedItems.size(); i++)
    {
      Episode item = feedItems.get(i);
      buf.append("<h1>").append(htmlText(item.title)).append("</h1>");
      buf.append("<h3>").append(htmlText(item.author)).append("</h3>");
      // The description goes in unescaped so that its own markup renders as HTML.
      buf.append(item.description);
      buf.append("<br><hr><br>");
    }
    String content = buf.toString();

    AppUtils.loadHtml(webView, content);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    database.closeDatabase();
  }

  private static String htmlText(String text)
  {
    // A missing title or author shows up as the literal text "null" rather than an empty heading.
    return text == null ? "null" : TextUtils.htmlEncode(text);
  }
}
