package com.welnorex.podcast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/** Wraps SAX XML parsing into easy tasks. */
public final class XmlFeedParser
  extends DefaultHandler2

{
  private XmlElementListener listener;
	/* Element depth for custom element handling. */
	private int depth;

	/* Text since last tag. */
	private StringBuilder text;

	/* Local names of the open elements by depth. */
	private Map names;

  public XmlFeedParser(final XmlElementListener input)
  {
    super();
    this.depth = 0;
    this.text = new StringBuilder();
    this.names = new HashMap();
    listener = input;
  }

  /** Read the XML and send all events to the listener. */
  public final void parse(
    final InputStream content)
    throws IOException, ParserConfigurationException, SAXException
  {
    // Input is always decoded as UTF-8, whatever the XML declaration says.
    final InputStreamReader contentReader = new InputStreamReader(content, "UTF-8");
    final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
    final XMLReader reader = parser.getXMLReader();

    // Set listeners for this class
    reader.setContentHandler(this);
    reader.setErrorHandler(this);

    // Turn on features that we do want
    reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
    // Namespace processing fills localName and uri, which endElement passes to the listener.
    reader.setFeature("http://xml.org/sax/features/namespaces", true);

    // Do not load external entities
    try {
      // A parser that rejects these features throws SAXException, which is ignored so parsing
      // still goes ahead.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException ex) {
      // Parser does not support these features
    }

    reader.parse(new InputSource(contentReader));
  }

  @Override
  public final void characters(
    final char[] ch,
    final int start,
    final int length)
  {
    // SAX may split text across several calls; the pieces are joined until the next tag.
    text.append(ch, start, length);
  }

  @Override
  public final void endElement(
    final String uri,
    final String localName,
    final String qName)
  {
    // Decrementing first gives the end callback the same depth as its start. The name at depth - 1
    // is the parent's, or null for the root.
    --depth;
    final String parentName = (String) names.get(depth - 1);
    listener.onElementEnd(depth, parentName, localName, text.toString().trim(), uri);
    // Text is reset at every start and end tag, so a parent's text is only what follows its last
    // child.
    text = new StringBuilder();
  }

  @Override
  public final void startElement(
    final String uri,
    final String localName,
    final String qName,
    final Attributes attributes)
  {
    // Entries for deeper levels stay in the map until the next element at that depth overwrites
    // them.
    names.put(depth, localName);
    listener.onElementStart(depth, localName, attributes);
    ++depth;
    text = new StringBuilder();
  }
}
