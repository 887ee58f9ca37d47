/*
 * Builds a draw2d figure for one message flow entity, typed per entity class.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface FigureFactory<T extends MessageFlowEntity> {

  IFigure create(T entity);

}
