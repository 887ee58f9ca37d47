package org.mule.tooling.messageflow.editor.merge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;

public class MergeUtils {

	public static final String MOVED_FROM = ";MOVED-FROM";

	/**
	 * gets char offset from a document with a line and column
	 *
	 * @param doc
	 *            document
	 * @param line
	 *            line number
	 * @param col
	 *            column number
	 * @return char offset from start or -1 in case of invalid line/column
	 */
	public static int getOffset(Document doc, int line, int col) {
		// Here line and col are zero-based. Only an invalid line raises BadLocationException; col
		// is added unchecked. For example, line 2, col 4 gives the start offset of the third line
		// plus 4.
		try {
			return doc.getLineOffset(line) + col;
		} catch (BadLocationException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * get full text of the element: opening tag, inner text and closing tag; if the element ends right after its
	 * opening tag, only the opening tag is returned
	 *
	 * @param doc
	 *            document
	 * @param element
	 *            element to extract
	 * @return element's full text
	 */
	public static String extractElementText(Document doc, ElementWithLocation element) {
		int afterOpenTagOffset = getAfterOpenTagOffset(doc, element);
		int afterCloseTagOffset = getAfterCloseTagOffset(doc, element);

		// The element's position is just after its opening tag. Well-formed XML allows no raw '<'
		// in attribute values, so the last '<' before that position starts the tag. A -1 offset
		// makes substring throw StringIndexOutOfBoundsException.
		String before = doc.get().substring(0, afterOpenTagOffset);
		int startOfOpenTagOffset = before.lastIndexOf('<');
		String openingTag = before.substring(startOfOpenTagOffset);

		// Equal offsets mean nothing follows the opening tag, as with a self-closing element.
		if (afterOpenTagOffset == afterCloseTagOffset)
			return openingTag;

		else {
			String innerTextAndClosingTag = doc.get().substring(afterOpenTagOffset, afterCloseTagOffset);
			String result = openingTag + innerTextAndClosingTag;
			return result;
		}
	}

	/**
	 * Shortcut method for retrieving close tag offset, based on a document and line & col numbers
	 *
	 * Since the end line number+end column number are one-based, we first move them back
	 * by one, we then use getOffset(Document,int,int) to calculate actual offset
	 *
	 * @param doc
	 *            document
	 * @return char offset from document's start or -1 in case of invalid line/column numbers
	 */
	public static int getAfterCloseTagOffset(Document doc, ElementWithLocation element) {
		// For example, end line 3 and end column 7 become getOffset(doc, 2, 6).
		return getOffset(doc, element.getEndLineNumber() - 1, element.getEndColumnNumber() - 1);
	}

	/**
	 * Shortcut method for retrieving open tag offset, based on a document and line & col numbers
	 *
	 * Since the lineNumber+column number are one-based, we first move them back by one,
	 * we then use getOffset(Document,int,int) to calculate actual offset
	 *
	 * @param doc
	 *            document
	 * @return char offset from document's start or -1 in case of invalid line/column numbers
	 */
	public static int getAfterOpenTagOffset(Document doc, ElementWithLocation element) {
		return getOffset(doc, element.getLineNumber() - 1, element.getColumnNumber() - 1);
	}

	/**
	 * Builds the list in pre-order: the element first, then each child subtree in elements()
	 * order. MOVED_FROM values refer to positions in this list, with the root at 0.
	 */
	public static ArrayList<ElementWithLocation> collectElements0(ElementWithLocation element) {
		ArrayList<ElementWithLocation> result = new ArrayList<ElementWithLocation>();
		List<ElementWithLocation> elements = element.elements();
		result.add(element);

		for (ElementWithLocation e : elements) {
			result.addAll(collectElements0(e));
		}
		return result;
	}

	public static ElementWithLocation[] collectElements(ElementWithLocation element) {
		return collectElements0(element).toArray(new ElementWithLocation[0]);
	}

	public static String mergeElements(ElementWithLocation oldElement, ElementWithLocation newElement, String elemText,
			HashMap<Integer,ElementWithLocation> newElements, HashMap<ElementWithLocation, ElementWithLocation> movedElements) {
		// Prefixes are read only from oldElement's own namespace declarations.
		HashMap<String,String> renamed = MergeUtils.renamedNamespaces(oldElement);
		MergingContext ctx = new MergingContext(newElements, movedElements, renamed);
		String mergedElements = ctx.new Merger().merge(oldElement, newElement, elemText);
		return mergedElements;
	}

	public static HashMap<ElementWithLocation, ElementWithLocation> collectMovedElements(ElementWithLocation oldElement, ElementWithLocation newElement) {
		ElementWithLocation[] oldElements = MergeUtils.collectElements(oldElement);
		ElementWithLocation[] newElements = MergeUtils.collectElements(newElement);
		// map from old element to new element
		HashMap<ElementWithLocation, ElementWithLocation> result = new HashMap<ElementWithLocation, ElementWithLocation>();

		for (ElementWithLocation e : newElements) {
			if (e.hasAttribute(MOVED_FROM)) {
				try {
					// Non-numeric values are skipped, but a number outside the array throws
					// ArrayIndexOutOfBoundsException. If two new elements name the same old
					// position, the later one wins.
					int movedFrom = Integer.parseInt(e.attributeValue(MOVED_FROM));
					result.put(oldElements[movedFrom], e);
				} catch (NumberFormatException e1) {
					continue;
				}
			}
		}
		return result;
	}

	/**
	 * copies indexes from old elements into new, both must have the same structure
	 * @param src source element
	 * @param dst destination
	 */
	public static void copyIndexes(ElementWithLocation src, ElementWithLocation dst) {
		dst.setIndex(src.getIndex());
		List<ElementWithLocation> srcElements = src.elements();
		List<ElementWithLocation> dstElements = dst.elements();
		// dst needs at least as many children as src at every node, or get(i) throws. Extra dst
		// children keep their own indexes.
		for (int i = 0; i < srcElements.size(); i++) {
			ElementWithLocation e = srcElements.get(i);
			ElementWithLocation f = dstElements.get(i);
			copyIndexes(e, f);
		}
	}

	/**
	 * Determines which namespaces that defined in the root element were changed prefix. Only namespaces that are not built-in will work here.
	 * @return a map where keys are new prefixes and values are old prefixes 
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> renamedNamespaces(Element root) {
		List<Namespace> additionalNamespaces = new ArrayList<Namespace>(root.additionalNamespaces());
		List<Namespace> exclude = new ArrayList<Namespace>();
		for (Namespace namespace : additionalNamespaces) {
			// dom4j Namespace equality compares both prefix and URI, so only declarations that
			// match a known prefix exactly are dropped.
			if (namespace.equals(MultiPageMessageFlowEditor.namespaceByPrefix.get(namespace.getPrefix()))) {
				exclude.add(namespace);
			}
		}
		additionalNamespaces.removeAll(exclude);
		
		HashMap<String, Namespace> namespaceByUri = new HashMap<String, Namespace>();
		// If several known prefixes share a URI, only one of them survives in this map.
		for (Map.Entry<String, Namespace> entry : MultiPageMessageFlowEditor.namespaceByPrefix.entrySet()) {
			namespaceByUri.put(entry.getValue().getURI(), entry.getValue());
		}
		
		HashMap<String, String> renamed = new HashMap<String, String>();
		for (Namespace namespace : additionalNamespaces) {
			if (namespaceByUri.containsKey(namespace.getURI())) {
				// Maps the known prefix to the prefix this element uses for the same URI. URIs
				// outside the known table are ignored.
				renamed.put(namespaceByUri.get(namespace.getURI()).getPrefix(), namespace.getPrefix());
			}
		}
		return renamed;
	}

	/**
	 * Creates an AddElement and sets its element level and parent level.
	 */
	public static AddElement createAdd(Document doc, Element newElement, int newElementLevel, int addafterline, int addaftercol, boolean addInto, int parentLevel, HashMap<String, String> renamed) {
		AddElement addElement = new AddElement(doc, newElement, addafterline, addaftercol, addInto, renamed);
		addElement.setLevel(newElementLevel);
		addElement.setParentLevel(parentLevel);
		return addElement;
	}

}
