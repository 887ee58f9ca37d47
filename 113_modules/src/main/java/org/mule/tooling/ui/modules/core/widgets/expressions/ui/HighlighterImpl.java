/*
 * Computes SWT style ranges that colour Mule expressions in attribute values, element text and the
 * expression editor. Each ${...} substitution gets a dark green foreground and each #[...] block a
 * background; inside a block, numbers, punctuators, quoted strings and a mel: prefix get their own
 * colours. highlightAttributeValue uses the module metadata for the element's qualified name to
 * decide whether an attribute holds an expression, then feeds its value to the same scanners.
 * Every range is shifted by the caller's start offset. For attributes named expression,
 * correctRanges then maps the ranges from the unescaped value onto the raw XML text.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.messageflow.editor.IExpressionHighligherImpl;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class HighlighterImpl implements IExpressionHighligherImpl {

	private static final String MVEL_EVALUATOR_PREFIX="mel:";
	
	/**
	 * Passed to the module manager's QName lookups; null when built with the no-argument
	 * constructor.
	 */
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public HighlighterImpl(String version) {
		super();
		this.version = version;
	}

	public HighlighterImpl() {
		super();
		this.version = null;
	}

	/**
	 * Characters coloured one at a time inside expressions; a number starts only after one of
	 * these or after whitespace.
	 */
	static HashSet<Character> punctuators = new HashSet<Character>();
	static {
		punctuators.add(',');
		punctuators.add('.');
		punctuators.add('+');
		punctuators.add('-');
		punctuators.add('*');
		punctuators.add('/');
		punctuators.add('%');
		punctuators.add('>');
		punctuators.add('<');
		punctuators.add('(');
		punctuators.add(')');
		punctuators.add('=');
		punctuators.add('!');

	}

	@Override
	public StyleRange[] highlightAttributeValue(IDOMElement element, IDOMAttr attr) {
		String namespaceURI = element.getNamespaceURI();
		String localName = element.getLocalName();
       // An attribute named expression is treated as a whole expression with no #[...] wrapper,
       // whatever its element; the offset skips the opening quote.
       if (attr.getName().equals("expression")){
    	   ArrayList<StyleRange> styleRanges = new ArrayList<StyleRange>();
    	   highlightInsideExpression(attr.getValueRegionStartOffset() + 1, 0, styleRanges, attr.getValue(), 0, -1, 0, (char) 0);
    	   correctRanges(attr.getValue(), removeQuotes(attr.getValueRegionText()),attr.getValueRegionStartOffset() + 1, styleRanges);
    	   return styleRanges.toArray(new StyleRange[styleRanges.size()]);
       }
		// Without a namespace there is no metadata, so nothing is coloured; this returns an empty
		// array, whereas a missing attribute definition below returns null.
		if (namespaceURI == null)
			return new StyleRange[] {};
		QName qName = QNameUtils.get(localName, null, namespaceURI);
		AttributeHelper hl = null;
		// Lookup order: version-specific mappings, then the global mappings for the version, then
		// the first nested definition that matches and carries component metadata.
		NodeDefinition nodeDefinition = getSingle(qName);
		if (nodeDefinition==null){
			nodeDefinition=MuleCorePlugin.getModuleManager().getGlobalQNameMappings(version).get(qName);
		}
		if (nodeDefinition == null) {
			Collection<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNested();
			for (NestedDefinition d : nested) {
				if (d.matches(qName)) {
					AbstractComponentMeta service = d.getService(AbstractComponentMeta.class);
					if (service!=null){
					hl = service.getAttribute(attr.getName());
					break;
					}
				}
			}
		} else {
			AbstractComponentMeta service = nodeDefinition.getService(AbstractComponentMeta.class);
			if (service!=null){
				hl = service.getAttribute(attr.getName());
			}
		}

		if (hl == null)
			return null;
		int offset = attr.getValueRegionStartOffset() + 1;
		String value = attr.getValue();
		return highlightInsideExpresssion(offset, value);
	}

	private static String removeQuotes(String textInQuotes) {
		// Drops the first and last characters, the quotes of the raw value region; text shorter
		// than two characters makes substring throw.
		return textInQuotes.substring(1, textInQuotes.length() - 1);
	}

	// Maps ranges computed on the unescaped attribute value onto the raw XML text, where entities take more characters
	private static void correctRanges(String prettyText,
			String xmlAttrText, int offset, ArrayList<StyleRange> ranges) {
		// shifts[i+1] holds the raw characters used by pretty character i; after the prefix sum,
		// shifts[k] is the raw offset of pretty character k. For example, pretty "a<b" against raw
		// "a&lt;b" gives 1,4,1, then 0,1,5,6.
		int[] shifts = new int[prettyText.length() + 1];
		shifts[0] = 0;
		for (int i = 0, j = 0; i < prettyText.length(); i++){
			int prevJ = j;
			// A differing character, or a literal '&', must come from an entity in the raw text;
			// any other mismatch stops the mapping and leaves every range as it was.
			if (prettyText.charAt(i) != xmlAttrText.charAt(j) || prettyText.charAt(i) == '&') {
				if (xmlAttrText.charAt(j) == '&') {
					// Skips to the entity's closing semicolon; if there is none, the mapping stops
					// with the ranges unchanged.
					for (; j < xmlAttrText.length() && xmlAttrText.charAt(j) != ';'; j++){}
					if (j == xmlAttrText.length()) return;
				} else {
					return;
				}
			}
			j++; //pointed to the first symbol after character
			shifts[i + 1] = j - prevJ;
			
		}
		for (int i = 0; i < prettyText.length(); i++)
			shifts[i + 1] += shifts[i];
		for (StyleRange range : ranges) {
			// start0 is the range's index in the pretty text; its start and end are replaced by
			// the raw offsets in shifts. With pretty "a<b" and a range at index 1 of length 1,
			// shifts 1 and 5 give a raw range of length 4 over "&lt;".
			int start0 = range.start - offset;
			int length0 = range.length;
			if (shifts.length > start0 - offset + length0) {
				range.start = shifts[start0] + offset;
				range.length = shifts[start0 + length0] - shifts[start0];
			}
		}
	}

	private NodeDefinition getSingle(QName qName) {
		// Only the first definition mapped to a QName is used; null when none is mapped.
		ArrayList<NodeDefinition> l = MuleCorePlugin.getModuleManager().getQNameMappings(version).get(qName);
		if (l == null || l.isEmpty()) {
			return null;
		}
		return l.get(0);
	}

	/**
	 * Finds #[...] blocks, tracking nesting only through further "#[" pairs. A plain "[" inside a
	 * block is not counted, so the block ends at its first "]". A "]" outside a block is ignored,
	 * and a block that is never closed gets no highlighting.
	 */
	public StyleRange[] highlightInsideExpresssion(int offset, String value) {
		ArrayList<StyleRange> ranges = highlightSubstitution(offset, value);
		char prevChar = 0;
		int level = 0;
		int count = -1;
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '[' && prevChar == '#') {
				if (level == 0) {
					count = i - 1;
				}
				level++;
			}
			if (ch == ']' && count != -1) {
				if (--level == 0) {
					// The inner text runs from the '#' up to, but not including, the closing
					// bracket; the background covers both ends. For "x #[a+1]", count is 2, the
					// inner text is "#[a+1", and the background starts at offset+2 with length 6.
					String substr = value.substring(count, i);
					int markStart = -1;
					int quoteStart = -1;
					int digitStart = -1;
					char prev = 0;
					highlightInsideExpression(offset, count, ranges, substr, markStart, quoteStart, digitStart, prev);
					StyleRange styleRange = new StyleRange(count + offset, i - count + 1, null, ThemeUtils
							.getCurrentTheme().getHighlightBackgroundColor());
					ranges.add(styleRange);
					count = -1;
				}
			}
			prevChar = ch;
		}
		return ranges.toArray(new StyleRange[ranges.size()]);
	}
	
	public StyleRange[] highlightExpresssion(int offset, String value, String evaluator) {
		// Treats the whole value as an expression body with no #[...] wrapper and puts the
		// background over all of it.
		ArrayList<StyleRange> ranges = highlightSubstitution(offset, value);
		int markStart = 0;
		int quoteStart = -1;
		int digitStart = 0;
		char prev = 0;
		highlightInsideExpression(offset, 0, ranges, value, markStart, quoteStart, digitStart, prev);
		StyleRange styleRange = new StyleRange(offset, value.length(), null, ThemeUtils.getCurrentTheme()
				.getHighlightBackgroundColor());
		ranges.add(styleRange);
		return ranges.toArray(new StyleRange[ranges.size()]);
	}

	/**
	 * Single pass over substr; adding count + offset turns an index in substr into a document
	 * offset. Outside quotes, digits start a number only after a punctuator or whitespace, and any
	 * other character ends it. Quoted text is coloured without its quotes, and characters inside
	 * quotes get no other colour.
	 */
	protected void highlightInsideExpression(int offset, int count, ArrayList<StyleRange> ranges, String substr, int markStart,
			int quoteStart, int digitStart, char prev) {
		for (int i = 0; i < substr.length(); i++) {
			char ch = substr.charAt(i);
			if (ch == '[') {
				markStart = i;
			}
			// markStart is the last '[' seen. For substr "#[mel:x", markStart is 1 and at index 5
			// the text "mel:" matches, giving a range from count + offset + 2 with length 4.
			if (ch == ':' && MVEL_EVALUATOR_PREFIX.equals(substr.substring(markStart+1, i+1))){
				StyleRange styleRange = new StyleRange(markStart+count + offset+1, i-markStart, Display
						.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN), null);
				ranges.add(styleRange);
			}
			if (quoteStart == -1) {
				if (Character.isDigit(ch)) {
					if (!Character.isJavaIdentifierPart(prev) && (punctuators.contains(prev) || Character.isWhitespace(prev))
							&& digitStart == -1) {
						digitStart = i;
					}
				} else {
					if (digitStart != -1) {
						// a decimal point followed by a digit continues the number
						if (
								(ch == '.'
								&& i < substr.length() - 1	
								&& Character.isDigit(substr.charAt(i + 1))
								)) {
							// continue also skips the prev update, so the digit before the point
							// remains the previous character.
							continue;
						}
						// For "x+12)", the ')' at index 4 closes the digits started at index 2,
						// giving start 2 and length 2. A number still open at the end of substr
						// gets no range.
						StyleRange styleRange = new StyleRange(digitStart + count + offset, i - digitStart, ThemeUtils
								.getCurrentTheme().getMagentaColor(), Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
						ranges.add(styleRange);
						digitStart = -1;
					}
					if (punctuators.contains(ch)) {
						StyleRange styleRange = new StyleRange(i + count + offset, 1, ThemeUtils.getCurrentTheme().getMagentaColor(),
								Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
						ranges.add(styleRange);
					}
				}
			}
			if (ch == '\'') {
				if (quoteStart == -1) {
					quoteStart = i;
				} else {
					// Excludes both quotes: quotes at 0 and 3 give start 1 and length 2.
					StyleRange styleRange = new StyleRange(quoteStart + count + offset + 1, i - 1 - quoteStart, ThemeUtils
							.getCurrentTheme().getGreenColor(), Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
					ranges.add(styleRange);
					quoteStart = -1;
				}

			}
			prev = ch;
		}
	}

	/**
	 * Marks each ${...} from the '$' through the '}'. A second "${" before the '}' restarts the
	 * range, and a '}' with no open "${" is ignored. For "a${b}", the range starts at offset + 1
	 * with length 4.
	 */
	protected ArrayList<StyleRange> highlightSubstitution(int offset, String value) {
		char prevChar = 0;
		int count = -1;
		ArrayList<StyleRange> ranges = new ArrayList<StyleRange>();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '{' && prevChar == '$') {
				count = i - 1;
			}
			if (ch == '}' && count != -1) {
				StyleRange styleRange = new StyleRange(count + offset, i - count + 1, Display.getCurrent().getSystemColor(
						SWT.COLOR_DARK_GREEN), null);
				ranges.add(styleRange);
				count = -1;
			}
			prevChar = ch;
		}
		return ranges;
	}

	@Override
	public StyleRange[] highlightTextValue(IDOMElement element, IDOMText ts) {
		// Text nodes are scanned as they appear in the source, at their start offset, with no
		// entity remapping as done for expression attributes.
		return highlightInsideExpresssion(ts.getStartOffset(), ts.getSource());
	}

}
