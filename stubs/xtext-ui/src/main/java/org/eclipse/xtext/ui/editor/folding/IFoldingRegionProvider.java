// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.folding.IFoldingRegionProvider: the foldable regions of a
// document.
package org.eclipse.xtext.ui.editor.folding;

import java.util.Collection;

import org.eclipse.jface.text.Position;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public interface IFoldingRegionProvider {

  Collection<? extends Position> getFoldingRegions(IXtextDocument document);
}
