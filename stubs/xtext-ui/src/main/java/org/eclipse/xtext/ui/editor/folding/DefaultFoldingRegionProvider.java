// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.folding.DefaultFoldingRegionProvider: one region for each
// handled model object whose text spans several lines, from the start of its first line to the start of its last.
package org.eclipse.xtext.ui.editor.folding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public class DefaultFoldingRegionProvider implements IFoldingRegionProvider {

  @Override
  public Collection<? extends Position> getFoldingRegions(IXtextDocument document) {
    return document.readOnly(resource -> {
      List<Position> regions = new ArrayList<>();
      if (resource == null) {
        return regions;
      }
      for (Iterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
        EObject object = contents.next();
        ICompositeNode node = NodeModelUtils.getNode(object);
        if (node == null || !isHandled(object)) {
          continue;
        }
        try {
          int startLine = document.getLineOfOffset(node.getOffset());
          int endLine = document.getLineOfOffset(Math.min(node.getEndOffset(), document.getLength()));
          if (endLine > startLine) {
            int start = document.getLineOffset(startLine);
            regions.add(new Position(start, document.getLineOffset(endLine) - start));
          }
        } catch (BadLocationException e) {
          // the text changed since the parse: the next update computes the regions again
        }
      }
      return regions;
    });
  }

  /** Whether an object gets a region; every object does unless a language says otherwise. */
  protected boolean isHandled(EObject eObject) {
    return true;
  }
}
