/*
 * String-keyed event type constants for canvas and edit-part events. Each constant's generic
 * parameter ties the type to one listener interface, so an event whose getAssociatedType returns
 * it can only be dispatched to that kind of handler.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.utils.eventbus.EventType;

public class EditPartEventTypes {
    
    /**
     * Each id string matches its constant name, and all the ids here differ from one another.
     */
    public static final EventType<INewElementCreatedOnCanvasListener> ON_ELEMENT_CREATED_ON_CANVAS = EventType.id("ON_ELEMENT_CREATED_ON_CANVAS");
    public static final EventType<ICommentToggledOnCanvasListener> ON_COMMENT_TOGGLED_FOR_ELEMENT_ON_CANVAS = EventType.id("ON_COMMENT_TOGGLED_FOR_ELEMENT_ON_CANVAS");
    public static final EventType<IFigureCreatedEventListener> ON_FIGURE_CREATED = EventType.id("ON_FIGURE_CREATED");
    public static final EventType<IEditPartSelectedEventListener> ON_EDIT_PART_SELECTED = EventType.id("ON_EDIT_PART_SELECTED");
    public static final EventType<IRefreshRequestedEventListener> REFRESH_REQUESTED = EventType.id("REFRESH_REQUESTED");
    public static final EventType<IExchangePatternChangedListener> ON_EXCHANGE_PATTERN_CHANGE = EventType.id("ON_EXCHANGE_PATTERN_CHANGE");
    public static final EventType<ChangeEditPartRequestedEventListener> ON_CHANGE_EDIT_PART_REQUESTED = EventType.id("ON_CHANGE_EDIT_PART_REQUESTED");
    
    /**
     * Unlike the others, this type's listener interface takes no arguments, so dispatch carries no
     * payload.
     */
    public static final EventType<ICustomPageChangedListener> CUSTOM_PAGE_CONFIG_CHANGED = EventType.id("CUSTOM_PAGE_CONFIG_CHANGED");
    
}
