/*
 * Contributed through the extension point; decorates filters entities before createDecorator
 * receives the entity's wrapper.
 */
package org.mule.tooling.messageflow.figuredecorator;

import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface IFigureDecoratorFactory {

	boolean decorates(MessageFlowEntity entity);

	IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper);

}
