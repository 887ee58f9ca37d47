package org.mule.tooling.messageflow.editor;

import org.eclipse.jface.text.Position;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.ui.internal.projection.XMLFoldingStrategy;
import org.w3c.dom.Document;

/**
 * Folding of the configuration's XML page: elements fold as in any XML file, and the root element folds its start tag,
 * where the namespace declarations and schema locations stand, and not the whole document.
 */
@SuppressWarnings("restriction")
public class NamespaceFoldingStrategy extends XMLFoldingStrategy {

  @Override
  protected Position calcNewFoldPosition(IndexedRegion indexedRegion) {
    if (indexedRegion instanceof IDOMElement && ((IDOMElement) indexedRegion).getParentNode() instanceof Document) {
      IStructuredDocumentRegion startTag = ((IDOMElement) indexedRegion).getStartStructuredDocumentRegion();
      if (startTag != null) {
        return new Position(startTag.getStartOffset(), startTag.getLength());
      }
    }
    return super.calcNewFoldPosition(indexedRegion);
  }
}
