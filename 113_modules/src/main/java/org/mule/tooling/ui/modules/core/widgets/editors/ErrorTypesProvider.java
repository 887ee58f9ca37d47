/*
 * Builds the error types offered for a message flow node and returns them as an array sorted with
 * non-core namespaces first. Every result starts from a fresh copy of a fixed core set: MULE:ANY,
 * MULE:EXPRESSION and MULE:STREAM_MAXIMUM_SIZE_EXCEEDED. For an on-error node it adds the types
 * typed in the editor text, plus errors gathered by walking the entity two path levels above the
 * node, following flow references and error mappings. For any other node it adds the error types
 * declared by the node's definition. getAllErrorModels separately merges the core set with every
 * external module's error models.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.extension.model.ErrorModel;
import org.mule.tooling.client.api.extension.model.ErrorModelBuilder;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.contribution.ErrorModelMapper;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

public class ErrorTypesProvider {
    public static final String MULE_NAMESPACE = "MULE";
    public static final String CORE_NAMESPACE = "CORE";

    /**
     * Namespaces that the sort in getErrorTypesForNode moves to the end of the result.
     */
    private final static Set<String> CORE_NAMESPACES = Sets.newHashSet(MULE_NAMESPACE, CORE_NAMESPACE);

    /**
     * Client-API form of MULE:ANY, used only as the parent when building the core child errors.
     */
    public static final ErrorModel ANY_ERROR_TOOLING_MODEL = ErrorModelBuilder
            .newError("ANY", MULE_NAMESPACE)
            .build();

    /**
     * Contribution-model form of MULE:ANY; this same instance is placed in CORE_ERROR_TYPES and
     * added to every result.
     */
    public static final org.mule.tooling.core.module.contribution.ErrorModel ANY_ERROR_MODEL = ErrorModelMapper.toErrorModel(ErrorModelBuilder
            .newError("ANY", MULE_NAMESPACE)
            .build());

    /**
     * Shared static set; getCoreErrorTypes hands out copies, so callers' additions never change
     * it.
     */
    private final static Set<org.mule.tooling.core.module.contribution.ErrorModel> CORE_ERROR_TYPES = new HashSet<>();


    static {
        CORE_ERROR_TYPES.add(ANY_ERROR_MODEL);
        CORE_ERROR_TYPES.add(ErrorModelMapper.toErrorModel(ErrorModelBuilder.newError("EXPRESSION", MULE_NAMESPACE)
                .withParent(ANY_ERROR_TOOLING_MODEL)
                .build()));
        CORE_ERROR_TYPES.add(ErrorModelMapper.toErrorModel(ErrorModelBuilder.newError("STREAM_MAXIMUM_SIZE_EXCEEDED", MULE_NAMESPACE)
                .withParent(ANY_ERROR_TOOLING_MODEL)
                .build()));
    }


    /**
     * Supplies the server definition, module manager and project name used by the lookups below.
     */
    private final IMuleProject muleProject;


    public ErrorTypesProvider(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    /**
     * baseTypes is the editor's current text; it only affects on-error nodes.
     */
    public org.mule.tooling.core.module.contribution.ErrorModel[] getErrorTypesForNode(String baseTypes, IMessageFlowNode node) {
        Set<org.mule.tooling.core.module.contribution.ErrorModel> errorTypes;

        if (ModelUtils.isOnError(node)) {
            errorTypes = calculateOnErrorOptions(baseTypes, node);
        } else {
            errorTypes = calculateNodeOptions(baseTypes, node);
        }

        // The core copy already holds this same instance, so the set keeps a single MULE:ANY.
        errorTypes.add(ANY_ERROR_MODEL);

        org.mule.tooling.core.module.contribution.ErrorModel[] result = errorTypes.toArray(new org.mule.tooling.core.module.contribution.ErrorModel[errorTypes.size()]);

        // Non-core namespaces sort before MULE and CORE, then by namespace, then by type; e.g.
        // MULE:ANY, HTTP:CONNECTIVITY and APP:X come out as APP:X, HTTP:CONNECTIVITY, MULE:ANY.
        Arrays.sort(result, (o1, o2) -> {

            boolean isCore1 = CORE_NAMESPACES.contains(o1.getNamespace());
            boolean isCore2 = CORE_NAMESPACES.contains(o2.getNamespace());


            if (isCore1 && !isCore2) return 1;
            if (!isCore1 && isCore2) return -1;

            if (o1.getNamespace().compareTo(o2.getNamespace()) == 0)
                return o1.getType().compareTo(o2.getType());

            return o1.getNamespace().compareTo(o2.getNamespace());
        });

        return result;
    }

    public Set<org.mule.tooling.core.module.contribution.ErrorModel> getAllErrorModels() {
        // The union view is copied into a new HashSet, so the result is mutable and detached from
        // both inputs.
        return Sets.newHashSet(Sets.union(
                getCoreErrorTypes(muleProject.getServerDefinition().getVersionWithSuffix()),
                getExternalModuleErrors(muleProject.getModuleManager())
        ));
    }

    private Set<org.mule.tooling.core.module.contribution.ErrorModel> getExternalModuleErrors(IMuleModuleManager moduleManager) {
        List<ExternalContributionMuleModule> externalModules = moduleManager.getExternalModules();

        Set<org.mule.tooling.core.module.contribution.ErrorModel> result = Sets.newHashSet();
        // Models repeated across modules collapse into one according to the error model's
        // equality.
        externalModules.forEach(module -> result.addAll(module.getErrorModels()));

        return result;
    }

    private Set<org.mule.tooling.core.module.contribution.ErrorModel> calculateNodeOptions(String typesText, IMessageFlowNode node) {
        String actualVersion = this.muleProject.getServerDefinition().getVersionWithSuffix();
        Set<org.mule.tooling.core.module.contribution.ErrorModel> errorTypes = getCoreErrorTypes(actualVersion);

        NodeDefinition definition = node.getDefinition();

        // Each type string declared by the node's definition is turned into a model by
        // CustomErrorModelFactory.
        List<org.mule.tooling.core.module.contribution.ErrorModel> nodeErrorTypes = definition.getErrorTypes().stream().
                map(CustomErrorModelFactory::createErrorFrom).collect(Collectors.toList());

        errorTypes.addAll(nodeErrorTypes);

        return errorTypes;
    }

    private Set<org.mule.tooling.core.module.contribution.ErrorModel> calculateOnErrorOptions(String typesText, IMessageFlowNode node) {
        String actualVersion = this.muleProject.getServerDefinition().getVersionWithSuffix();
        Set<org.mule.tooling.core.module.contribution.ErrorModel> errorTypes = getCoreErrorTypes(actualVersion);

        // Typed entries go in first and context errors second; because this is a set, a context
        // error equal to a typed one is not added twice.
        addCustomErrors(errorTypes, typesText);
        collectContextErrors(errorTypes, node);

        return errorTypes;
    }

    private Set<org.mule.tooling.core.module.contribution.ErrorModel> getCoreErrorTypes(String version) {
        // Returns a new mutable copy on every call.
        return Sets.newHashSet(CORE_ERROR_TYPES);
    }

    private void collectContextErrors(Set<org.mule.tooling.core.module.contribution.ErrorModel> errorTypes, IMessageFlowNode node) {
        // With no entity two path levels above the node there is nothing to walk, and only the
        // core and typed errors remain.
        MessageFlowEntity parentNode = findParentNode(node);
        if (parentNode == null)
            return;

        parentNode.accept(new MessageFlowEntityVisitor() {
            @Override
            public void visitUnknownNode(UnknownNode unknownNode) {

            }

            @Override
            public void visitCommentNode(CommentContainer commentNode) {

            }

            @Override
            public void visitSplitterNode(SplitterNode splitterNode) {
                // The lanes are walked before the splitter's own mappings are collected.
                splitterNode.getCompartment().getLanes().forEach(l -> l.accept(this));
                collectErrorMapping(splitterNode);
            }

            @Override
            public void visitPatternNode(PatternNode patternNode) {
                if (ModelUtils.isFlowRef(patternNode)) {
                    // A flow reference is followed into the referenced flow or sub-flow, and that
                    // entity is walked with this same visitor.
                    visitFlowOrSubFlow(patternNode);
                }
                collectErrorMapping(patternNode);

            }

            private void visitFlowOrSubFlow(PatternNode flowRef) {
                // The "name" property is resolved as a Mule path among open editors; if the
                // property or its target is missing, nothing is followed.
                IReadOnlyProperty flowOrSubFlow = (IReadOnlyProperty) flowRef.getProperties().getProperty("name");

                if (flowOrSubFlow != null) {
                    String flowOrSubFlowName = flowOrSubFlow.getValue();
                    MessageFlowEntity flowOrSubFlowEntity = MessageFlowUtils.findEntityForMulePathInOpenEditors(flowOrSubFlowName,
                            muleProject.getName());
                    if (flowOrSubFlowEntity != null) {
                        flowOrSubFlowEntity.accept(this);
                    }

                }
            }

            @Override
            public void visitNestedContainer(NestedContainer nestedContainer) {
                nestedContainer.getCompartmentLaneEntries().forEach(e -> e.accept(this));
            }

            @Override
            public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
                muleConfiguration.getFlows().forEach(f -> f.accept(this));
            }

            @Override
            public void visitGlobalUnknown(GlobalUnknown globalUnknown) {

            }


            @Override
            public void visitGlobalElement(GlobalElement globalElement) {
                collectErrorMapping(globalElement);
            }

            @Override
            public void visitEndpointNode(EndpointNode endpointNode) {
                collectErrorMapping(endpointNode);
            }

            @Override
            public void visitContainer(Container container) {
                if (shouldInspectContainer(container)) {
                    container.getLanes().forEach(l -> l.accept(this));
                }
                collectErrorMapping(container);
            }

            private boolean shouldInspectContainer(Container container) {
                // A nested try scope other than the starting entity is not descended into, but
                // collectErrorMapping still records that scope's own mappings and definition
                // types.
                if (ModelUtils.isTryScope(container) && container != parentNode) {
                    return false;
                }
                return true;
            }

            @Override
            public void visitCompartmentLane(CompartmentLane lane) {
                lane.getCompartmentLaneEntries().forEach(e -> e.accept(this));
            }

            @Override
            public void visitRoute(Route route) {
                // A route is walked exactly like a compartment lane.
                visitCompartmentLane(route);
            }

            @Override
            public void visitCompartment(Compartment compartment) {
                compartment.getLanes().forEach(l -> l.accept(this));
                collectErrorMapping(compartment);
            }

            // Adds the targetType of each property collection whose name contains "error-mapping",
            // then every error type declared by the node's definition when it has one.
            private void collectErrorMapping(IMessageFlowNode node) {
                List<IReadOnlyPropertyCollection> propertyCollections = node.getProperties().getPropertyCollections();
                propertyCollections.forEach(p -> {
                    String collectionName = p.getName();
                    if (collectionName.contains("error-mapping")) {
                        IReadOnlyProperty targetType = (IReadOnlyProperty) p.getProperty("targetType");
                        if (targetType != null) {
                            errorTypes.add(CustomErrorModelFactory.createErrorFrom(targetType.getValue()));
                        }
                    }
                });

                NodeDefinition definition = node.getDefinition();
                if (definition != null) {
                    definition.getErrorTypes().forEach(e -> errorTypes.add(CustomErrorModelFactory.createErrorFrom(e)));
                }
            }
        });
    }

    private MessageFlowEntity findParentNode(IMessageFlowNode node) {
        // The entity returned sits two levels above the node's path: for a path with segments a,
        // b, c, d, the parent is a, b, c and the entity looked up is a, b.
        MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(node);
        MulePath parentPath = entityRef.getMulePath().getParent();
        if (parentPath.hasParent()) {
            MulePath grandParent = parentPath.getParent();
            return MessageFlowUtils.findEntityForMulePathInOpenEditors(grandParent.toPath(), entityRef.getMuleProject().getName());
        }
        return null;
    }

    private void addCustomErrors(Set<org.mule.tooling.core.module.contribution.ErrorModel> errorTypes, String text) {
        // Splits only on comma plus space: "APP:A, APP:B" gives two entries, while "APP:A,APP:B"
        // stays one entry. Blank text yields no entries.
        List<String> checkedText = StringUtils.isNotBlank(text) ? Lists.newArrayList(text.split(", ")) : Lists.newArrayList();

        // Entries that ErrorTypesTree.sameError matches to an error already in the set are
        // skipped; the rest become new models.
        List<org.mule.tooling.core.module.contribution.ErrorModel> collect = checkedText.stream()
                .filter(e -> errorTypes.stream().noneMatch(errorModel -> ErrorTypesTree.sameError(errorModel, e)))
                .map(CustomErrorModelFactory::createErrorFrom)
                .collect(Collectors.toList());

        errorTypes.addAll(collect);
    }
}
