/*
 * Holds the bytes of opened sample data and their metadata event selector, and dispatches both to
 * an ISampleDataOpened handler under ON_SAMPLE_DATA_OPENED; getters expose them too.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import java.util.Optional;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class SampleDataOpenedEvent implements IEvent<ISampleDataOpened> {

    private byte[] content;
    private IMetadataEventSelector selector;

    public SampleDataOpenedEvent(byte[] content, IMetadataEventSelector selector) {
        this.content = content;
        this.selector = selector;
    }

    public IMetadataEventSelector getSelector() {
        return selector;
    }

    /**
     * Wraps a possibly null array, so an event built with null yields an empty Optional here.
     */
    public Optional<byte[]> getContent() {
        return Optional.ofNullable(content);
    }

    public EventType<ISampleDataOpened> getAssociatedType() {
        return MessageTransformerEventTypes.ON_SAMPLE_DATA_OPENED;
    }

    @Override
    public void dispatch(ISampleDataOpened handler) {
        // The handler receives the raw array, which may be null, rather than the Optional from
        // getContent.
        handler.onSampleDataOpened(content, selector);
    }
}
