// Stand-in for outside code: an element of the XML editor's document model, with its source offsets.
package com.onpositive.commons.namespace.ide.ui.internal.core.text;

public interface IDocumentElementNode {

	/** The tag as written, "prefix:local" or "local". */
	String getXMLTagName();

	IDocumentElementNode getParentNode();

	IDocumentElementNode[] getChildNodes();

	int getChildCount();

	IDocumentElementNode getChildAt(int index);

	IDocumentAttributeNode[] getNodeAttributes();

	/** The attribute written with this name, or null. */
	IDocumentAttributeNode getDocumentAttribute(String name);

	/** The value of the attribute written with this name, or null. */
	String getXMLAttributeValue(String name);

	/** The element's text content (text and CDATA between its tags, trimmed), or null when it has none. */
	String getXMLContent();

	/** The element's own text (text and CDATA between its tags), or null when it has none. */
	IDocumentTextNode getTextNode();

	/** Offset of the '&lt;' that opens the element. */
	int getOffset();

	/** From the opening '&lt;' to the end of the closing tag (or of the start tag if none follows). */
	int getLength();
}
