/*
 * Builds, for one referenced flow, a choice between actual and expected metadata for each element
 * on both the input and the output side. The constructor fetches an actual/expected pair of
 * metadata events for input and output from CustomMetadataAssistantService. It then derives one
 * preference each for payload and attributes through the initial-preference rule, and one per
 * variable through a merge by key. Callers read the preferences through the getters or
 * findMetadataPreference, and change the payload and attributes choices in place through the
 * setters. Equality and hashing cover all eight fields.
 */
package org.mule.tooling.metadata.custom.metadata.assistant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.metadata.datasense.MetadataPair;

/**
 * This class holds the information of the current metadata selection
 */
public class MetadataActualExpectedParametersContainer {
    /**
     * Payload and attributes preferences are created once in the constructor; their setters only
     * change the selection inside these objects and never replace them.
     */
    private MetadataActualExpectedPreference inputPayloadPreference;
    private MetadataActualExpectedPreference inputAttributesPreference;
    /**
     * One preference per variable key, in merge order: actual variables first, then the ones found
     * only on the expected side.
     */
    private List<MetadataActualExpectedPreference> inputVariablesPreferences;

    private MetadataActualExpectedPreference outputPayloadPreference;
    private MetadataActualExpectedPreference outputAttributesPreference;
    private List<MetadataActualExpectedPreference> outputVariablesPreferences;

    /**
     * Actual/expected event pairs for each side; every preference field is derived from one of
     * these.
     */
    private MetadataPair<MetadataEvent,MetadataEvent> inputMetadata;
    private MetadataPair<MetadataEvent,MetadataEvent> outputMetadata;

    /**
     * Constructor of the class, it creates an instance of {@link MetadataActualExpectedPreference} with the
     * metadata selection depending on the metadata received.
     * @param propagationInfoInput {@link PropagationInfo} used to resolve the input metadata
     * @param propagationInfoOutput {@link PropagationInfo} used to resolve the output metadata
     */
    public MetadataActualExpectedParametersContainer(PropagationInfo propagationInfoInput, PropagationInfo propagationInfoOutput) {
        // Both pairs must be fetched before any preference is built, because every step below
        // reads them; a null pair, event or element raises a NullPointerException before the
        // preferences are set.
        this.inputMetadata = CustomMetadataAssistantService.getInputMetadataForReferencedFlow(propagationInfoInput);
        this.outputMetadata = CustomMetadataAssistantService.getOutputMetadataForReferencedFlow(propagationInfoOutput);

        // Input metadata elements selection
        this.inputPayloadPreference = evaluateExpectedOrActualMetadataInitialPreference(MetadataPropagationType.INPUT_PAYLOAD,
                this.inputMetadata.getActual().getPayload(), this.inputMetadata.getExpected().getPayload(), MetadataPropagationType.INPUT_PAYLOAD.getMetadataElementName());
        this.inputAttributesPreference = evaluateExpectedOrActualMetadataInitialPreference(MetadataPropagationType.INPUT_ATTRIBUTES,
                this.inputMetadata.getActual().getAttributes(), this.inputMetadata.getExpected().getAttributes(), MetadataPropagationType.INPUT_ATTRIBUTES.getMetadataElementName());
        // Variables arrive as one object type whose fields are the individual variables, so each
        // field becomes its own preference.
        this.inputVariablesPreferences = getVariablesPreferences(this.inputMetadata.getActual().getVariables(), this.inputMetadata.getExpected().getVariables(), MetadataPropagationType.INPUT_VARIABLE);

        // Output metadata elements selection
        this.outputPayloadPreference = evaluateExpectedOrActualMetadataInitialPreference(MetadataPropagationType.OUTPUT_PAYLOAD,
                this.outputMetadata.getActual().getPayload(), this.outputMetadata.getExpected().getPayload(), MetadataPropagationType.OUTPUT_PAYLOAD.getMetadataElementName());
        this.outputAttributesPreference = evaluateExpectedOrActualMetadataInitialPreference(MetadataPropagationType.OUTPUT_ATTRIBUTES,
                this.outputMetadata.getActual().getAttributes(), this.outputMetadata.getExpected().getAttributes(), MetadataPropagationType.OUTPUT_ATTRIBUTES.getMetadataElementName());
        this.outputVariablesPreferences = getVariablesPreferences(this.outputMetadata.getActual().getVariables(), this.outputMetadata.getExpected().getVariables(), MetadataPropagationType.OUTPUT_VARIABLE);
    }

