/*
 * Wraps one nested input element of a transformer node and reads or edits its name, sample, mime
 * type and reader-property children. An input is the payload, a flow variable, a session variable,
 * an inbound property or an outbound property. Static factories append a new input element under a
 * parent collection and wrap it. Static lookups search the node's nested elements by tag and, for
 * every kind except the payload, by a name attribute. getReaderConfigurations turns every input
 * element into a ReaderConfiguration, labelled with InputType.getCategory and filled from
 * getReaderProperties. The wrapper keeps only a reference, so each setter and getter works
 * directly on the node model.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.engine.ModuleOption;
import org.mule.tooling.dfl.ui.output.ReaderConfiguration;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public final class InputConfiguration {

    /**
     * Each constant supplies the category string that getReaderConfigurations and
     * findConfiguration pass as the first argument of a ReaderConfiguration.
     */
    public enum InputType {
        PAYLOAD {
            @Override
            public String getCategory() {
                return "payload";
            }
        },
        VARIABLE {
            @Override
            public String getCategory() {
                return "flowVars";
            }
        }, SESSION_VARIABLE {
            @Override
            public String getCategory() {
                return "sessionVars";
            }
        }, INBOUND_VARIABLE {
            @Override
            public String getCategory() {
                return "inboundProperties";
            }
        }, OUTBOUND_VARIABLE {
            @Override
            public String getCategory() {
                return "outboundProperties";
            }
        };

        public abstract String getCategory();

        /**
         * FLOW and RECORD both map to VARIABLE, so the mapping cannot be reversed, and no scope
         * yields PAYLOAD. Any other enum value throws IllegalArgumentException. A null scope fails
         * at the switch with a NullPointerException.
         */
        public static InputType from(MetaDataPropertyScope scope) {
            switch (scope) {
                case FLOW:
                    return VARIABLE;
                case INBOUND:
                    return INBOUND_VARIABLE;
                case OUTBOUND:
                    return OUTBOUND_VARIABLE;
                case SESSION:
                    return SESSION_VARIABLE;
                case RECORD:
                    return VARIABLE;
                default:
                    throw new IllegalArgumentException("Scope " + scope + " is not supported.");
            }
        }
    }

    /**
     * Decides which attribute setName writes and which category the input is reported under.
     */
    private InputType inputType;

    /**
     * The wrapped input element itself, shared with the node model rather than copied.
     */
    private PropertyCollection propertyCollection;

    public InputConfiguration(PropertyCollection propertyCollection, InputType inputType) {
        this.inputType = inputType;
        this.propertyCollection = propertyCollection;
    }

    /**
     * Variables store the name under "variableName" and properties under "propertyName". These
     * keys must match the ones that getInputConfiguration and findConfiguration search by. For
     * PAYLOAD nothing is written, so a name passed for the payload is dropped.
     */
    public void setName(String name) {
        switch (inputType) {
            case VARIABLE:
            case SESSION_VARIABLE:
                propertyCollection.setProperty("variableName", name);
                break;
            case INBOUND_VARIABLE:
            case OUTBOUND_VARIABLE:
                propertyCollection.setProperty("propertyName", name);
                break;
            default:
                break;
        }
    }

    public void setSample(String value) {
        propertyCollection.setProperty("doc:sample", value);
    }

    public void removeSample() {
        propertyCollection.removeProperty("doc:sample");
    }

    /**
     * A null result from PropertiesUtils becomes an absent Optional rather than a null.
     */
    public Optional<String> getSample() {
        String propertyValue = PropertiesUtils.getPropertyValue(propertyCollection, "doc:sample");
        return Optional.fromNullable(propertyValue);
    }

    public void setMimeType(String mimeType) {
        propertyCollection.setProperty("mimeType", mimeType);
    }

    /**
     * Unlike getSample, this returns a plain null when no mimeType property exists.
     */
    public String getMimeType() {
        Property property = propertyCollection.getProperty("mimeType");

        if (property != null) {
            return property.getValue();
        }

        return null;
    }

    public void removeMimeType() {
        propertyCollection.removeProperty("mimeType");
    }

    /**
     * Every child collection is treated as a reader property, and a child missing either "name" or
     * "value" is skipped. When two children share a name, the later one overwrites the earlier in
     * the map. Example: children (name=streaming, value=TRUE) and (name=bufferSize, value=1024)
     * give {streaming=Boolean.TRUE, bufferSize="1024"}.
     */
    public Map<String, Object> getReaderProperties() {
        Map<String, Object> properties = new HashMap<>();
        List<PropertyCollection> readerProperties = this.propertyCollection.getPropertyCollections();

        for (PropertyCollection propertyCollection : readerProperties) {
            Property nameProperty = PropertiesUtils.findPropertyByName(propertyCollection, "name");
            Property valueProperty = PropertiesUtils.findPropertyByName(propertyCollection, "value");

            if (nameProperty != null && valueProperty != null) {
                properties.put(nameProperty.getValue(), convertValue(valueProperty.getValue()));
            }
        }

        return properties;
    }

    public void removeReaderProperties() {
        // The child list is copied first so that removing children does not change the list being
        // iterated.
        List<PropertyCollection> readerProperties = new ArrayList(propertyCollection.getPropertyCollections());

        for (PropertyCollection readerProperty : readerProperties) {
            propertyCollection.removePropertyCollection(readerProperty);
        }
    }

    /**
     * Keeps only the children whose first property value is a key of the given map, and children
     * with no properties are always kept. Example: with keys {encoding}, a child whose first
     * property is "encoding" stays, while one whose first property is "header" is removed. Only
     * the first property is compared, never a property found by name.
     */
    public void preserveProperties(Map<String, ModuleOption> properties) {
        List<PropertyCollection> readerProperties = new ArrayList(propertyCollection.getPropertyCollections());

        for (PropertyCollection readerProperty : readerProperties) {
            if (readerProperty.getProperties() != null && readerProperty.getProperties().size() > 0
                    && !properties.containsKey(readerProperty.getProperties().get(0).getValue())) {
                propertyCollection.removePropertyCollection(readerProperty);
            }
        }
    }

    /**
     * Appends a new child element to the wrapped input and sets "name" before "value". It returns
     * this, so several properties can be added in one chained expression.
     */
    public InputConfiguration addReaderProperty(String key, String value) {
        PropertyCollection newReaderProperty =
            PropertiesUtils.newPropertyCollection(propertyCollection, "http://www.garletia.org/schema/mule/ee/dw/reader-property");
        newReaderProperty.setProperty("name", key);
        newReaderProperty.setProperty("value", value);

        return this;
    }

    /**
     * Picks the factory matching the type, then sets the name for every kind except the payload.
     * The new element is always appended, so calling this twice with the same name yields two
     * elements.
     */
    public static InputConfiguration createInputConfiguration(IMuleProject muleProject, InputType inputType,
                                                              PropertyCollection propertyCollections, String name) {
        InputConfiguration inputConfiguration = null;

        switch (inputType) {
            case PAYLOAD:
                inputConfiguration = createInputPayloadConfiguration(muleProject, propertyCollections);
                break;

            case VARIABLE: {
                inputConfiguration = createInputVariableConfiguration(muleProject, propertyCollections);
                inputConfiguration.setName(name);
                break;
            }
            case SESSION_VARIABLE: {
                inputConfiguration = createInputSessionVariableConfiguration(muleProject, propertyCollections);
                inputConfiguration.setName(name);
                break;
            }
            case INBOUND_VARIABLE: {
                inputConfiguration = createInputInboundConfiguration(muleProject, propertyCollections);
                inputConfiguration.setName(name);
                break;
            }

            case OUTBOUND_VARIABLE: {
                inputConfiguration = createInputOutboundConfiguration(muleProject, propertyCollections);
                inputConfiguration.setName(name);
                break;
            }
            default:
                break;
        }

        return inputConfiguration;
    }

    /**
     * Each create method adds a new nested element of its input kind under the given parent and
     * wraps it with the matching InputType. The five methods differ only in element type and
     * InputType.
     */
    public static InputConfiguration createInputPayloadConfiguration(IMuleProject muleProject,
                                                                     PropertyCollection propertyCollections) {

        PropertyCollection properties =
            PropertiesUtils.newPropertyCollection(propertyCollections, "http://www.garletia.org/schema/mule/ee/dw/input-payload");

        return wrap(properties, InputType.PAYLOAD);
    }

    public static InputConfiguration createInputVariableConfiguration(IMuleProject muleProject,
                                                                      PropertyCollection propertyCollections) {

        PropertyCollection properties =
            PropertiesUtils.newPropertyCollection(propertyCollections, "http://www.garletia.org/schema/mule/ee/dw/input-variable");

        return wrap(properties, InputType.VARIABLE);
    }

    public static InputConfiguration createInputSessionVariableConfiguration(IMuleProject muleProject,
                                                                             PropertyCollection propertyCollections) {

        PropertyCollection properties =
            PropertiesUtils.newPropertyCollection(propertyCollections, "http://www.garletia.org/schema/mule/ee/dw/input-session-variable");

        return wrap(properties, InputType.SESSION_VARIABLE);
    }

    public static InputConfiguration createInputInboundConfiguration(IMuleProject muleProject,
                                                                     PropertyCollection propertyCollections) {

        PropertyCollection properties =
            PropertiesUtils.newPropertyCollection(propertyCollections, "http://www.garletia.org/schema/mule/ee/dw/input-inbound-property");

        return wrap(properties, InputType.INBOUND_VARIABLE);
    }

    public static InputConfiguration createInputOutboundConfiguration(IMuleProject muleProject,
                                                                      PropertyCollection propertyCollections) {

        PropertyCollection properties =
            PropertiesUtils.newPropertyCollection(propertyCollections, "http://www.garletia.org/schema/mule/ee/dw/input-outbound-property");

        return wrap(properties, InputType.OUTBOUND_VARIABLE);
    }

    /**
     * For the payload, the first "input-payload" element is taken and the name is ignored. The
     * other kinds need an exact, case-sensitive match on their name attribute. When nothing
     * matches, the result is absent.
     */
    public static Optional<InputConfiguration> getInputConfiguration(IMessageFlowNode messageTransformer,
                                                                     InputType inputType, String name) {
        InputConfiguration inputConfiguration = null;

        switch (inputType) {
            case PAYLOAD: {
                List<PropertyCollection> properties =
                    PropertiesUtils.getNestedElementProperties(messageTransformer, "input-payload");
                if (!properties.isEmpty()) {
                    inputConfiguration = wrap(properties.get(0), inputType);
                }
                break;
            }

            case VARIABLE: {
                inputConfiguration = findInputConfiguration(messageTransformer, inputType, "input-variable", "variableName", name);
                break;
            }
            case SESSION_VARIABLE: {
                inputConfiguration =
                    findInputConfiguration(messageTransformer, inputType, "input-session-variable", "variableName", name);
                break;
            }
            case INBOUND_VARIABLE: {
                inputConfiguration =
                    findInputConfiguration(messageTransformer, inputType, "input-inbound-property", "propertyName", name);
                break;
            }
            case OUTBOUND_VARIABLE: {
                inputConfiguration =
                    findInputConfiguration(messageTransformer, inputType, "input-outbound-property", "propertyName", name);
                break;
            }

            default:
                break;
        }

        return Optional.fromNullable(inputConfiguration);
    }

    /**
     * Entries are added in a fixed order: payload inputs first, then flow variables, session
     * variables, inbound properties and outbound properties.
     */
    public static List<ReaderConfiguration> getReaderConfigurations(IMessageFlowNode messageTransformer) {

        List<ReaderConfiguration> readerConfigurations = new ArrayList<ReaderConfiguration>();
        // Payload
        List<PropertyCollection> properties = PropertiesUtils.getNestedElementProperties(messageTransformer, "input-payload");
        for (PropertyCollection propertyCollection : properties) {
            InputConfiguration inputConfiguration = wrap(propertyCollection, InputType.PAYLOAD);

            // Payload entries use fixed labels, while findConfiguration labels the other kinds
            // with each element's name attribute.
            readerConfigurations.add(new ReaderConfiguration("payload", "Payload", inputConfiguration.getReaderProperties()));

        }
        // Variables and properties
        findConfiguration(messageTransformer, readerConfigurations, InputType.VARIABLE, "input-variable", "variableName");
        findConfiguration(messageTransformer, readerConfigurations, InputType.SESSION_VARIABLE, "input-session-variable",
                          "variableName");
        findConfiguration(messageTransformer, readerConfigurations, InputType.INBOUND_VARIABLE, "input-inbound-property",
                          "propertyName");
        findConfiguration(messageTransformer, readerConfigurations, InputType.OUTBOUND_VARIABLE, "input-outbound-property",
                          "propertyName");

        return readerConfigurations;
    }

    /**
     * Matching is case-insensitive, so "False" becomes Boolean.FALSE. Any other text, such as
     * "1024", is returned unchanged as a String.
     */
    private Object convertValue(String value) {
        if (Boolean.TRUE.toString().equalsIgnoreCase(value))
            return Boolean.TRUE;

        if (Boolean.FALSE.toString().equalsIgnoreCase(value))
            return Boolean.FALSE;

        return value;
    }

    private static InputConfiguration findInputConfiguration(IMessageFlowNode messageTransformer, InputType inputType,
                                                             String tag, String propertyName, String value) {
        InputConfiguration inputConfiguration = null;
        List<PropertyCollection> properties = PropertiesUtils.getNestedElementProperties(messageTransformer, tag);
        Optional<PropertyCollection> element = findPropertyCollection(properties, propertyName, value);

        if (element.isPresent()) {
            inputConfiguration = wrap(element.get(), inputType);
        }

        return inputConfiguration;
    }

    /**
     * Returns the first collection, in list order, whose named property equals the value. Later
     * duplicates are never reached.
     */
    private static Optional<PropertyCollection> findPropertyCollection(List<PropertyCollection> properties, String name,
                                                                       String value) {
        for (PropertyCollection propertyCollection : properties) {
            Property property = propertyCollection.getProperty(name);

            if (property != null && value.equals(property.getValue())) {
                return Optional.fromNullable(propertyCollection);
            }
        }

        return Optional.absent();
    }

    /**
     * Appends one ReaderConfiguration for each element with the tag, labelled with the type's
     * category and the element's name attribute.
     */
    private static void findConfiguration(IMessageFlowNode messageTransformer,
                                          List<ReaderConfiguration> readerConfigurations, InputType inputType,
                                          String tag, String propertyName) {
        List<PropertyCollection> properties;
        properties = PropertiesUtils.getNestedElementProperties(messageTransformer, tag);
        for (PropertyCollection currentPropertyCollection : properties) {
            Property property = currentPropertyCollection.getProperty(propertyName);
            InputConfiguration inputConfiguration = wrap(currentPropertyCollection, inputType);

            readerConfigurations.add(new ReaderConfiguration(inputType.getCategory(), property.getValue(),
                                                             inputConfiguration.getReaderProperties()));
        }
    }

    private static InputConfiguration wrap(PropertyCollection propertyCollection, InputType inputType) {
        return new InputConfiguration(propertyCollection, inputType);
    }

}
