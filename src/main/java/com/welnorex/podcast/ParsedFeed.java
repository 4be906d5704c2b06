/*
 * Holds a feed's URL, title and description, which start as empty text, plus the items added to it
 * in order.
 */
package com.welnorex.podcast;

import java.util.ArrayList;
import java.util.List;

public final class ParsedFeed
{
  String url;
  String title;
  String description;
  List items = new ArrayList();

  public ParsedFeed(String feedUrl)
  {
    url = feedUrl;
    title = "";
    description = "";
  }
  
  public final void addItem(Account item)
  {
    items.add(item);
  }
}