    /**
     * Evaluates the metadata from a {@link MetadataEvent} and sets the selection by default
     * @param metadataPropagationType identifies the metadata to evaluate
     * @param actualMetadata actual type of the element
     * @param expectedMetadata expected type of the element
     * @param elementName to set, this could be Payload, Attributes, etc
     * @return MetadataActualExpectedPreference with the ACTUAL or EXPECTED selection
     */
    private MetadataActualExpectedPreference evaluateExpectedOrActualMetadataInitialPreference(MetadataPropagationType metadataPropagationType, MetadataType actualMetadata, MetadataType expectedMetadata, String elementName) {
        // The condition reduces to: not variable metadata and (the expected format id is "*" or
        // actual equals expected). Whenever isVariableMetadata returns true for the type, EXPECTED
        // is chosen. Otherwise equal types, or an expected format of "*", give ACTUAL, and
        // differing types with any other format give EXPECTED. For non-variable types,
        // expectedMetadata must be non-null because its format is read first.
        if(!CustomMetadataAssistantService.isVariableMetadata(metadataPropagationType) && (!CustomMetadataAssistantService.isVariableMetadata(metadataPropagationType) && expectedMetadata.getMetadataFormat().getId().equals("*") || actualMetadata.equals(expectedMetadata))) {
            return new MetadataActualExpectedPreference(metadataPropagationType, MetadataActualExpectedSelectionType.ACTUAL, elementName);
        } else {
            return new MetadataActualExpectedPreference(metadataPropagationType, MetadataActualExpectedSelectionType.EXPECTED, elementName);
        }
    }

    /**
     * Evaluates all the variables from the {@link MetadataEvent} and combines them in a list of MetadataActualExpectedPreference
     * @param actualMetadata actual type holding the variables
     * @param expectedMetadata expected type holding the variables
     * @param metadataPropagationType tells whether it is an OutputVariable o InputVariable
     * @return list of MetadataActualExpectedPreference
     */
    private List<MetadataActualExpectedPreference> getVariablesPreferences(MetadataType actualMetadata, MetadataType expectedMetadata, MetadataPropagationType metadataPropagationType) {
        List<MetadataActualExpectedPreference> variablesPreferences = new ArrayList<>();

        // Both variable types must be DefaultObjectType, or the cast throws ClassCastException;
        // their fields are copied into lists that the merge can scan by key.
        List<ObjectFieldType> actualVariables = new ArrayList<>(((DefaultObjectType) actualMetadata).getFields());
        List<ObjectFieldType> expectedVariables = new ArrayList<>(((DefaultObjectType) expectedMetadata).getFields());
        List<ObjectFieldType> allVariables = new ArrayList<>();
        // Merge by key: every actual field goes in first, repeats included, then each expected
        // field whose key is not yet present. Example: actual {a, b} and expected {b, c} give [a,
        // b, c], with b taken from the actual side.
        allVariables.addAll(actualVariables);
        for (ObjectFieldType variable : expectedVariables) {
            // hasKey scans allVariables, which grows inside this loop, so a key repeated within
            // the expected fields is added only once.
            if(!hasKey(allVariables, variable.getKey())) {
                allVariables.add(variable);
            }
        }

        allVariables.forEach(variable -> {
            // Each key is looked up again on both sides. At least one lookup succeeds because the
            // key came from one of the two lists, so the final branch means both sides have the
            // variable. In the example, a gives ACTUAL, c gives EXPECTED and b goes through the
            // initial-preference rule.
            MetadataType actual = getMetadata(actualVariables, variable.getKey());
            MetadataType expected = getMetadata(expectedVariables, variable.getKey());
            if(metadataExists(actual) && (!metadataExists(expected))) {
                // The preference is named after the key's name as a string, where payload and
                // attributes use the enum's element name.
                variablesPreferences.add(new MetadataActualExpectedPreference(metadataPropagationType, MetadataActualExpectedSelectionType.ACTUAL, variable.getKey().getName().toString()));
            } else if(!metadataExists(actual) && metadataExists(expected)) {
                variablesPreferences.add(new MetadataActualExpectedPreference(metadataPropagationType, MetadataActualExpectedSelectionType.EXPECTED, variable.getKey().getName().toString()));
            } else {
                variablesPreferences.add(evaluateExpectedOrActualMetadataInitialPreference(metadataPropagationType, actual, expected, variable.getKey().getName().toString()));
            }
        });

        return variablesPreferences;
    }

