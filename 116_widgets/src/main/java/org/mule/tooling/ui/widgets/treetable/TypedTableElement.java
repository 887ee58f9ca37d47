/*
 * Tree-table node that also holds a content type, which the typed editor shows and edits in its
 * Type column.
 */
package org.mule.tooling.ui.widgets.treetable;

import javax.xml.namespace.QName;

public class TypedTableElement <T> extends TreeTableElement {

	private ContentType<T> type;

	public TypedTableElement() {
		super();
	}
	
	public TypedTableElement(QName qname,ContentType<T> type) {
		super(qname);
		this.type = type;
	}

	public ContentType<T> getType() {
		return type;
	}
	
	public void setType(ContentType<T> type) {
		this.type = type;
	}
}
