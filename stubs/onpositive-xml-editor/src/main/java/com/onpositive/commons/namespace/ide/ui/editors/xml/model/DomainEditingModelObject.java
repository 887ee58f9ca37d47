// Stand-in for outside code: one element of the XML editor's document model. It keeps the source
// offsets of its tags, attributes and text, and resolves its namespace from the xmlns declarations
// in scope.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import java.util.ArrayList;
import java.util.List;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentTextNode;

public class DomainEditingModelObject implements IDocumentElementNode {

	private final DomainEditingModel model;
	private final DomainEditingModelObject parent;
	private final String tagName;
	final List<IDocumentElementNode> children = new ArrayList<>();
	final List<IDocumentAttributeNode> attributes = new ArrayList<>();
	private final StringBuilder text = new StringBuilder();
	private int textOffset = -1;
	private int textEnd = -1;
	final int offset;
	int startTagEnd = -1;
	int end = -1;

	DomainEditingModelObject(DomainEditingModel model, DomainEditingModelObject parent, String tagName, int offset) {
		this.model = model;
		this.parent = parent;
		this.tagName = tagName;
		this.offset = offset;
	}

	public DomainEditingModel getModel() {
		return model;
	}

	void addAttribute(String name, String value, int nameOffset, int valueOffset, int valueLength) {
		attributes.add(new AttributeNode(this, name, value, nameOffset, valueOffset, valueLength));
	}

	void appendText(String chunk, int from, int to) {
		if (textOffset < 0) {
			textOffset = from;
		}
		text.append(chunk);
		textEnd = to;
	}

	@Override
	public String getXMLTagName() {
		return tagName;
	}

	/** The prefix written on the tag, or "" when it has none. */
	public String getPrefix() {
		int i = tagName.indexOf(':');
		return i > 0 ? tagName.substring(0, i) : "";
	}

	public String getLocalName() {
		int i = tagName.indexOf(':');
		return i >= 0 ? tagName.substring(i + 1) : tagName;
	}

	/** The namespace URI that the tag's prefix (or the default namespace) is bound to here, or null. */
	public String getNamespace() {
		return resolveNamespace(getPrefix());
	}

	public String resolveNamespace(String prefix) {
		String attr = prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
		for (DomainEditingModelObject o = this; o != null; o = o.parent) {
			String value = o.getXMLAttributeValue(attr);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** The top element of the document. */
	public DomainEditingModelObject getRoot() {
		DomainEditingModelObject o = this;
		while (o.parent != null) {
			o = o.parent;
		}
		return o;
	}

	/** Global elements are the direct children of the document's top element. */
	public boolean isGlobal() {
		return parent != null && parent.parent == null;
	}

	@Override
	public IDocumentElementNode getParentNode() {
		return parent;
	}

	@Override
	public IDocumentElementNode[] getChildNodes() {
		return children.toArray(new IDocumentElementNode[children.size()]);
	}

	public List<IDocumentElementNode> getChildNodesList() {
		return new ArrayList<>(children);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public IDocumentElementNode getChildAt(int index) {
		return children.get(index);
	}

	@Override
	public IDocumentAttributeNode[] getNodeAttributes() {
		return attributes.toArray(new IDocumentAttributeNode[attributes.size()]);
	}

	@Override
	public IDocumentAttributeNode getDocumentAttribute(String name) {
		for (IDocumentAttributeNode a : attributes) {
			if (a.getAttributeName().equals(name)) {
				return a;
			}
		}
		return null;
	}

	@Override
	public String getXMLAttributeValue(String name) {
		IDocumentAttributeNode a = getDocumentAttribute(name);
		return a == null ? null : a.getAttributeValue();
	}

	@Override
	public String getXMLContent() {
		String t = text.toString().trim();
		return t.isEmpty() ? null : t;
	}

	@Override
	public IDocumentTextNode getTextNode() {
		if (getXMLContent() == null) {
			return null;
		}
		final String value = text.toString();
		final int from = textOffset;
		final int to = textEnd;
		return new IDocumentTextNode() {
			@Override
			public String getText() {
				return value;
			}

			@Override
			public IDocumentElementNode getEnclosingElement() {
				return DomainEditingModelObject.this;
			}

			@Override
			public int getOffset() {
				return from;
			}

			@Override
			public int getLength() {
				return to - from;
			}

			@Override
			public String toString() {
				return value;
			}
		};
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		int e = end >= 0 ? end : startTagEnd;
		return e < 0 ? 0 : e - offset;
	}

	/** End offset of the start tag (just after its '&gt;'), or -1 while it is unfinished. */
	public int getStartTagEnd() {
		return startTagEnd;
	}

	/** Whether the offset falls inside this element's start tag. */
	public boolean isInStartTag(int position) {
		return position > offset && (startTagEnd < 0 || position < startTagEnd);
	}

	/** The innermost element of this subtree whose span holds the offset, or null. */
	public DomainEditingModelObject findElement(int position) {
		// an element left open runs to the end of the document
		int e = end >= 0 ? end : Integer.MAX_VALUE;
		if (position < offset || position > e) {
			return null;
		}
		for (IDocumentElementNode c : children) {
			DomainEditingModelObject found = ((DomainEditingModelObject) c).findElement(position);
			if (found != null) {
				return found;
			}
		}
		return this;
	}

	/** Walks this subtree with the visitor, parents before children. */
	public void traverse(DomainValidatorVisitor visitor) {
		visitor.visit(this);
	}

	/** The element's source text, from its '&lt;' to the end of its closing tag. */
	@Override
	public String toString() {
		String source = model.getSource();
		int e = end >= 0 ? end : (startTagEnd >= 0 ? startTagEnd : source.length());
		return source.substring(Math.min(offset, source.length()), Math.min(e, source.length()));
	}

	private static final class AttributeNode implements IDocumentAttributeNode {
		private final DomainEditingModelObject element;
		private final String name;
		private final String value;
		private final int nameOffset;
		private final int valueOffset;
		private final int valueLength;

		AttributeNode(DomainEditingModelObject element, String name, String value, int nameOffset, int valueOffset, int valueLength) {
			this.valueLength = valueLength;
			this.element = element;
			this.name = name;
			this.value = value;
			this.nameOffset = nameOffset;
			this.valueOffset = valueOffset;
		}

		@Override
		public String getAttributeName() {
			return name;
		}

		@Override
		public String getAttributeValue() {
			return value;
		}

		@Override
		public IDocumentElementNode getEnclosingElement() {
			return element;
		}

		@Override
		public int getNameOffset() {
			return nameOffset;
		}

		@Override
		public int getNameLength() {
			return name.length();
		}

		@Override
		public int getValueOffset() {
			return valueOffset;
		}

		@Override
		public int getValueLength() {
			return valueLength;
		}

		@Override
		public int getValueStartPosition() {
			return valueOffset;
		}

		@Override
		public int getOffset() {
			return nameOffset;
		}

		@Override
		public int getLength() {
			// a value written in quotes ends one past its last character
			int valueEnd = valueOffset + valueLength;
			boolean quoted = valueOffset > nameOffset + name.length();
			return valueEnd + (quoted ? 1 : 0) - nameOffset;
		}

		@Override
		public String toString() {
			return name + "=\"" + value + "\"";
		}
	}
}
