package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Implement this interface to be called back when an {@link EntityFigure} has been created 
 */
public interface IFigureCreatedEventListener extends IEventHandler{

    /**
     * Receives the new figure and the model path of the entity it renders.
     */
    void onFigureCreated(EntityFigure<?> figure, MulePath path);
}
