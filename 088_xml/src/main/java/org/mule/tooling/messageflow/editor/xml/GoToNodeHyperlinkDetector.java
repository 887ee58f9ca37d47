/*
 * Offers a single go-to hyperlink when the offset under the pointer lies in an XML element of the
 * structured text.
 */
package org.mule.tooling.messageflow.editor.xml;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.w3c.dom.Element;

public class GoToNodeHyperlinkDetector extends AbstractHyperlinkDetector {

 @Override
 public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
            IndexedRegion nodeAt = ContentAssistUtils.getNodeAt(textViewer, region.getOffset());
            if (nodeAt instanceof Element) {
            	return new IHyperlink[] {new GoToNodeHyperLink((Element) nodeAt)};
            }
            // Null rather than an empty array means no hyperlink, for example when the node at the
            // offset is not an Element.
            return null;
 }

}
