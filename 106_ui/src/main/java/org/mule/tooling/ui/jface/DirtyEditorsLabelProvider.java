/*
 * Labels editor-part rows with the editor's title and title image. Any other element gets the
 * default label text and no image.
 */
package org.mule.tooling.ui.jface;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * A dirty editor shown by its title and title image.
 */
public class DirtyEditorsLabelProvider extends LabelProvider {

  @Override
  public String getText(Object element) {
    return element instanceof IEditorPart ? ((IEditorPart) element).getTitle() : super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    return element instanceof IEditorPart ? ((IEditorPart) element).getTitleImage() : null;
  }
}