    /**
     * Checks if there is a MetadataType
     * @param metadata the {@link MetadataType} object to check
     * @return true if it exists, false if it is null
     */
    private boolean metadataExists(MetadataType metadata) {
        if(metadata != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a list has a certain key
     * @param allElements list to check if the key exists
     * @param keyToCheck key to look for
     * @return true if it exists, otherwise false
     */
    private boolean hasKey(List<ObjectFieldType> allElements, ObjectKeyType keyToCheck) {
        // Keys match through ObjectKeyType.equals in a linear scan, so each call costs time
        // proportional to the list size.
        for (ObjectFieldType element : allElements) {
            if(element.getKey().equals(keyToCheck)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the specific MetadataType reference from a list of fields
     * @param allElements list of fields
     * @param keyToSearch key of the field to return
     * @return the {@link MetadataType} if it exists, otherwise null
     */
    private MetadataType getMetadata(List<ObjectFieldType> allElements, ObjectKeyType keyToSearch) {
        for (ObjectFieldType element : allElements) {
            if(element.getKey().equals(keyToSearch)) {
                // Returns the field itself, key included, so the initial-preference rule later
                // compares whole fields, not only their value types.
                return element;
            }
        }
        return null;
    }

    public MetadataActualExpectedPreference getInputPayloadPreference() {
        return inputPayloadPreference;
    }

    /**
     * Changes the selection on the existing preference object instead of replacing it. Any
     * reference already returned by the getter or by findMetadataPreference sees the new value,
     * and this container's hash code changes too.
     */
    public void setInputPayloadPreference(MetadataActualExpectedSelectionType inputPayloadPreference) {
        this.inputPayloadPreference.setMetadataSelectionType(inputPayloadPreference);
    }

    public MetadataActualExpectedPreference getInputAttributesPreference() {
        return inputAttributesPreference;
    }

    public void setInputAttributesPreference(MetadataActualExpectedSelectionType inputAttributesPreference) {
        this.inputAttributesPreference.setMetadataSelectionType(inputAttributesPreference);
    }

    /**
     * Returns the stored list itself, so a caller that modifies it modifies this container.
     */
    public List<MetadataActualExpectedPreference> getInputVariablesPreferences() {
        return inputVariablesPreferences;
    }

    /**
     * Unlike the payload and attributes setters, this replaces the whole list; a list returned
     * earlier by the getter is not updated.
     */
    public void setInputVariablesPreferences(List<MetadataActualExpectedPreference> inputVariablesPreferences) {
        this.inputVariablesPreferences = inputVariablesPreferences;
    }

    public MetadataActualExpectedPreference getOutputPayloadPreference() {
        return outputPayloadPreference;
    }

    public void setOutputPayloadPreference(MetadataActualExpectedSelectionType outputPayloadPreference) {
        this.outputPayloadPreference.setMetadataSelectionType(outputPayloadPreference);
    }

    public MetadataActualExpectedPreference getOutputAttributesPreference() {
        return outputAttributesPreference;
    }

    public void setOutputAttributesPreference(MetadataActualExpectedSelectionType outputAttributesPreference) {
        this.outputAttributesPreference.setMetadataSelectionType(outputAttributesPreference);
    }

    public List<MetadataActualExpectedPreference> getOutputVariablesPreferences() {
        return outputVariablesPreferences;
    }

    public void setOutputVariablesPreferences(List<MetadataActualExpectedPreference> outputVariablesPreferences) {
        this.outputVariablesPreferences = outputVariablesPreferences;
    }

    /**
     * Finds a {@link MetadataActualExpectedPreference} that corresponds to the root element type and metadata type received
     * @param rootElementType Such as payload, attributes or variables
     * @param metadataType Input or Output
     * @return List of MetadataActualExpectedPreference
     */
    public List<MetadataActualExpectedPreference> findMetadataPreference(String rootElementType, String metadataType) {
        // Stays an empty mutable list when rootElementType matches none of the three cases, for
        // example "Headers".
        List<MetadataActualExpectedPreference> preferences = new ArrayList<>();
        // rootElementType is matched after toUpperCase, so "payload" and "Payload" both work; a
        // null value throws NullPointerException.
        switch (rootElementType.toUpperCase()) {
            case "PAYLOAD":
                // Only "Input", in any case, selects the input side; every other metadataType,
                // including "Output" or a misspelling, selects the output side.
                if (metadataType.equalsIgnoreCase("Input")) {
                    // List.of gives an immutable single-element list and throws
                    // NullPointerException if the preference is null.
                    preferences = List.of(this.getInputPayloadPreference());
                } else {
                    preferences = List.of(this.getOutputPayloadPreference());
                }
                break;
            case "ATTRIBUTES":
                if (metadataType.equalsIgnoreCase("Input")) {
                    preferences = List.of(this.getInputAttributesPreference());
                } else {
                    preferences = List.of(this.getOutputAttributesPreference());
                }

                break;
            case "VARIABLES":
                if (metadataType.equalsIgnoreCase("Input")) {
                    // The variables case hands back the stored list itself, not a copy.
                    preferences = this.getInputVariablesPreferences();
                } else {
                    preferences = this.getOutputVariablesPreferences();
                }
                break;
        }
        return preferences;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination over the same eight fields that equals compares, with each
        // null field contributing 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((inputAttributesPreference == null) ? 0 : inputAttributesPreference.hashCode());
        result = prime * result + ((inputMetadata == null) ? 0 : inputMetadata.hashCode());
        result = prime * result + ((inputPayloadPreference == null) ? 0 : inputPayloadPreference.hashCode());
        result = prime * result + ((inputVariablesPreferences == null) ? 0 : inputVariablesPreferences.hashCode());
        result = prime * result + ((outputAttributesPreference == null) ? 0 : outputAttributesPreference.hashCode());
        result = prime * result + ((outputMetadata == null) ? 0 : outputMetadata.hashCode());
        result = prime * result + ((outputPayloadPreference == null) ? 0 : outputPayloadPreference.hashCode());
        result = prime * result + ((outputVariablesPreferences == null) ? 0 : outputVariablesPreferences.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison means an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        MetadataActualExpectedParametersContainer other = (MetadataActualExpectedParametersContainer) obj;
        if (inputAttributesPreference == null) {
            if (other.inputAttributesPreference != null)
                return false;
        } else if (!inputAttributesPreference.equals(other.inputAttributesPreference))
            return false;
        if (inputMetadata == null) {
            if (other.inputMetadata != null)
                return false;
        } else if (!inputMetadata.equals(other.inputMetadata))
            return false;
        if (inputPayloadPreference == null) {
            if (other.inputPayloadPreference != null)
                return false;
        } else if (!inputPayloadPreference.equals(other.inputPayloadPreference))
            return false;
        // Variable lists compare element by element in order, so the same preferences in a
        // different order make two containers unequal.
        if (inputVariablesPreferences == null) {
            if (other.inputVariablesPreferences != null)
                return false;
        } else if (!inputVariablesPreferences.equals(other.inputVariablesPreferences))
            return false;
        if (outputAttributesPreference == null) {
            if (other.outputAttributesPreference != null)
                return false;
        } else if (!outputAttributesPreference.equals(other.outputAttributesPreference))
            return false;
        if (outputMetadata == null) {
            if (other.outputMetadata != null)
                return false;
        } else if (!outputMetadata.equals(other.outputMetadata))
            return false;
        if (outputPayloadPreference == null) {
            if (other.outputPayloadPreference != null)
                return false;
        } else if (!outputPayloadPreference.equals(other.outputPayloadPreference))
            return false;
        if (outputVariablesPreferences == null) {
            if (other.outputVariablesPreferences != null)
                return false;
        } else if (!outputVariablesPreferences.equals(other.outputVariablesPreferences))
            return false;
        return true;
    }
}
