/*
 * Lets entries of the palette table be dragged as creation templates. On drag start, the first
 * selected element is resolved to a node definition, either directly or through a search result,
 * and a factory for it is placed in the shared TemplateTransfer. Module entries instead carry
 * themselves along with the null factory, and anything else cancels the drag. dragSetData repeats
 * the same resolution to fill the transfer data. dragFinished clears the template and, when an
 * edit domain was set, switches it back to its default tool.
 */
package org.mule.tooling.ui.palette.view;

import java.util.Set;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.ui.palette.NullCreationFactory;
import org.mule.tooling.ui.palette.core.ModulePaletteEntry;
import org.mule.tooling.ui.palette.core.NodeDefinitionPaletteEntry;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.palette.utils.PaletteHelper;

public class EntityTemplateTransferDragSourceListener implements TransferDragSourceListener {

  private final TableViewer viewer;
  /**
   * Consulted only to tell whether a search filter is active when a node is dragged.
   */
  private PaletteState paletteState = null;
  /**
   * Stays null unless setEditDomain is called, in which case dragFinished skips the tool reset.
   */
  private EditDomain editDomain;

  public EntityTemplateTransferDragSourceListener(TableViewer tableViewer, PaletteState paletteState) {
    this.viewer = tableViewer;
    this.paletteState = paletteState;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    if (viewer != null) {
      IStructuredSelection entry = (IStructuredSelection) viewer.getSelection();
      if (entry != null && !entry.isEmpty()) {
        Object selectedElement = entry.getFirstElement();
        NodeDefinitionPaletteEntry object = getNodeFromSelection(selectedElement);
        // The ids of the modules containing the selection are passed to the factory together with
        // the node definition.
        Set<String> modulesIds = PaletteHelper.getModuleIdsContaining(selectedElement);
        Object template = getTemplate(object, modulesIds);
        // No template means the selection is not a node. A module entry is still dragged, marked
        // with the null factory so drop targets can tell it apart, while categories and other
        // entries cancel the drag.
        if (template == null) {
          if (selectedElement instanceof ModulePaletteEntry) {
            event.data = selectedElement;
            TemplateTransfer.getInstance().setTemplate(NullCreationFactory.getInstance());
            event.image = ((ModulePaletteEntry) selectedElement).getIcon();
          } else {
            event.doit = false;
          }

        } else {


          // A non-empty search filter means the node came from filtered results, so an analytics
          // event carrying the node id is tracked before the template is set.
          if (!paletteState.isEmptySearchFilter()) {
            // the node is dragged from a filtered search
            AnalyticsRecordsFactory
                .single(Events.ADD_MODULE_FROM_SEARCH_IN_PALETTE_FILTER, new String[] {"schema", object.getId()})
                .track();
          }
          TemplateTransfer.getInstance().setTemplate(template);
          event.image = object.getIcon();
        }
      }
    }
    // The offsets are set to zero for every drag, including cancelled ones.
    event.offsetX = 0;
    event.offsetY = 0;
  }

  /**
   * Returns null when no node definition was resolved, which callers treat as a selection that is
   * not a node.
   */
  private Object getTemplate(NodeDefinitionPaletteEntry object, Set<String> modulesIds) {
    if (object == null) {
      return null;
    } else {
      return PaletteHelper.createFactory(object.getNodeDefinition(), modulesIds);
    }
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
    // The template is cleared only when the drag went ahead, so a cancelled drag leaves the
    // transfer as it was.
    if (event.doit) {
      TemplateTransfer.getInstance().setTemplate(null);
      if (editDomain != null) {
        editDomain.setActiveTool(editDomain.getDefaultTool());
      }
    }
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    if (viewer != null) {
      IStructuredSelection entry = (IStructuredSelection) viewer.getSelection();
      if (entry != null && !entry.isEmpty()) {
        Object selectedElement = entry.getFirstElement();

        // This code is meant to avoid drag and drop of categories
        NodeDefinitionPaletteEntry object = getNodeFromSelection(selectedElement);
        Set<String> modulesIds = PaletteHelper.getModuleIdsContaining(selectedElement);

        // Same resolution as in dragStart. When neither a template nor a module entry is found,
        // event.data is left untouched.
        Object template = getTemplate(object, modulesIds);
        if (template != null) {
          event.data = template;
        } else if (selectedElement instanceof ModulePaletteEntry) {
          event.data = selectedElement;
        }
      }
    }
  }

  /**
   * Node entries are returned as they are and search results are unwrapped to their node; null or
   * any other type yields null.
   */
  private NodeDefinitionPaletteEntry getNodeFromSelection(Object entry) {
    NodeDefinitionPaletteEntry object = null;

    if (entry != null) {
      if (entry instanceof NodeDefinitionPaletteEntry) {
        object = (NodeDefinitionPaletteEntry) entry;
      } else if (entry instanceof SearchResult) {
        SearchResult searchResult = (SearchResult) entry;
        object = searchResult.getNode();
      }
    }
    return object;
  }

  @Override
  public Transfer getTransfer() {
    return TemplateTransfer.getInstance();
  }

  public void setEditDomain(EditDomain editDomain) {
    this.editDomain = editDomain;
  }

}
