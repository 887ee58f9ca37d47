/*
 * Converts between the rows of the metadata table, held as MetadataDefinitionConfiguration lists,
 * and the input and output sides of a Mule metadata enricher, in both directions. Each of the six
 * constants covers one side (input or output) and one part (payload, attributes or variables).
 * processMetadataDefinitionConfig writes row settings into a MetadataEventEnricher, and
 * loadConfigFrom reads an optional MetadataEnricher back into fresh configurations. Both
 * directions go through the shared static helpers, which build a MetadataTypeRef from module, key
 * and collection flag and copy those fields back. The payload and attributes rows work with a
 * single entry, while the variables rows handle one entry per named variable.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;

public enum MessageRowType {
    /**
     * The id string is what value(id) matches and what MessageRowTypesManager uses as the id of
     * the table row type.
     */
    INPUT_PAYLOAD("input_payload", "Input: Payload") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Only the first configuration counts and any extra entries are ignored; an empty list
            // makes get(0) throw IndexOutOfBoundsException, so callers must pass at least one
            // entry.
            MetadataDefinitionConfiguration payloadConfiguration = configurations.get(0);
            // If module or key is blank the ref comes back with neither set, and it is still
            // passed to setPayload.
            MetadataTypeRef metadataTypeRef = MessageRowType.generateMetadataTypeRef(payloadConfiguration);
            inputEnricher.setPayload(metadataTypeRef);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            // A missing enricher or a missing input side gives an empty list rather than null.
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> inputEnricher = maybeEnricher.get().getInputEnricher();
                if (inputEnricher.isPresent()) {
                    MetadataTypeRef payloadRef = inputEnricher.get().getPayload();
                    // Skipping a null ref means the result holds zero or one entry, never more.
                    if (!payloadRef.isNull()) {
                        MetadataDefinitionConfiguration metadataDefinitionConfiguration = new MetadataDefinitionConfiguration();
                        // Stamping the row id lets the configuration be traced back to this
                        // constant.
                        metadataDefinitionConfiguration.setId(getId());
                        fillMedatadaDefinition(metadataDefinitionConfiguration, payloadRef);
                        configurations.add(metadataDefinitionConfiguration);
                    }
                }
            }
            return configurations;
        }
    },
    INPUT_ATTRIBUTES("input_attributes", "Input: Attributes") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Same single-entry rule as the payload row: an empty list throws here.
            MetadataDefinitionConfiguration attributesConfiguration = configurations.get(0);
            MetadataTypeRef metadataTypeRef = MessageRowType.generateMetadataTypeRef(attributesConfiguration);
            inputEnricher.setAttributes(metadataTypeRef);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> inputEnricher = maybeEnricher.get().getInputEnricher();
                if (inputEnricher.isPresent()) {
                    MetadataTypeRef attributesRef = inputEnricher.get().getAttributes();
                    if (!attributesRef.isNull()) {
                        MetadataDefinitionConfiguration metadataDefinitionConfiguration = new MetadataDefinitionConfiguration();
                        metadataDefinitionConfiguration.setId(getId());
                        fillMedatadaDefinition(metadataDefinitionConfiguration, attributesRef);
                        configurations.add(metadataDefinitionConfiguration);
                    }
                }
            }
            return configurations;
        }
    },
    INPUT_VARIABLES("input_variables", "Input: Variables") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Writes to the input side only; the output enricher argument is not used by this row.
            MessageRowType.populateVariables(configurations, inputEnricher);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> inputEnricher = maybeEnricher.get().getInputEnricher();
                if (inputEnricher.isPresent()) {
                    Map<String, MetadataTypeRef> variables = inputEnricher.get().getVariables();
                    // A null variables map adds nothing, and each map entry becomes one
                    // configuration, in the map's iteration order.
                    populateConfigurations(configurations, variables, getId());
                }
            }
            return configurations;
        }
    },
    OUTPUT_PAYLOAD("output_payload", "Output: Payload") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Mirrors INPUT_PAYLOAD but targets outputEnricher, so inputEnricher may be anything
            // here.
            MetadataDefinitionConfiguration payloadConfiguration = configurations.get(0);
            MetadataTypeRef metadataTypeRef = MessageRowType.generateMetadataTypeRef(payloadConfiguration);
            outputEnricher.setPayload(metadataTypeRef);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> outputEnricher = maybeEnricher.get().getOutputEnricher();
                if (outputEnricher.isPresent()) {
                    MetadataTypeRef payloadRef = outputEnricher.get().getPayload();
                    if (!payloadRef.isNull()) {
                        MetadataDefinitionConfiguration metadataDefinitionConfiguration = new MetadataDefinitionConfiguration();
                        metadataDefinitionConfiguration.setId(getId());
                        fillMedatadaDefinition(metadataDefinitionConfiguration, payloadRef);
                        configurations.add(metadataDefinitionConfiguration);
                    }
                }
            }
            return configurations;
        }
    },
    OUTPUT_ATTRIBUTES("output_attributes", "Output: Attributes") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Only the first entry is read and it is written to the output side's attributes.
            MetadataDefinitionConfiguration attributesConfiguration = configurations.get(0);
            MetadataTypeRef metadataTypeRef = MessageRowType.generateMetadataTypeRef(attributesConfiguration);
            outputEnricher.setAttributes(metadataTypeRef);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> outputEnricher = maybeEnricher.get().getOutputEnricher();
                if (outputEnricher.isPresent()) {
                    MetadataTypeRef attributesRef = outputEnricher.get().getAttributes();
                    if (!attributesRef.isNull()) {
                        MetadataDefinitionConfiguration metadataDefinitionConfiguration = new MetadataDefinitionConfiguration();
                        metadataDefinitionConfiguration.setId(getId());
                        fillMedatadaDefinition(metadataDefinitionConfiguration, attributesRef);
                        configurations.add(metadataDefinitionConfiguration);
                    }
                }
            }
            return configurations;
        }
    },
    OUTPUT_VARIABLES("output_variables", "Output: Variables") {
        @Override
        public void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher) {
            // Same filtering as the input variables row, applied to the output enricher.
            MessageRowType.populateVariables(configurations, outputEnricher);
        }

        @Override
        public List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher) {
            List<MetadataDefinitionConfiguration> configurations = new ArrayList<>();
            if (maybeEnricher.isPresent()) {
                Optional<MetadataEventEnricher> outputEnricher = maybeEnricher.get().getOutputEnricher();
                if (outputEnricher.isPresent()) {
                    Map<String, MetadataTypeRef> variables = outputEnricher.get().getVariables();
                    // An absent output side or a null map both leave the list empty.
                    populateConfigurations(configurations, variables, getId());
                }
            }
            return configurations;
        }
    };

    /**
     * Both are fixed per constant; id is the lookup key and displayName is the label shown for the
     * row.
     */
    private String id;
    private String displayName;

    MessageRowType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Linear scan over the six constants; an unknown or null id returns null instead of throwing,
     * so callers must check the result.
     */
    public static MessageRowType value(String id) {
        for (MessageRowType type : MessageRowType.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }


    /**
     * Writes one row's settings into the enricher for its side; the payload and attributes rows
     * require a non-empty list.
     */
    public abstract void processMetadataDefinitionConfig(List<MetadataDefinitionConfiguration> configurations, MetadataEventEnricher inputEnricher, MetadataEventEnricher outputEnricher);

    /**
     * Always returns a new, mutable list, which is empty when the enricher holds nothing for this
     * row.
     */
    public abstract List<MetadataDefinitionConfiguration> loadConfigFrom(Optional<MetadataEnricher> maybeEnricher);

    /**
     * Module and key must both be non-blank for either to be set. For example, module "m", key "k"
     * and collection true give withModule("m").withKey("k").asCollection(), while module "m" with
     * key " " gives an empty ref.
     */
    private static MetadataTypeRef generateMetadataTypeRef(MetadataDefinitionConfiguration configuration) {
        String key = configuration.getKey();
        String module = configuration.getModule();

        MetadataTypeRef.MetadataTypeRefBuilder metadataTypeRefBuilder = MetadataTypeRef.builder();
        if (StringUtils.isNotBlank(module) && StringUtils.isNotBlank(key)) {
            if (configuration.isCollection()) {
                metadataTypeRefBuilder = metadataTypeRefBuilder.withModule(module).withKey(key).asCollection();
            } else {
                metadataTypeRefBuilder = metadataTypeRefBuilder.withModule(module).withKey(key);
            }
        }
        return metadataTypeRefBuilder.build();
    }

    /**
     * Entries with a blank variable name, or with blank module or key (which yield a null ref),
     * are skipped silently, so the enricher only receives complete variables.
     */
    private static void populateVariables(final List<MetadataDefinitionConfiguration> configurations, final MetadataEventEnricher metadataEventEnricher) {
        for (MetadataDefinitionConfiguration configuration : configurations) {
            String variableName = configuration.getVariableName();
            if (StringUtils.isNotBlank(variableName)) {
                MetadataTypeRef variableRef = generateMetadataTypeRef(configuration);
                if (!variableRef.isNull()) {
                    metadataEventEnricher.addVariable(variableName, variableRef);
                }
            }
        }
    }

    /**
     * The caller's list is filled in place; the id is stamped on each entry so every variable row
     * is tied to the same row type.
     */
    private static void populateConfigurations(List<MetadataDefinitionConfiguration> configurations, Map<String, MetadataTypeRef> variables, String id) {
        if (variables == null) return;
        for (Map.Entry<String, MetadataTypeRef> entry : variables.entrySet()) {
            MetadataDefinitionConfiguration metadataDefinitionConfiguration = new MetadataDefinitionConfiguration();
            metadataDefinitionConfiguration.setId(id);
            metadataDefinitionConfiguration.setVariableName(entry.getKey());
            fillMedatadaDefinition(metadataDefinitionConfiguration, entry.getValue());
            configurations.add(metadataDefinitionConfiguration);
        }
    }

    /**
     * Module and key are copied in both branches, but the collection flag is only written when the
     * ref is a collection, so a non-collection ref leaves the configuration's flag unchanged
     * (false on a new instance).
     */
    private static void fillMedatadaDefinition(MetadataDefinitionConfiguration metadataDefinitionConfiguration, MetadataTypeRef metadataTypeRef) {
        if (metadataTypeRef.isCollection()) {
            metadataDefinitionConfiguration.setModule(metadataTypeRef.getModule());
            metadataDefinitionConfiguration.setKey(metadataTypeRef.getKey());
            metadataDefinitionConfiguration.setCollection(metadataTypeRef.isCollection());
        } else {
            metadataDefinitionConfiguration.setModule(metadataTypeRef.getModule());
            metadataDefinitionConfiguration.setKey(metadataTypeRef.getKey());
        }
    }

    /**
     * These are declared after the constants, so they are set during class initialisation once all
     * six constants exist; isInput and isOutput test membership in them.
     */
    public static final List<MessageRowType> OUTPUT_ROW_TYPES = Arrays.asList(OUTPUT_ATTRIBUTES, OUTPUT_PAYLOAD, OUTPUT_VARIABLES);
    public static final List<MessageRowType> INPUT_ROW_TYPES = Arrays.asList(INPUT_ATTRIBUTES, INPUT_PAYLOAD, INPUT_VARIABLES);

    /**
     * Each constant is in exactly one of the two lists, so isOutput is true precisely when isInput
     * is false.
     */
    public boolean isOutput() {
        return OUTPUT_ROW_TYPES.contains(this);
    }

    public boolean isInput() {
        return INPUT_ROW_TYPES.contains(this);
    }
}
