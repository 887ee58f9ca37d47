/*
 * Holds a preview's result text, its MIME type and a writer-properties map, and passes all three
 * to an IPreviewExecuted handler under ON_PREVIEW_EXECUTED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import java.util.Map;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PreviewExecutedEvent implements IEvent<IPreviewExecuted> {

    private String content;
    private String mimeType;
    private Map<String, Object> writerProperties;

    public PreviewExecutedEvent(String content, String mimeType, Map<String, Object> writerProperties) {
        this.content = content;
        this.mimeType = mimeType;
        this.writerProperties = writerProperties;
    }

    public EventType<IPreviewExecuted> getAssociatedType() {
        return MessageTransformerEventTypes.ON_PREVIEW_EXECUTED;
    }

    @Override
    public void dispatch(IPreviewExecuted handler) {
        // The map is handed over as the same reference the constructor received, so a handler that
        // changes it changes the caller's map too.
        handler.onPreviewExecuted(content, mimeType, writerProperties);
    }
}
