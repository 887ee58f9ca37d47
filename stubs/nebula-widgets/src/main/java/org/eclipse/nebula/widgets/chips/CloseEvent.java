// Stand-in for outside code: the event a Nebula chip sends when its close button is pressed.
package org.eclipse.nebula.widgets.chips;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class CloseEvent extends TypedEvent {

    private static final long serialVersionUID = 1L;

    public CloseEvent(Event event) {
        super(event);
    }
}
