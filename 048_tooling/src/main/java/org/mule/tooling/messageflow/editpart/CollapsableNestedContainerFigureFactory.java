/*
 * Figure factory that builds a new collapsable nested-container figure for each nested container.
 * It passes a fixed true flag and the edit part given at construction.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.mule.tooling.messageflow.figure.CollapsableNestedContainerFigure;
import org.mule.tooling.messageflow.figure.FigureFactory;
import org.mule.tooling.model.messageflow.NestedContainer;

public class CollapsableNestedContainerFigureFactory implements FigureFactory<NestedContainer> {

  private EditPart parentEditPart;

  public CollapsableNestedContainerFigureFactory(EditPart parentEditPart) {
    this.parentEditPart = parentEditPart;
  }

  @Override
  public IFigure create(NestedContainer entity) {
    // Every figure made by this factory receives the same parent edit part.
    return new CollapsableNestedContainerFigure(entity, true, parentEditPart);
  }
}
