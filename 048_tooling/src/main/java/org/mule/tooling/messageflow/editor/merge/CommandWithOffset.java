/*
 * Base for merge edits on a text Document: it holds the document and a line/column pair, turns
 * them into a character offset through MergeUtils, and leaves run to the subclasses.
 * filterAttributes strips attributes whose names start with ';' before an element is written out.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.eclipse.jface.text.Document;

public abstract class CommandWithOffset {
	protected final int col;
	protected final int line;
	protected final Document docu;

	CommandWithOffset(Document docu, int line, int col) {
		this.docu = docu;
		this.line = line;
		this.col = col;
	}

	int getOffset() {
		return getOffset(line, col);
	}

	int getOffset(int line, int col) {
		return MergeUtils.getOffset(docu, line, col);

	}

	abstract void run();

	/**
	 * Removals are gathered first and applied after the loop, so the attribute indices stay valid
	 * while iterating; with recursive set, every child element is filtered the same way.
	 */
	protected void filterAttributes(Element element, boolean recursive) {


		int nNewAttrs = element.attributeCount();
		List<Attribute> attributesToRemove = new ArrayList<Attribute>();

		for (int i = 0; i < nNewAttrs; i++) {
			Attribute attr = element.attribute(i);
			String qualifiedName = attr.getQualifiedName();
			if (qualifiedName != null && qualifiedName.length() > 0) {
				if (qualifiedName.charAt(0) == ';') {
					attributesToRemove.add(attr);
				}

			}
		}

		for (Attribute attribute : attributesToRemove) {
			element.remove(attribute);
		}

		if (recursive) { 
			@SuppressWarnings("unchecked")
			List<?> elements = element.elements();

			for (Object object : elements) {
				filterAttributes((Element) object, true);
			}
		}
	}
}
