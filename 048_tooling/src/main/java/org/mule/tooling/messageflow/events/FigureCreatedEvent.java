package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Event for listeners to find out when an {@link EntityFigure} has been created to render
 * a {@link MessageFlowEntity} instance. 
 * <br>
 * The {@link IFigureCreatedEventListener}s should implement
 * the callback {@link IFigureCreatedEventListener#onFigureCreated(EntityFigure, MulePath)}.
 */
public class FigureCreatedEvent implements IEvent<IFigureCreatedEventListener>{

    /**
     * Path of the entity the figure renders, kept alongside the figure so listeners can locate it
     * in the model.
     */
    private MulePath path;
    private EntityFigure<?> figure;
    
    
    /**
     * The argument order here, figure then path, matches the listener callback.
     */
    public FigureCreatedEvent(EntityFigure<?> figure,MulePath entityPath) {
        this.figure = figure;
        this.path = entityPath;
    }
    
    /**
     * Delivered to listeners registered for ON_FIGURE_CREATED.
     */
    @Override
    public EventType<IFigureCreatedEventListener> getAssociatedType() {
        return EditPartEventTypes.ON_FIGURE_CREATED;
    }

    @Override
    public void dispatch(IFigureCreatedEventListener handler) {
        handler.onFigureCreated(figure,path);
    }

}
