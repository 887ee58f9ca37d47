// Stand-in for outside code: an attribute of the XML editor's document model, with its source offsets.
package com.onpositive.commons.namespace.ide.ui.internal.core.text;

public interface IDocumentAttributeNode {

	String getAttributeName();

	String getAttributeValue();

	IDocumentElementNode getEnclosingElement();

	int getNameOffset();

	int getNameLength();

	/** Offset of the first character inside the quotes. */
	int getValueOffset();

	int getValueLength();

	/** Same as getValueOffset. */
	int getValueStartPosition();

	/** Offset of the attribute's name. */
	int getOffset();

	/** From the name to the end of the value's closing quote. */
	int getLength();
}
