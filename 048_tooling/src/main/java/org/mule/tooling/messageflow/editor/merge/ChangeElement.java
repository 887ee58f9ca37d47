/*
 * Rewrites an existing element's opening tag in the document text so that it matches a new
 * element, working on the raw string rather than on a tree. run finds the tag, sorts attributes
 * into added, deleted and changed sets, and renames the tag (and its end tag) when the qualified
 * name differs. It then applies deletions, value changes and additions in that order. For the root
 * mule tag it also syncs xmlns declarations, and finally swaps the element's inner text before
 * writing everything back through docu.set. renamedNamespaces maps a prefix to the prefix already
 * used in the document, and it is consulted for the tag name and for namespace declarations.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.eclipse.jface.text.Document;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.sax.ElementUtils;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.utils.Pair;

public class ChangeElement extends CommandWithOffset {

	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	private final ElementWithLocation oldElement;
	private final ElementWithLocation newElement;
	private final Map<String, String> renamedNamespaces;

	public ChangeElement(Document docu, ElementWithLocation oldElement, ElementWithLocation newElement, Map<String, String> renamedNamespaces) {
		// One is subtracted from the element's recorded line and column before they go to
		// getOffset.
		super(docu, oldElement.getLineNumber()-1, oldElement.getColumnNumber()-1);
		this.oldElement = oldElement;
		this.newElement = newElement;
		this.renamedNamespaces = renamedNamespaces;
	}

	@Override
	public String toString() {
		return new StringBuilder("ChangeElement(")
		.append(oldElement.getQualifiedName())
		.append(")")
		.toString();
	}

	@Override
	public void run() {
		// filter
		filterAttributes(newElement, false);


		String text = docu.get();
		int offset = getOffset();
		// When offset does not sit right after a '>', it is moved back one; textUpToOffset then
		// ends at the tag's end, and its last '<' starts the tag.
		if (text.charAt(offset - 1) != '>') {
			offset--;
		}

		String textUpToOffset = text.substring(0, offset);
		int begin = textUpToOffset.lastIndexOf('<');

		// The text is split three ways: before is everything ahead of the tag, elText is the
		// opening or self-closing tag itself, and after is everything from offset on, including
		// inner content and the end tag.
		String before = textUpToOffset.substring(0, begin);
		String after = text.substring(offset);
		String elText = textUpToOffset.substring(begin);


		// Sorted maps and sets make the edits run in key order, so attributes added to a tag
		// appear alphabetically.
		TreeMap<String, String> oldAttributes = new TreeMap<String, String>();
		TreeMap<String, String> newAttributes = new TreeMap<String, String>();

		int oldElemAttrCount = oldElement.attributeCount();
		int newElemAttrCount = newElement.attributeCount();

		TreeSet<String> addedElements = new TreeSet<String>();
		TreeSet<String> deletedElements = new TreeSet<String>();
		TreeSet<String> changedElements = new TreeSet<String>();

		attributeCalculation(oldAttributes, newAttributes, oldElemAttrCount,
				newElemAttrCount, addedElements, deletedElements,
				changedElements);

		// we need to check if the qualified name is different, so we change it (namespace / name)
		String oldQualifiedName = oldElement.getQualifiedName();
		String newQualifiedName = newElement.getQualifiedName();
		if (!oldQualifiedName.equals(newQualifiedName)) { //if the qualified name is different
			String oldName = oldElement.getName();
			String newName = newElement.getName();
			String oldPrefix = oldElement.getNamespacePrefix();
			// The new prefix is mapped through renamedNamespaces, so a namespace already declared
			// under another prefix keeps the document's prefix.
			String newPrefix = properPrefix(newElement.getNamespacePrefix());
			if (newPrefix.equals(oldPrefix) && newName.equals(oldName)) {
				//do nothing as prefix and name are the same
			} else {
				if (!newPrefix.equals(oldPrefix)) {
					// We need to update the namespace
					QName qName = newElement.getQName();
					Namespace originalNamespace = qName.getNamespace();
					Namespace renamedNamespace = new Namespace(newPrefix, originalNamespace.getURI());
					newElement.setQName(new QName(qName.getName(), renamedNamespace));
					newQualifiedName = newElement.getQualifiedName();
				}

				// Replace the qualified name in the opening tag
				elText = elText.replaceFirst(oldQualifiedName, newQualifiedName);

				// A self-closing tag has no end tag, so only an open tag needs its matching end
				// tag renamed.
				boolean isOpeningTag = !elText.endsWith("/>");
				if (isOpeningTag) {
					// If the name of the tag and the namespace of the tag changes then we must refactor the final tag too...
					EndTagIndexFinder endTagIndexFinder = new EndTagIndexFinder();
					int endTagIndex = endTagIndexFinder.find(after);
					// rename the end tag as well
					if(endTagIndex!=-1){
						String one = after.substring(0, endTagIndex);
						String two = after.substring(endTagIndex);
						// Only the first "</old" at or after the found index is renamed, which
						// leaves the end tags of earlier nested elements untouched.
						after = one + two.replaceFirst("</" + oldQualifiedName, "</" + newQualifiedName);
					}
				}
			}
		}

		// Handle The modifications of attributes
		elText = deletesExecution(elText, deletedElements);
		// Deletions run before changes and additions; additions rebuild the tag ending and
		// therefore come last.
		elText = changedExecution(elText, newAttributes, changedElements);
		// Handle the Addition of attributes
		elText = additions(elText, newAttributes, addedElements);


		String newText = namespaces(before, after, elText, newQualifiedName);

		docu.set(newText);
	}

	private String namespaces(String before, String after, String elText, String newName) {
		// Only a tag that starts with "<mule" followed by whitespace, the core root element, gets
		// its namespace declarations synchronised.
		if (elText.startsWith("<mule") && elText.length() > 5 && Character.isWhitespace(elText.charAt(5))) {
			// this is mule core, handle namespaces addition
			List<?> oldNs = oldElement.additionalNamespaces();
			List<?> newNs = newElement.additionalNamespaces();
			if (!newNs.isEmpty()) {
				Set<Namespace> addedNamespaces = new HashSet<Namespace>();

				// Added namespaces are the new element's declarations, other than the core Mule
				// schema URI, minus the old ones; removal from the set relies on Namespace
				// equality.
				for (Object ns : newNs) {
					Namespace n = (Namespace) ns;
					String uri = n.getURI();
					if (!uri.equals("http://www.garletia.org/schema/mule/core")) {
						addedNamespaces.add((Namespace) ns);
					}
				}
				for (Object ns : oldNs) {
					addedNamespaces.remove(ns);
				}

				// FIXE to improve; this isn't working properly as i can have namespaces that are being referenced in the current element
				// so I shouldn't remove them. Also in older elements.
				Set<Namespace> removedNamespaces = new HashSet<Namespace>();
				// Removed namespaces are built the same way in reverse: old non-core declarations
				// that the new element no longer has.
				for (Object ns : oldNs) {
					Namespace n = (Namespace) ns;
					String uri = n.getURI();
					if (!uri.equals("http://www.garletia.org/schema/mule/core")) {
						removedNamespaces.add((Namespace) ns);
					}
				}

				for (Object ns : newNs) {
					removedNamespaces.remove(ns);
				}

				List<String> namespacesToRemove = new ArrayList<String>();
				for (Namespace n : removedNamespaces) {
					namespacesToRemove.add(n.getPrefix());
				}

				Set<String> oldPrefixes = new HashSet<String>();
				for (Object asObject : oldNs) {
					Namespace n = (Namespace) asObject;
					oldPrefixes.add(n.getPrefix());
				}

				// When an added namespace reuses an old prefix, for example old http=A and new
				// http=B, the old declaration is removed first so that the prefix is not declared
				// twice.
				for (Namespace n : addedNamespaces) {
					if (oldPrefixes.contains(n.getPrefix())) {
						if (!namespacesToRemove.contains(n.getPrefix())) {
							namespacesToRemove.add(n.getPrefix());
						}
					}
				}

				// Remove namespaces
				for (String prefix : namespacesToRemove) {
					// This is because attribute values can have xmlns:[value]
					// inside the value.
					String regex = "[^\"]*([^\"]*\"[^\"]*\")*\\s*(xmlns:" + Pattern.quote(prefix) + "\\s*=\\s*\"[^\"]*\"\\s*)([^\"]*|\")*";
					// matches() must cover the whole tag; the leading part consumes whole quoted
					// values, so group 2 is a real declaration outside any value, and it is
					// deleted together with its surrounding whitespace.
					Matcher matcher = Pattern.compile(regex).matcher(elText);
					boolean matches = matcher.matches();
					if (matches) {
						int from = matcher.start(2);
						int to = matcher.end(2);
						elText = new StringBuilder(elText).delete(from, to).toString();
					}
				}

				// filter out those who are already defined using a different name and prefix
				List<Namespace> exclude = new ArrayList<Namespace>();
				// A prefix that is a key of renamedNamespaces is not re-declared.
				for (Namespace ns : addedNamespaces) {
					if (!ns.getPrefix().isEmpty() && renamedNamespaces.containsKey(ns.getPrefix())) {
						exclude.add(ns);
					}
				}
				addedNamespaces.removeAll(exclude);

				// insert new namespaces
				int insertInto = 0;
				// first space
				for (; insertInto < elText.length(); insertInto++) {
					char ch = elText.charAt(insertInto);
					if (Character.isWhitespace(ch) || ch == '/') {
						break;
					}
				}
				// Each declaration is inserted right after the tag name (index 5 for "<mule "), so
				// later namespaces end up ahead of earlier ones; the default namespace is written
				// without a leading space.
				for (Namespace ns : addedNamespaces) {
					String textBefore = elText.substring(0, insertInto);
					String textAfter = elText.substring(insertInto);
					boolean isEmpty = ns.getPrefix() == null
							|| ns.getPrefix().length() == 0;
					String insertion = (isEmpty ? "xmlns" : " xmlns:"
							+ ns.getPrefix()) + "=\"" + ns.getURI() + "\"";
					elText = textBefore + insertion + textAfter;
				}
			}
		}
		return replaceContentText(before, after, elText, newName);
	}

	/**
	 * Inner text is changed only when ElementUtils reports different texts for the old and new
	 * element; the edit is made on after, which holds the content.
	 */
	protected String replaceContentText(String before, String after, String elText, String newName) {
		String oldInnerText = getTextOf(oldElement, false);
		String newInnerText = getTextOf(newElement, true);

		if (!ElementUtils.getTextOf(oldElement).equals(ElementUtils.getTextOf(newElement))) {
			// A self-closing tag is opened into "<tag>" plus the new text and an explicit end tag
			// using newName.
			if (elText.endsWith("/>")) {
				// drop the closing / symbol
				after = newInnerText + "</" + newName + ">" + after;
				elText = elText.substring(0, elText.length() - 2) + ">";
			} else if (StringUtils.isBlank(oldInnerText) && !StringUtils.isBlank(newInnerText)) {
				after = newInnerText + after;
			} else if (StringUtils.isBlank(oldInnerText) && StringUtils.isEmpty(newInnerText)) {
				//leave as is
			} else {
				// Otherwise the old inner text is located in after and replaced literally.
				after = performLineDelimiterAwareLiteralReplacement(after, oldInnerText, newInnerText);
			}
		}

		String newText = before + elText + after;
		return newText;
	}

	/**
	 * Joins CDATA sections, wrapped in their markers, with non-blank text nodes; other node kinds
	 * add nothing, and a content item that is not a Node throws.
	 */
	private String getTextOf(ElementWithLocation element, boolean escapeCdata) {
		StringBuilder textBuilder = new StringBuilder();
		List<?> content = element.content();

		for (Object object : content) {
			// Only the new element's CDATA is escaped, so the old text is matched as it appears in
			// the document.
			if (object instanceof CDATA) {
				CDATA cdata = (CDATA) object;
				// in a big are of code, all texts with cdata was using the
				// escaped version ideally we want keep it as is in order to
				// show upstream
				String cdataContent = escapeCdata ? escapeCdata(cdata.getText()) : cdata.getText();
				textBuilder.append(CDATA_START);
				textBuilder.append(cdataContent);
				textBuilder.append(CDATA_END);
			} else if (object instanceof Node) {
				Node node = (Node) object;
				if (node.getNodeType() == Node.TEXT_NODE && !StringUtils.isBlank(node.getText())) {
					textBuilder.append(node.getText());
				}
			} else {
				throw new IllegalArgumentException("Invalid node type");
			}
		}

		return textBuilder.toString();
	}

	/**
	 * Example: "a]]>b" becomes "a]]]]><![CDATA[>b"; wrapped in CDATA markers this yields two
	 * sections whose contents join back to "a]]>b". Null or empty input is returned unchanged.
	 */
	public static String escapeCdata(String cdataContent) {
		String result = cdataContent;
		if (!StringUtils.isEmpty(cdataContent)) {
			result = cdataContent.replaceAll(CDATA_END, "]]]]><![CDATA[>");
		}
		return result;
	}

	private String performLineDelimiterAwareLiteralReplacement(String after, String stringToReplace, String replacement) {
		// after and the replacement are normalised to '\n'; if either contained '\r', every '\n'
		// in the result is turned back into "\r\n". The text being searched for is not normalised.
		String afterWithLineDelimiterReplacement = after.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
		boolean changedWinToUnix = !after.equals(afterWithLineDelimiterReplacement);

		String replacementWithLineDelimiterReplacement = replacement.replaceAll("\r\n", "\n");
		changedWinToUnix |= !replacement.equals(replacementWithLineDelimiterReplacement);

		// regex wont work here, since the dollar character ($) makes problems
		after = literalReplacement(afterWithLineDelimiterReplacement, stringToReplace, replacementWithLineDelimiterReplacement);
		if (changedWinToUnix) {
			after = after.replaceAll("\n", "\r\n");
		}
		return after;
	}

	/**
	 * Example: "<a x=\"1\"/>" with y=2 added becomes "<a x=\"1\" y=\"2\"/>"; the tag ending is cut
	 * off, the head is trimmed, each attribute is appended in sorted order and the ending is
	 * restored.
	 */
	private String additions(String elText, Map<String, String> newAttributes,
			TreeSet<String> addedElements) {
		String curfew;
		if (addedElements.size() > 0) {
			StringBuilder sb = new StringBuilder();{
				String head;
				// The second-to-last character tells a self-closing tag ("/>") from an opening tag
				// (">").
				if (elText.charAt(elText.length() - 2) == '/') {
					head = elText.substring(0, elText.length() - 2).trim();
					sb.append(head);

					curfew = "/>";
				} else {
					head = elText.substring(0, elText.length() - 1).trim();
					sb.append(head);

					curfew = ">";
				}
			}

			for (String key : addedElements) {
				sb.append(' ');
				sb.append(key);
				sb.append("=\"");
				sb.append(newAttributes.get(key));
				sb.append("\"");

			}

			elText = sb.toString() + curfew;
		}
		return elText;
	}

	private String changedExecution(String elText,
			Map<String, String> newAttributes, TreeSet<String> changedElements) {
		// execute changed
		for (String key : changedElements) {
			// this works for values with >
			Pattern pat = Pattern.compile("([^\"]*\"[^\"]*\")*[^\":]*\\s+" + key
					+ "\\s*=\\s*\"([^\"]*?)\"");
			// The leading part skips whole quoted values, and "[^\":]*\\s+" requires whitespace
			// right before the key; "doc:name" therefore does not match the key "name". Group 2 is
			// the value that gets replaced.
			Matcher matcher = pat.matcher(elText);
			boolean found = matcher.find();
			if (found) {
				int replaceFrom = matcher.start(2);
				int replaceTo = matcher.end(2);
				String newValue = newAttributes.get(key);
				elText = new StringBuilder(elText).replace(replaceFrom, replaceTo, newValue).toString();
			}
		}
		return elText;
	}

	private String deletesExecution(String elText, TreeSet<String> deletedElements) {
		// execution deleted
		for (String key : deletedElements) {
			// this works for values with >
			Pattern pat = Pattern.compile("([^\"]*\"[^\"]*\")*[^\":]*\\s+(" + key
					+ "\\s*=\\s*\"([^\"]*?)\")");
			// Group 2 spans the whole key="value" and is removed; the whitespace in front of it
			// stays in the tag.
			Matcher matcher = pat.matcher(elText);
			boolean found = matcher.find();
			if (found) {
				int removeFrom = matcher.start(2);
				int removeTo = matcher.end(2);
				elText = new StringBuilder(elText).replace(removeFrom, removeTo, "").toString();
			}
		}
		return elText;
	}

	/**
	 * Fills both maps from the elements and derives the sets: added means only in new, changed
	 * means in both with different values, and deleted means only in old. For a generated old
	 * element, a missing key is deleted only if getChildAttributes lists it.
	 */
	private void attributeCalculation(Map<String, String> oldAttributes,
			Map<String, String> newAttributes, int nOldAttrs, int nNewAttrs,
			TreeSet<String> addedElements, TreeSet<String> deletedElements,
			TreeSet<String> changedElements) {
		// load attributes
		Attribute attr;
		String qualifiedName;
		for (int i = 0; i < nOldAttrs; i++) {
			attr = oldElement.attribute(i);
			qualifiedName = attr.getQualifiedName();
			if (qualifiedName.equals("doc-name")
					|| qualifiedName.equals("doc-description")) {
				// Old "doc-name" and "doc-description" are keyed as "doc:name" and
				// "doc:description" so that they compare with the new element's names.
				qualifiedName = qualifiedName.replace('-', ':');
			}
			oldAttributes.put(qualifiedName, attr.getValue());
		}
		for (int i = 0; i < nNewAttrs; i++) {
			attr = newElement.attribute(i);
			qualifiedName = attr.getQualifiedName();
			// skip attributes whose name starts with ;
			if (qualifiedName.charAt(0) != ';') {
				// Names starting with ';' are skipped, matching what filterAttributes strips.
				newAttributes.put(qualifiedName, attr.getValue());
			}
		}

		Set<String> newSet = newAttributes.keySet();
		Set<String> oldSet = oldAttributes.keySet();

		for (String key : newSet) {
			if (!oldSet.contains(key)) {
				addedElements.add(key);
			}
		}
		Set<String> correctChildren = oldElement.getChildAttributes();
		for (String key : oldSet) {
			if (!newSet.contains(key))
				// something is simply missing, but if the element is generated but has a brother, it has to be deleted
				if (!oldElement.isGenerated() || correctChildren.contains(key)) {
					deletedElements.add(key);
				}
		}
		for (String key : newSet) {
			if (oldSet.contains(key)) {
				String oldValue = oldAttributes.get(key);
				String newValue = newAttributes.get(key);
				if (!oldValue.equals(newValue)) {
					changedElements.add(key);
				}
			}
		}
	}

	/**
	 * Replaces only the first occurrence and does not use regex, so '$' in the replacement is kept
	 * literally.
	 */
	private static String literalReplacement(String text,
			String substringToReplace, String replacement) {
		Pair<Integer, String> searchContent = searchContent(text, substringToReplace);
		// The second attempt searches for the XML-unescaped text.
		if (searchContent == null) {
			// another try
			searchContent = searchContent(text, StringEscapeUtils.unescapeXml(substringToReplace));
		}
		// If the text is still not found, the error is logged and the text is returned unchanged,
		// so the content edit is silently dropped.
		if (searchContent == null) {
			MuleCorePlugin
			.logError("Merge was not able to find "
					+ substringToReplace + " inside " + text,
					new IllegalStateException());
			return text;
		}
		StringBuilder result = new StringBuilder(text);
		// The replaced span uses the length of the string that was actually found, which may be
		// the trimmed form.
		result.replace(searchContent.getLeft(), searchContent.getLeft()
				+ searchContent.getRight().length(), replacement);

		return result.toString();
	}

	/**
	 * Returns the index plus the string actually matched, trying the exact text first and then its
	 * trimmed form; returns null if neither occurs.
	 */
	private static Pair<Integer, String> searchContent(String xmlText,
			String xmlContent) {
		String content = xmlContent;

		int indexOfSubstring = xmlText.indexOf(xmlContent);

		if (indexOfSubstring == -1) {
			indexOfSubstring = xmlText.indexOf(xmlContent.trim());
			if (indexOfSubstring == -1) {
				return null;
			}
			content = xmlContent.trim();
		}
		return new Pair<Integer, String>(indexOfSubstring, content);
	}

	/**
	 * Returns the document's prefix for a renamed namespace, otherwise the prefix unchanged.
	 */
	private String properPrefix(String prefix) {
		if (renamedNamespaces.containsKey(prefix)) {
			return renamedNamespaces.get(prefix);
		}
		return prefix;
	}
}
