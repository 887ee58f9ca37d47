/*
 * Creates its output enricher in the constructor and starts with an empty input list, so a fresh
 * instance returns non-null values from both getters.
 */
package org.mule.tooling.client.metadata.enricher;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation-level metadata overrides: output schema and named input parameter types.
 */
public class MetadataOperationEnricher {

    private OutputMessageEnricher          output;
    private List<InputParameterEnricher>   inputs = new ArrayList<>();

    public MetadataOperationEnricher() {
        this.output = new OutputMessageEnricher();
    }

    public OutputMessageEnricher getOutput() { return output; }

    public void setOutput(OutputMessageEnricher output) { this.output = output; }

    /**
     * Returns the live list; setInputs stores the caller's list itself as the new backing list.
     */
    public List<InputParameterEnricher> getInputs() { return inputs; }

    public void setInputs(List<InputParameterEnricher> inputs) { this.inputs = inputs; }
}
