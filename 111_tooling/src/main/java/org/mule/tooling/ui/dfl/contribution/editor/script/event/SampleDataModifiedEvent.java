/*
 * Describes a change to sample data by its kind, the raw bytes and the metadata event selector,
 * and dispatches them to an ISampleDataModified handler under ON_SAMPLE_DATA_MODIFED. Getters
 * expose the same fields, with the bytes wrapped in Optional for callers that read the event
 * directly.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import java.util.Optional;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class SampleDataModifiedEvent implements IEvent<ISampleDataModified> {

    private SampleDataModificationType kind;
    private byte[] content;
    private IMetadataEventSelector selector;

    /**
     * Three kinds a handler can branch on; the event stores whichever value it was given,
     * including null.
     */
    public enum SampleDataModificationType {
        MODIFIED,
        DELETED,
        CREATED,
        ;

    }

    public SampleDataModifiedEvent(SampleDataModificationType kind, byte[] content, IMetadataEventSelector selector) {
        this.kind = kind;
        // The array reference is stored as given with no copy, so later changes to the caller's
        // array show through here.
        this.content = content;
        this.selector = selector;
    }

    public SampleDataModificationType getKind() {
        return kind;
    }

    public IMetadataEventSelector getSelector() {
        return selector;
    }

    /**
     * Optional.ofNullable turns a null array into an empty Optional instead of throwing.
     */
    public Optional<byte[]> getContent() {
        return Optional.ofNullable(content);
    }

    public EventType<ISampleDataModified> getAssociatedType() {
        return MessageTransformerEventTypes.ON_SAMPLE_DATA_MODIFED;
    }

    @Override
    public void dispatch(ISampleDataModified handler) {
        // The raw array is passed, not the Optional, so a handler gets null where getContent would
        // return an empty Optional.
        handler.onSampleDataModified(kind, content, selector);
    }
}
