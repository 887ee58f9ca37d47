/*
 * Collects the typed keys that pair each event with its handler interface: each constant is a
 * static final EventType built by EventType.id from a string, and the event classes in this
 * package return one of them from getAssociatedType. The generic parameter records which handler
 * interface a key belongs to, so the event's dispatch method and the key agree on the handler
 * type. The constants are created once, when the class is initialised.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.EventType;

public class MessageTransformerEventTypes {

    public final static EventType<IActiveEditorChanged> ON_ACTIVE_EDITOR_CHANGED = EventType.id("ON_ACTIVE_EDITOR_CHANGED");

    public final static EventType<INewEditorOpened> ON_NEW_EDITOR_OPENED = EventType.id("ON_NEW_EDITOR_OPENED");

    public final static EventType<IEditorClosed> ON_EDITOR_CLOSED = EventType.id("ON_EDITOR_CLOSED");

    public final static EventType<IEditorSaved> ON_EDITOR_SAVED = EventType.id("ON_EDITOR_SAVED");

    /**
     * The string passed to EventType.id is ON_TRANSFORMATION_CREATED, not the field's name, so
     * searching for the field name will not find the id text.
     */
    public final static EventType<ITransformationTargetAdded> ON_TRANSFORMATION_ADDED = EventType.id("ON_TRANSFORMATION_CREATED");

    public final static EventType<ITransformationTargetRemoved> ON_TRANSFORMATION_REMOVED = EventType.id("ON_TRANSFORMATION_REMOVED");

    public final static EventType<ITransformationTargetModified> ON_TRANSFORMATION_MODIFIED = EventType.id("ON_TRANSFORMATION_MODIFIED");

    public final static EventType<ITransformationTargetSelected> ON_TRANSFORMATION_SELECTED = EventType.id("ON_TRANSFORMATION_SELECTED");

    /**
     * Both the field and its id spell MODIFED; SampleDataModifiedEvent refers to the constant by
     * that exact name.
     */
    public final static EventType<ISampleDataModified> ON_SAMPLE_DATA_MODIFED = EventType.id("ON_SAMPLE_DATA_MODIFED");

    public final static EventType<ISampleDataOpened> ON_SAMPLE_DATA_OPENED = EventType.id("ON_SAMPLE_DATA_OPENED");

    /**
     * The id string here is ON_OPEN_PREVIEW, which differs from the field name ON_CLICK_PREVIEW.
     */
    public final static EventType<ITogglePreviewHandler> ON_CLICK_PREVIEW = EventType.id("ON_OPEN_PREVIEW");

    public final static EventType<ITogglePreviewByShortcutHandler> ON_SHORTCUT_PREVIEW = EventType.id("ON_SHORTCUT_PREVIEW");

    public final static EventType<IPreviewExecuted> ON_PREVIEW_EXECUTED = EventType.id("ON_PREVIEW_EXECUTED");

    /**
     * The field and its id both spell TOOGLE, so references must use that spelling.
     */
    public final static EventType<IToggleModeHandler> ON_TOOGLE_MODE= EventType.id("ON_TOOGLE_MODE");

    public final static EventType<IOutputMetadataUpdated> ON_OUTPUT_METADATA_UPDATED= EventType.id("ON_OUTPUT_METADATA_UPDATED");

    public final static EventType<IInputLiveDataUpdated> ON_INPUT_LIVE_DATA_UPDATED= EventType.id("ON_INPUT_LIVE_DATA_UPDATED");

    public final static EventType<IOutputLiveDataUpdated> ON_OUTPUT_LIVE_DATA_UPDATED= EventType.id("ON_OUTPUT_LIVE_DATA_UPDATED");
}
