/*
 * Builds the payload, attributes and variables metadata that a DataWeave editor sees for one
 * message flow element. Each call to getMetadata recomputes the result from the propagation
 * provider: getDefinedMetadata looks up the element's metadata enricher, and if custom metadata is
 * defined for the configured row type, onDefinedCustomMetadata builds the event with custom type
 * annotations proxied onto the propagated types. Otherwise onUndefinedCustomMetadata takes an
 * event straight from the PropagationInfo. The two factories choose between input mode, which
 * merges expected input with incoming metadata, and output mode, which enriches the output event.
 * Nothing is cached, so every query reads the provider again.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataMessage;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;
import org.mule.tooling.metadata.annotations.CustomTypeAnnotation;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;

public class DwMetadataProvider implements IMetaDataProvider {

    private final IMuleProject project;
    private final IMessageFlowEntity element;
    private final MessageRowType defaultMessageRowType;
    /**
     * Used only when getDefinedMetadata finds custom metadata; the context argument carries the
     * project and the event enricher whose type references are resolved.
     */
    private final BiFunction<PropagationInfo, Optional<DwMetadataProviderContext>, MetadataEvent> onDefinedCustomMetadata;
    /**
     * Fallback that reads an unenriched event from the propagation info when no custom metadata
     * applies.
     */
    private final Function<PropagationInfo, MetadataEvent> onUndefinedCustomMetadata;
    private final IPropagationInfoProvider propagationProvider;

    /**
     * Input mode: merges expected input with incoming metadata when custom metadata is defined,
     * otherwise returns the raw incoming event.
     */
    public static DwMetadataProvider createInputMetaDataProvider(final IMuleProject project,
                                                                 final IMessageFlowEntity element,
                                                                 final IPropagationInfoProvider propagationProvider) {
        return new DwMetadataProvider(
                project,
                element,
                propagationProvider,
                MessageRowType.INPUT_PAYLOAD,
                DwMetadataProvider::overlapExpectedInputWithIncomingMetadata,
                PropagationInfo::getIncomingMetadataType);
    }

    /**
     * Output mode: the caller picks the row type, which decides whether getDefinedMetadata checks
     * output configurations or the input enricher; the fallback is the expected metadata type.
     */
    public static DwMetadataProvider createOutputMetaDataProvider(final IMuleProject project,
                                                                  final IMessageFlowNode element,
                                                                  final IPropagationInfoProvider propagationProvider,
                                                                  final MessageRowType rowType) {
        return new DwMetadataProvider(
                project,
                element,
                propagationProvider,
                rowType,
                DwMetadataProvider::enrichOutputMetadata,
                PropagationInfo::getExpectedMetadataType);
    }

    /**
     * Per-row strategy pairing how a type is read from an event with how the matching reference is
     * read from an enricher; VARIABLES overrides both public entry points, so its abstract methods
     * are never reached through them.
     */
    private enum DwMetadataRow {
        PAYLOAD {
            @Override
            protected MetadataType getMetadataType(MetadataEvent event) {
                return event.getMessage().getPayload();
            }

            @Override
            protected MetadataTypeRef getMetadataTypeRef(MetadataEventEnricher enricher) {
                return enricher.getPayload();
            }
        },
        ATTRIBUTES {
            @Override
            protected MetadataType getMetadataType(MetadataEvent event) {
                return event.getMessage().getAttributes();
            }

            @Override
            protected MetadataTypeRef getMetadataTypeRef(MetadataEventEnricher enricher) {
                return enricher.getAttributes();
            }
        },
        VARIABLES {
            @Override
            protected MetadataType getMetadataType(MetadataEvent event) {
                throw new UnsupportedOperationException("DwMetadataProvider.DwMetadataRow.VARIABLES.getMetadataType");
            }

            @Override
            protected MetadataTypeRef getMetadataTypeRef(MetadataEventEnricher enricher) {
                throw new UnsupportedOperationException("DwMetadataProvider.DwMetadataRow.VARIABLES.getMetadataTypeRef");
            }

            @Override
            public MetadataType getEnrichedMetadataTypeIfDefined(MetadataEvent event, Optional<DwMetadataProviderContext> context) {
                return enrichVariables(event.getVariables(), context);
            }

            @Override
            public ObjectType getMetadataType(MetadataEvent expectedInput, MetadataEvent incoming, Optional<DwMetadataProviderContext> context) {
                return overlapExpectedInputWithIncomingVariables(expectedInput, incoming, context);
            }
        };

        protected abstract MetadataType getMetadataType(MetadataEvent event);

        protected abstract MetadataTypeRef getMetadataTypeRef(MetadataEventEnricher enricher);

        /**
         * Prefers the expected input type unless it is undefined or AnyType; for example, an
         * expected payload of AnyType with an incoming String payload yields String, which is then
         * enriched if custom metadata exists.
         */
        public MetadataType getMetadataType(MetadataEvent expectedInput, MetadataEvent incoming, Optional<DwMetadataProviderContext> context) {
            MetadataType expectedInputMetadataType = getMetadataType(expectedInput);
            MetadataType incomingMetadataType = getMetadataType(incoming);
            MetadataType result = DwMetadataProvider.isUndefinedMetadata(expectedInputMetadataType) ? incomingMetadataType : expectedInputMetadataType;

            return this.getEnrichedMetadataTypeIfDefined(context, result);
        }

        public MetadataType getEnrichedMetadataTypeIfDefined(MetadataEvent event, Optional<DwMetadataProviderContext> context) {
            MetadataType type = getMetadataType(event);
            return this.getEnrichedMetadataTypeIfDefined(context, type);
        }

        /**
         * The type comes back unchanged when there is no context, the enricher reference is null,
         * or the types manager has no custom type for its key.
         */
        private MetadataType getEnrichedMetadataTypeIfDefined(Optional<DwMetadataProviderContext> context, MetadataType type) {
            return context.flatMap(DwMetadataRow.this::getCustomMetadataType)
                    .map(custom -> DwMetadataProvider.getEnrichedMetadataType(custom, type))
                    .orElse(type);
        }

        private Optional<MetadataType> getCustomMetadataType(DwMetadataProviderContext context) {
            MetadataTypeRef ref = getMetadataTypeRef(context.enricher);

            if (ref.isNull()) {
                return Optional.empty();
            }

            // The custom type is resolved by rebuilding a metadata key from the reference's key
            // through the project's types manager.
            ITypesManager typesManager = context.project.getProjectComponent(MetadataTypesManager.class).getTypesManager();
            MetadataKey metadataKey = ToolingMetadataKeyBuilder.newKey(ref.getKey()).build();
            return Optional.ofNullable(typesManager.getCustomMetadataType(metadataKey));
        }
    }

    /**
     * Enriches each row of the output event separately; the error type is carried over from the
     * output without enrichment.
     */
    public static MetadataEvent enrichOutputMetadata(final PropagationInfo propagationInfo,
                                                     final Optional<DwMetadataProviderContext> context) {
        final MetadataEvent output = propagationInfo.getOutputMetadataType();
        MetadataType payload = DwMetadataRow.PAYLOAD.getEnrichedMetadataTypeIfDefined(output, context);
        MetadataType attributes = DwMetadataRow.ATTRIBUTES.getEnrichedMetadataTypeIfDefined(output, context);
        // The cast holds because VARIABLES delegates to enrichVariables, which always builds a
        // DefaultObjectType.
        ObjectType variables = (ObjectType) DwMetadataRow.VARIABLES.getEnrichedMetadataTypeIfDefined(output, context);

        return new MetadataEvent(new MetadataMessage(payload, attributes), output.getError(), variables);
    }

    private static MetadataEvent overlapExpectedInputWithIncomingMetadata(final PropagationInfo propagationInfo,
                                                                          final Optional<DwMetadataProviderContext> context) {
        // Unresolved propagation short-circuits to the shared unresolved event before expected and
        // incoming events are read.
        if (IPropagationInfoProvider.isUnresolvedMetadata(propagationInfo)) {
            return IPropagationInfoProvider.getUnresolvedMetadataEvent();
        }
        final MetadataEvent expectedInput = propagationInfo.getExpectedInputMetadataType();
        final MetadataEvent incoming = propagationInfo.getIncomingMetadataType();

        MetadataType payload = DwMetadataRow.PAYLOAD.getMetadataType(expectedInput, incoming, context);
        MetadataType attributes = DwMetadataRow.ATTRIBUTES.getMetadataType(expectedInput, incoming, context);
        ObjectType variables = (ObjectType) DwMetadataRow.VARIABLES.getMetadataType(expectedInput, incoming, context);

        // The error type comes from the incoming event, not from the expected input.
        return new MetadataEvent(new MetadataMessage(payload, attributes), incoming.getError(), variables);
    }

    private static MetadataType getEnrichedMetadataType(MetadataType custom, MetadataType metadataType) {
        // Only CustomTypeAnnotation instances from the custom type are kept, keyed by their class;
        // Collectors.toMap throws IllegalStateException if two kept annotations share a class.
        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = (Map<Class<? extends TypeAnnotation>, TypeAnnotation>) (Map) custom.getAnnotations().stream()
                .filter(CustomTypeAnnotation.class::isInstance)
                .collect(Collectors.toMap(a -> a.getClass(), a -> a));
        // The propagated type is wrapped rather than replaced, so its structure stays and only the
        // custom annotations are layered on.
        return MetadataTypeProxy.proxying(metadataType, annotations);
    }

    /**
     * Unions expected and incoming variables, with expected winning on a name clash: expected {a,
     * b} and incoming {b, c} give a, expected b and c, compared by full QName.
     */
    private static ObjectType overlapExpectedInputWithIncomingVariables(MetadataEvent expectedInput, MetadataEvent incoming, Optional<DwMetadataProviderContext> maybeContext) {
        ObjectType expectedVariables = expectedInput.getVariables();
        Collection<ObjectFieldType> expectedVariablesFields = expectedVariables.getFields();

        // A HashSet, so field order is not kept even though the result copies the expected type's
        // ordered flag.
        Set<ObjectFieldType> resultingFields = new HashSet<>(expectedVariables.getFields());

        Set<QName> expectedVariableKeys = expectedVariablesFields.stream().map(fieldType -> fieldType.getKey().getName()).collect(Collectors.toSet());
        Collection<ObjectFieldType> incomingVariables =
                incoming.getVariables().getFields().stream().filter(fieldType -> !expectedVariableKeys.contains(fieldType.getKey().getName())).collect(Collectors.toSet());

        resultingFields.addAll(incomingVariables);

        // Ordered flag, open restriction, format and annotations of the result all come from the
        // expected variables object.
        return enrichVariables(expectedVariables, resultingFields, maybeContext);
    }

    private static ObjectType enrichVariables(ObjectType variables, Optional<DwMetadataProviderContext> maybeContext) {
        return enrichVariables(variables, variables.getFields(), maybeContext);
    }

    /**
     * Rebuilds the variables object, replacing each field whose local name has a non-null enricher
     * reference that resolves to a custom type with a copy whose value is proxied; other fields
     * pass through. Without a context the fields are just copied into a set.
     */
    private static ObjectType enrichVariables(ObjectType variables, Collection<ObjectFieldType> fields, Optional<DwMetadataProviderContext> maybeContext) {
        Collection<ObjectFieldType> enrichedResultingFields = maybeContext.map(context -> {
            ITypesManager typesManager = context.project.getProjectComponent(MetadataTypesManager.class).getTypesManager();
            Map<String, MetadataTypeRef> enricherVariables = context.enricher.getVariables();

            return fields.stream().map(variable -> {
                // Enricher variables are keyed by the local part only, so two fields with equal
                // local names but different namespaces look up the same reference.
                String variableKey = variable.getKey().getName().getLocalPart();
                MetadataTypeRef ref = enricherVariables.get(variableKey);
                Optional<MetadataType> maybeCustom = null;
                if (ref != null && !ref.isNull()) {
                    MetadataKey metadataKey = ToolingMetadataKeyBuilder.newKey(ref.getKey()).build();
                    maybeCustom = Optional.ofNullable(typesManager.getCustomMetadataType(metadataKey));
                } else {
                    maybeCustom = Optional.empty();
                }

                // The replacement field keeps key, required, repeated, format and annotations;
                // only its value type gains the custom annotations.
                return (ObjectFieldType) maybeCustom.<ObjectFieldType>map(custom -> new DefaultObjectFieldType(
                        variable.getKey(),
                        getEnrichedMetadataType(custom, variable.getValue()),
                        variable.isRequired(),
                        variable.isRepeated(),
                        variable.getMetadataFormat(),
                        (Map<Class<? extends TypeAnnotation>, TypeAnnotation>) (Map) variable.getAnnotations().stream().collect(Collectors.toMap(annotation -> annotation.getClass(), annotation -> annotation))
                )).orElse(variable);

            }).collect(Collectors.toSet());
        }).orElse(new HashSet<>(fields));
        // Annotations are re-keyed by class with toMap, so two annotations of the same class on
        // the source object would throw.
        return new DefaultObjectType(
                enrichedResultingFields,
                variables.isOrdered(),
                variables.getOpenRestriction().orElse(null),
                variables.getMetadataFormat(),
                (Map<Class<? extends TypeAnnotation>, TypeAnnotation>) (Map) variables.getAnnotations().stream().collect(Collectors.toMap(annotation -> annotation.getClass(), annotation -> annotation))
        );
    }

    /**
     * Treats both factory-undefined types and AnyType as absent, letting the incoming type take
     * their place.
     */
    private static boolean isUndefinedMetadata(MetadataType expectedPayload) {
        return MetadataFactory.isUndefined(expectedPayload) || expectedPayload instanceof AnyType;
    }

    public DwMetadataProvider(IMuleProject project, IMessageFlowEntity element, IPropagationInfoProvider propagationProvider, MessageRowType defaultMessageRowType, BiFunction<PropagationInfo, Optional<DwMetadataProviderContext>, MetadataEvent> onDefinedCustomMetadata, Function<PropagationInfo, MetadataEvent> onUndefinedCustomMetadata) {
        this.project = project;
        this.element = element;
        this.propagationProvider = propagationProvider;
        this.defaultMessageRowType = defaultMessageRowType;
        this.onDefinedCustomMetadata = onDefinedCustomMetadata;
        this.onUndefinedCustomMetadata = onUndefinedCustomMetadata;
    }

    /**
     * The three reserved names match case-insensitively; any other name is looked up as a variable
     * field. Each branch recomputes the full metadata event.
     */
    @Override
    public Optional<MetadataType> getModel(String variableName) {
        if ("payload".equalsIgnoreCase(variableName)) {
            return Optional.of(getMetadata().getMessage().getPayload());
        } else if ("attributes".equalsIgnoreCase(variableName)) {
            return Optional.of(getMetadata().getMessage().getAttributes());
        } else if ("vars".equalsIgnoreCase(variableName)) {
            return Optional.of(getMetadata().getVariables());
        } else {
            return getMetadataModel(variableName);
        }
    }

    private Optional<MetadataType> getMetadataModel(String variableName) {
        return DwMetadataUtils.fromOptional(getMetadata().getVariables().getFieldByName(variableName));
    }


    @Override
    public String toString() {
        // Calling toString recomputes metadata, so it has the same cost as getMetadata.
        return "DefaultMetaDataProvider [getMetadata()=" + getMetadata() + "]";
    }

    @Override
    public boolean isMetadataAvailable() {
        // Availability is decided by the propagation provider alone, not by whether custom
        // metadata exists.
        return propagationProvider.isPropagationAvailable();
    }

    @Override
    public MetadataEvent getMetadata() {
        // Always uses the row type fixed at construction.
        return computeMetadata(defaultMessageRowType, this.propagationProvider);
    }

    @Override
    public Map<String, MetadataType> getGlobalBindings() {
        // Bindings come straight from the propagation info and are never enriched with custom
        // metadata.
        return propagationProvider.getPropagationInfo().getGlobalBindings();
    }

    @Override
    public Map<String, MetadataType> getFunctionBindings() {
        return propagationProvider.getPropagationInfo().getFunctionBindings();
    }

    /**
     * The supplier unwraps the event enricher with get(), so it assumes getDefinedMetadata passes
     * it a present enricher; when no defined metadata is produced, the fallback reads the
     * propagation info again.
     */
    private MetadataEvent computeMetadata(MessageRowType currentRowTypeToReload, IPropagationInfoProvider propagationProvider) {
        final Optional<MetadataEvent> definedMetadata = getDefinedMetadata(currentRowTypeToReload,
                enricher -> onDefinedCustomMetadata.apply(propagationProvider.getPropagationInfo(), Optional.of(new DwMetadataProviderContext(project, enricher.get()))));
        return definedMetadata.isPresent()
                ? definedMetadata.get()
                : onUndefinedCustomMetadata.apply(propagationProvider.getPropagationInfo());
    }

    /**
     * Returns empty when the component id is undefined, when an output row has no loaded
     * configurations (null or empty), or when an input row has no non-empty input enricher.
     */
    private Optional<MetadataEvent> getDefinedMetadata(final MessageRowType currentRowTypeToReload,
                                                       final Function<Optional<MetadataEventEnricher>, MetadataEvent> metadataSupplier) {
        Optional<MetadataEvent> definedMetadata = Optional.empty();
        ComponentId componentId = ComponentId.from(element);
        if (componentId.isDefined()) {
            ITypesManager typesManager = MetadataHelper.getTypesManager(project);
            final Optional<MetadataEnricher> enricher = typesManager.getEnricher(componentId);
            // Output rows test loaded definition configurations, while input rows test the input
            // enricher's own emptiness.
            if (currentRowTypeToReload.isOutput()) {
                List<MetadataDefinitionConfiguration> configurations = currentRowTypeToReload.loadConfigFrom(enricher);
                if (configurations != null && !configurations.isEmpty()) {
                    MetadataEvent targetMetadata = metadataSupplier.apply(enricher.flatMap(MetadataEnricher::getOutputEnricher));
                    definedMetadata = Optional.of(targetMetadata);
                }
            } else {
                if (isInputCustomMetadataDefined(enricher)) {
                    MetadataEvent targetMetadata = metadataSupplier.apply(enricher.flatMap(MetadataEnricher::getInputEnricher));
                    definedMetadata = Optional.of(targetMetadata);
                }
            }
        }
        return definedMetadata;
    }

    /**
     * False when there is no enricher, no input enricher, or an empty one.
     */
    private boolean isInputCustomMetadataDefined(final Optional<MetadataEnricher> enricher) {
        return enricher.flatMap(MetadataEnricher::getInputEnricher)
                .map(inputEnricher -> !inputEnricher.isEmpty())
                .orElse(false);
    }

    /**
     * Inner, non-static holder pairing the project with an event enricher; its package-private
     * fields are read directly by the row enum and the static enrichment methods.
     */
    public class DwMetadataProviderContext {
        MetadataEventEnricher enricher;
        IMuleProject project;

        public DwMetadataProviderContext(IMuleProject project, MetadataEventEnricher enricher) {
            this.project = project;
            this.enricher = enricher;
        }
    }
}
