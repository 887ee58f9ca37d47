/*
 * Inserts a new element's XML text into the document at the position given by the line and column,
 * then writes the whole rewritten text back with docu.set. When the element carries prepared text,
 * that text is re-indented by the difference between its old and new nesting level. Otherwise
 * prefixes listed in renamedNamespaces are rewritten across the subtree and the element is freshly
 * formatted. When inserting into a self-closing tag, that tag is first split into an open and a
 * close tag. setLevel and setParentLevel must be called before run, because indentation is
 * computed from them.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.mule.tooling.core.builder.TransformerUtils;
import org.mule.tooling.core.sax.ElementWithLocation;

public class AddElement extends CommandWithOffset {
	/**
	 * Spaces per nesting level; run multiplies level and parentLevel by this, e.g. level 3 gives
	 * an indent of 12.
	 */
	private static final int XML_INDENT_SPACES = 4;
	private final Element newElement;
	private final boolean into;
	private int level;
	private int parentLevel = 0;

	private HashMap<String, String> renamedNamespaces;

	public AddElement(Document docu, Element newElement, int line, int col, boolean into, HashMap<String, String> renamedNamespaces) {
		super(docu, line, col);
		this.newElement = newElement;
		this.into = into;
		this.renamedNamespaces = renamedNamespaces;
	}

	@Override
	public String toString() {
		return new StringBuilder("AddElement(")
				.append(line)
				.append(", ")
				.append(col)
				.append(", ")
				.append(newElement.getQualifiedName())
				.append(")").toString();
	}

	@Override
	void run() {
		int offset = getOffset();

		String text = docu.get();

		// Indentation comes from the level set by setLevel; it is zero if setLevel was never
		// called.
		int indent = level * XML_INDENT_SPACES;

		String asXML = null;

		// filter
		ElementWithLocation el;
		// Attributes whose name starts with ';' are stripped from the whole subtree before any
		// text is produced.
		filterAttributes(newElement, true);

		el = (ElementWithLocation) newElement;
		String preparedText = el.getPreparedText();
		if (preparedText != null) {
			// Example: level 3 and old level 1 give 8 extra spaces, so the first line gets 12 - 8
			// = 4 spaces and the formatter is then given 8.
			int additionalIndentation = (level - el.getOldLevel())
					* XML_INDENT_SPACES;
			asXML = "\n"  + StringUtils.repeat(" ", indent - additionalIndentation) + preparedText;
			if (additionalIndentation != 0) {
				TransformerUtils.ExtraFormatter indentAll = new TransformerUtils.ExtraFormatter();
				asXML = indentAll.format(asXML, additionalIndentation);
			}
		} else {

			try {
				recursiveRename(newElement);
				asXML = TransformerUtils.getFormattedString(newElement, indent
						+ XML_INDENT_SPACES * parentLevel);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		// fix insertion

		int closeTagPosition = getCloseTagPosition(text, offset);
		// The last '>' before offset belongs to the tag the insertion follows; a '/' just before
		// it marks that tag as self-closing.
		char charBeforeBracket = text.charAt(closeTagPosition-1);
		String before;
		String after;
		boolean isCloseTag = (charBeforeBracket == '/');
		if (into && isCloseTag) {
			String t1 = text.substring(0, closeTagPosition-1);

			// t1 ends just before "/>", so its last '<' opens the self-closing tag; the tag name
			// runs from there to the first whitespace or '/'.
			int tagindex = t1.lastIndexOf('<');

			// the tag name starts right after '<'
			int tagindex2 = tagindex + 1;
			// first white space
			int spaceindex = t1.length();
			for (int i = tagindex2; i < t1.length(); i++) {
				char ch = t1.charAt(i);
				if (Character.isWhitespace(ch) || ch == '/') {
					spaceindex = i;
					break;
				}
			}
			String tag = t1.substring(tagindex2, spaceindex);

			// Example: "<flow name=\"a\"/>" becomes before "<flow name=\"a\">" and, after the new
			// element, a "</flow>" line; the rest of the text is taken from offset, so offset must
			// sit right after the "/>".
			before = t1 + ">";

			// The closing tag goes one level out from the new element (indent minus 4), so 12
			// becomes 8; an indent below 4 is kept as is.
			String indentation = StringUtils.repeat(" ", (indent >= 4) ? (indent - 4)
					: indent);
			after = "\n" + indentation + "</" + tag + ">"
					+ text.substring(offset);
		} else {
			// make fix of offset.
			if (into && text.charAt(offset - 2) == '>') {
				// When inserting into an element and the character two before offset is '>',
				// offset moves back one so the new text lands directly after that '>'.
				offset--;
			}
			before = text.substring(0, offset);
			after = text.substring(offset);

			// check insertion after open tag.
			if (text.length() > offset + 1 && text.charAt(offset) == '<' && text.charAt(offset + 1) == '/') {
				// When a closing tag follows the insertion point, it is pushed onto a new line one
				// level out, so it does not end up on the inserted element's last line.
				String indentation = StringUtils.repeat(" ",(indent >= 4) ? (indent - 4): indent);
				after = "\n" + indentation + after;
			}
		}
		if (after == null) {
			after = "";
		}

		String newText = before + asXML + after;
		docu.set(newText);
	}


	/**
	 * Returns the index of the last '>' strictly before offset, or -1 if there is none.
	 */
	protected int getCloseTagPosition(String xmlText, int offset) {
		String xmlContent = xmlText.substring(0, offset);
		int closeTagIndex = xmlContent.lastIndexOf('>');
		return closeTagIndex;
	}

	@SuppressWarnings("unchecked")
	private void recursiveRename(Element newElement) {
		String namespacePrefix = newElement.getNamespacePrefix();
		if (!namespacePrefix.isEmpty() && renamedNamespaces.containsKey(namespacePrefix)) {
			String renamedTo = renamedNamespaces.get(namespacePrefix);
			QName qName = newElement.getQName();
			Namespace namespace = qName.getNamespace();
			Namespace renamedNamespace = new Namespace(renamedTo, namespace.getURI());
			newElement.setQName(new QName(qName.getName(), renamedNamespace));
		}
		List<Element> elements = newElement.elements();
		for (Element element : elements) {
			recursiveRename(element);
		}
	}

	/**
	 * Must be called before run; run multiplies it by XML_INDENT_SPACES.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Adds extra indentation only on the freshly formatted path, not to prepared text.
	 */
	public void setParentLevel(int parentLevel) {
		this.parentLevel = parentLevel;
	}
}
