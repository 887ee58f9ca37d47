// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider: the hover of a model element or
// text region.
package org.eclipse.xtext.ui.editor.hover;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

public interface IEObjectHoverProvider {

  IInformationControlCreatorProvider getHoverInfo(EObject object, ITextViewer viewer, IRegion region);

  interface IInformationControlCreatorProvider {
    IInformationControlCreator getHoverControlCreator();

    Object getInfo();
  }

  interface IInformationControlCreatorProvider2 extends IInformationControlCreatorProvider {
  }
}
