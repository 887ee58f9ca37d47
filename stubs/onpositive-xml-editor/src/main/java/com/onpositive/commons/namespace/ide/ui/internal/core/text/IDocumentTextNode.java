// Stand-in for outside code: the text content of an element of the XML editor's document model.
package com.onpositive.commons.namespace.ide.ui.internal.core.text;

public interface IDocumentTextNode {

	String getText();

	IDocumentElementNode getEnclosingElement();

	int getOffset();

	int getLength();
}
