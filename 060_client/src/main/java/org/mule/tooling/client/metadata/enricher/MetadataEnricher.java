/*
 * Groups, for one ComponentId, an input and an output MetadataEventEnricher plus a
 * MetadataOperationEnricher. The single-argument constructor fills all three with new empty
 * instances, while the four-argument one stores whatever it is given, including null, which is why
 * every getter wraps its field in an Optional. After construction only the operation enricher can
 * be swapped or lazily created; the input and output enrichers stay as set by the constructor.
 */
package org.mule.tooling.client.metadata.enricher;

import java.util.Optional;

import org.mule.tooling.model.messageflow.ComponentId;

/**
 * Holds metadata enrichment data for a single Mule component. An enricher carries optional
 * input, output, and operation-level type overrides.
 */
public class MetadataEnricher {

    private ComponentId             id;
    private MetadataEventEnricher   inputEnricher;
    private MetadataEventEnricher   outputEnricher;
    private MetadataOperationEnricher operationEnricher;

    public MetadataEnricher(ComponentId id,
                            MetadataEventEnricher inputEnricher,
                            MetadataEventEnricher outputEnricher,
                            MetadataOperationEnricher operationDeclaration) {
        this.id                = id;
        this.inputEnricher     = inputEnricher;
        this.outputEnricher    = outputEnricher;
        this.operationEnricher = operationDeclaration;
    }

    /**
     * Delegates to the full constructor with fresh instances, so all three Optional getters report
     * present values for an enricher built this way.
     */
    public MetadataEnricher(ComponentId id) {
        this(id,
             new MetadataEventEnricher(),
             new MetadataEventEnricher(),
             new MetadataOperationEnricher());
    }

    public ComponentId getId() { return id; }

    public Optional<MetadataOperationEnricher> getOperationEnricher() {
        return Optional.ofNullable(operationEnricher);
    }

    /** Returns the operation enricher, creating a new one if not already set. */
    public MetadataOperationEnricher getOrCreateOperationEnricher() {
        // Creates the operation enricher only when absent; later calls return that same instance,
        // so edits made through it are kept on this enricher.
        if (operationEnricher == null) {
            operationEnricher = new MetadataOperationEnricher();
        }
        return operationEnricher;
    }

    /**
     * Accepts null; after that, getOperationEnricher is empty until getOrCreateOperationEnricher
     * installs a new one.
     */
    public void setOperationEnricher(MetadataOperationEnricher operationEnricher) {
        this.operationEnricher = operationEnricher;
    }

    public Optional<MetadataEventEnricher> getInputEnricher() {
        return Optional.ofNullable(inputEnricher);
    }

    public Optional<MetadataEventEnricher> getOutputEnricher() {
        return Optional.ofNullable(outputEnricher);
    }
}
