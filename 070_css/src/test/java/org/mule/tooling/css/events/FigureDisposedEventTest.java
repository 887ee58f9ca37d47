/*
 * Posts a figure-disposed event on a plain event bus and checks that it reaches a listener
 * registered under the type looked up by id. The listener receives the event's figures in order.
 */
package org.mule.tooling.css.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.junit.jupiter.api.Test;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;

class FigureDisposedEventTest {

    @Test
    void disposedFiguresReachTheListenersOfTheEventType() {
        EventBus bus = new EventBus();
        List<IFigure> received = new ArrayList<>();
        // the type the flow editor posts under; types are one per id
        EventType<IFigureDisposedListener> posted = EventType.id("ON_FIGURE_DISPOSED");
        bus.registerListener(posted, received::addAll);

        List<IFigure> figures = Arrays.asList(new Figure(), new Figure());
        bus.fireEvent(new FigureDisposedEvent(figures));

        assertEquals(figures, received);
        // The event reports the constant type, which is the same instance EventType.id gives for
        // that id; the registration above relies on this.
        assertEquals(CssEventTypes.ON_FIGURE_DISPOSED, new FigureDisposedEvent(figures).getAssociatedType());
    }
}
