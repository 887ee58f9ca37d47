/*
 * Hyperlink for one XML element in the source text; opening it shows the matching entity in the
 * visual editor through GoToNodeHandler.
 */
package org.mule.tooling.messageflow.editor.xml;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.w3c.dom.Element;

public class GoToNodeHyperLink implements IHyperlink {
	
	private Element element;

	public GoToNodeHyperLink(Element element) {
		this.element = element;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		IDOMElement domElement = (IDOMElement) element;
		int start = domElement.getStartOffset();
		int end = domElement.getEndOffset();
		// Covers the whole element, so start 10 and end 50 give offset 10 and length 40; the cast
		// requires an SSE DOM element.
		return new Region(start, end - start);
	}

	@Override
	public String getTypeLabel() {
		return "Go to '" + element.getLocalName() + "'";
	}

	@Override
	public String getHyperlinkText() {
		return "Go to '" + element.getLocalName() + "'";
	}

	@Override
	public void open() {
		// Uses the multi-page editor that MessageFlowUtils returns when opened, not one stored
		// with the link.
		GoToNodeHandler.showElement(MessageFlowUtils.getMultiPageMessageFlowEditor(), this.element);
	}

}
