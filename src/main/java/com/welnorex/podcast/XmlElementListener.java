package com.welnorex.podcast;

import org.xml.sax.Attributes;

/** Interface for receiving XML element data. */
public interface XmlElementListener {
	/** Callback for an opening element. */
	void onElementStart(
		int depth,
		String name,
		Attributes attributes);

	/** Callback for a closing element, with its parent's name. Contains the element's text data. */
	void onElementEnd(
		int depth,
		String parentName,
		String name,
		String text,
		String namespace);
}
