/*
 * Holds the payload and attribues refs of an operation's output message; both start as keyless
 * refs from the builder, so they report isNull until replaced.
 */
package org.mule.tooling.client.metadata.enricher;

/**
 * Output message type overrides (payload and attributes) for an operation.
 */
public class OutputMessageEnricher {

    private MetadataTypeRef payload  = MetadataTypeRef.builder().build();
    private MetadataTypeRef attribues = MetadataTypeRef.builder().build();

    public MetadataTypeRef getPayload() { return payload; }

    public void setPayload(MetadataTypeRef payload) { this.payload = payload; }

    public MetadataTypeRef getAttribues() { return attribues; }

    public void setAttribues(MetadataTypeRef attribues) { this.attribues = attribues; }
}
