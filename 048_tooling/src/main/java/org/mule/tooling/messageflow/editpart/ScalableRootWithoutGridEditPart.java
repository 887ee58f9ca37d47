/*
 * Root edit part for a zoomable diagram that keeps a grid layer but leaves it disabled. When
 * deactivated, it announces the disposal of its figures on the utility plugin's event bus. The
 * announcement is sent before the parent deactivation runs.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.mule.tooling.css.events.FigureDisposedEvent;
import org.mule.tooling.messageflow.util.GetAllFigureChildren;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.IEvent;

public class ScalableRootWithoutGridEditPart extends ScalableRootEditPart {

    @Override
    protected GridLayer createGridLayer() {
        InvisibleGridLayer layer = new InvisibleGridLayer();
        layer.setForegroundColor(ColorConstants.black);
        layer.setEnabled(false);
        return layer;
    }
    
    @Override
    public void deactivate() {
        EventBus eventBus = UtilsPlugin.getEventBus();
        IFigure figure = getFigure();
        // The root figure is expanded through GetAllFigureChildren, and the result is collected
        // into an immutable list that the event carries.
        List<IFigure> children = FluentIterable.from(Arrays.asList(figure)).transformAndConcat(new GetAllFigureChildren()).toList();
        FigureDisposedEvent event = new FigureDisposedEvent(children);
        eventBus.fireEvent((IEvent) event);
        super.deactivate();
    }
}
