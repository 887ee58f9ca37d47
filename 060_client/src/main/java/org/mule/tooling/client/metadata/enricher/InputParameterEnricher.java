/*
 * Mutable pairing of a parameter name with a MetadataTypeRef; the no-argument constructor leaves
 * both fields null until the setters fill them.
 */
package org.mule.tooling.client.metadata.enricher;

/**
 * Binds a named operation/source input parameter to a metadata type reference.
 */
public class InputParameterEnricher {

    private String          name;
    private MetadataTypeRef ref;

    public InputParameterEnricher() {}

    public InputParameterEnricher(String name, MetadataTypeRef ref) {
        this.name = name;
        this.ref  = ref;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public MetadataTypeRef getTypeRef() { return ref; }

    public void setTypeRef(MetadataTypeRef ref) { this.ref = ref; }
}
