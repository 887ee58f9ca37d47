// Stand-in for outside code: the XML editor's document model. load() reads the text into a tree of
// DomainEditingModelObject that keeps every tag's, attribute's and text's offset. The reader is
// tolerant, as an editor's must be: an unfinished tag or a missing end tag still yields the elements
// read so far.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.text.IDocument;

public class DomainEditingModel {

	private final IDocument document;
	private final boolean reconciling;
	private DomainEditingModelObject root;
	private boolean loaded;
	private String source = "";

	public DomainEditingModel(IDocument document, boolean reconciling) {
		this.document = document;
		this.reconciling = reconciling;
	}

	public IDocument getDocument() {
		return document;
	}

	public boolean isReconcilingModel() {
		return reconciling;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** The document's top element, or null when it holds none. */
	public DomainEditingModelObject getRoot() {
		return root;
	}

	/** Reads the model from the stream (UTF-8). */
	public void load(InputStream source, boolean outOfSync) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			source.transferTo(bytes);
			load(bytes.toString(StandardCharsets.UTF_8));
		} catch (IOException e) {
			root = null;
			loaded = false;
		}
	}

	/** Reads the model from the document it was made for. */
	public void reload() {
		load(document == null ? "" : document.get());
	}

	/** The text the model was last read from. */
	public String getSource() {
		return source;
	}

	void load(String text) {
		source = text;
		root = new Reader(text).read();
		loaded = true;
	}

	private final class Reader {
		private final String s;
		private int i;
		private DomainEditingModelObject top;
		private DomainEditingModelObject current;

		Reader(String s) {
			this.s = s;
		}

		DomainEditingModelObject read() {
			while (i < s.length()) {
				char c = s.charAt(i);
				if (c != '<') {
					int next = s.indexOf('<', i);
					int to = next < 0 ? s.length() : next;
					if (current != null) {
						current.appendText(decode(s.substring(i, to)), i, to);
					}
					i = to;
				} else if (s.startsWith("<!--", i)) {
					i = skipTo("-->", i + 4);
				} else if (s.startsWith("<![CDATA[", i)) {
					int close = s.indexOf("]]>", i + 9);
					int to = close < 0 ? s.length() : close;
					if (current != null) {
						current.appendText(s.substring(i + 9, to), i + 9, to);
					}
					i = close < 0 ? s.length() : close + 3;
				} else if (s.startsWith("<?", i)) {
					i = skipTo("?>", i + 2);
				} else if (s.startsWith("<!", i)) {
					i = skipTo(">", i + 2);
				} else if (s.startsWith("</", i)) {
					endTag();
				} else {
					startTag();
				}
			}
			return top;
		}

		private int skipTo(String marker, int from) {
			int at = s.indexOf(marker, from);
			return at < 0 ? s.length() : at + marker.length();
		}

		private void endTag() {
			int start = i;
			int nameStart = i + 2;
			int j = nameStart;
			while (j < s.length() && isNameChar(s.charAt(j))) {
				j++;
			}
			String name = s.substring(nameStart, j);
			int close = s.indexOf('>', j);
			i = close < 0 ? s.length() : close + 1;
			// close the nearest open element of that name; the ones inside it are left unclosed
			for (DomainEditingModelObject o = current; o != null; o = (DomainEditingModelObject) o.getParentNode()) {
				if (o.getXMLTagName().equals(name)) {
					o.end = i;
					current = (DomainEditingModelObject) o.getParentNode();
					return;
				}
			}
			if (start == i) {
				i++;
			}
		}

		private void startTag() {
			int start = i;
			int j = i + 1;
			while (j < s.length() && isNameChar(s.charAt(j))) {
				j++;
			}
			String name = s.substring(i + 1, j);
			if (name.isEmpty()) {
				if (current != null) {
					current.appendText("<", i, i + 1);
				}
				i++;
				return;
			}
			DomainEditingModelObject element = new DomainEditingModelObject(DomainEditingModel.this, current, name, start);
			if (current != null) {
				current.children.add(element);
			} else if (top == null) {
				top = element;
			} else {
				// a second top element is not well-formed: it is read as a child of the first
				top.children.add(element);
			}
			boolean empty = false;
			while (j < s.length()) {
				char c = s.charAt(j);
				if (Character.isWhitespace(c)) {
					j++;
				} else if (c == '>') {
					element.startTagEnd = ++j;
					break;
				} else if (c == '/' && j + 1 < s.length() && s.charAt(j + 1) == '>') {
					j += 2;
					element.startTagEnd = j;
					element.end = j;
					empty = true;
					break;
				} else if (c == '<') {
					// an unfinished tag: the next one starts here
					break;
				} else if (isNameChar(c)) {
					int nameOffset = j;
					while (j < s.length() && isNameChar(s.charAt(j))) {
						j++;
					}
					String attrName = s.substring(nameOffset, j);
					while (j < s.length() && Character.isWhitespace(s.charAt(j))) {
						j++;
					}
					if (j < s.length() && s.charAt(j) == '=') {
						j++;
						while (j < s.length() && Character.isWhitespace(s.charAt(j))) {
							j++;
						}
						if (j < s.length() && (s.charAt(j) == '"' || s.charAt(j) == '\'')) {
							char quote = s.charAt(j);
							int valueOffset = j + 1;
							int close = s.indexOf(quote, valueOffset);
							int lt = s.indexOf('<', valueOffset);
							// an unclosed value stops before the next tag
							int valueEnd = close < 0 || (lt >= 0 && lt < close) ? (lt < 0 ? s.length() : lt) : close;
							element.addAttribute(attrName, decode(s.substring(valueOffset, valueEnd)), nameOffset, valueOffset, valueEnd - valueOffset);
							j = valueEnd < s.length() && s.charAt(valueEnd) == quote ? valueEnd + 1 : valueEnd;
						} else {
							element.addAttribute(attrName, "", nameOffset, j, 0);
						}
					} else {
						element.addAttribute(attrName, "", nameOffset, j, 0);
					}
				} else {
					j++;
				}
			}
			i = j;
			if (!empty) {
				current = element;
			}
		}
	}

	static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
	}

	static String decode(String raw) {
		if (raw.indexOf('&') < 0) {
			return raw;
		}
		return raw.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
