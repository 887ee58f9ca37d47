/*
 * Handles drops onto the palette category table: a node definition dropped on the favorites
 * category is added to favorites by its id. validateDrop decides which targets accept the drag,
 * and performDrop then reads the dropped creation factory.
 */
package org.mule.tooling.ui.palette.view;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.palette.NullCreationFactory;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;

public class DropSimpleDefinition extends ViewerDropAdapter {

  protected DropSimpleDefinition(Viewer viewer) {
    super(viewer);
  }

  @Override
  public boolean performDrop(Object data) {
    // A null payload makes the drop fail; otherwise the factory builds the node definition whose
    // id is stored in favorites.
    CreationFactory factory = (CreationFactory) data;
    if (factory != null) {
      NodeDefinition node = (NodeDefinition) factory.getNewObject();
      PaletteManager.addToFavorites(node.getId());
      return true;
    }
    return false;
  }

  @Override
  public boolean validateDrop(Object target, int operation, TransferData transferType) {
    // A drag carrying a real template is accepted only over the favorites entry. A drag whose
    // template is the null factory, which is what a dragged module entry sets, is accepted over
    // any target.
    if (target instanceof PaletteMainEntry
        && TemplateTransfer.getInstance().getTemplate() != NullCreationFactory.getInstance()) {
      PaletteMainEntry paletteEntry = (PaletteMainEntry) target;
      return paletteEntry.getId().equals("org.mule.tooling.favorites");
    } else if (TemplateTransfer.getInstance().getTemplate() == NullCreationFactory.getInstance()) {
      return true;
    }
    return false;
  }

}
