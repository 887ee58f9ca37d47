/*
 * Assigns a MulePath to each entity of a message-flow configuration by walking a tree form of it,
 * and stores each entity and its path in one shared bidirectional map. getAllMulePaths fills the
 * map on first use; load starts at the root's children with no parent path, and buildPath hands
 * each node to a fresh visitor. The visitor records the node's path and recurses into the children
 * through addChildren, passing the path they sit under. A PositionCalculator gives each
 * processor's index under that path, either the plain node position or that position plus an
 * offset. When a project is given, container handling runs through
 * StudioDesignContextRunner.runSilentWithMuleProject with that project.
 */
package org.mule.tooling.messageflow.util;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.utils.SilentRunner;

/**
 * This class loads the paths for each component of the message flow
 */
public class MulePathBuilder {
    /**
     * Stateless and shared, since it only returns the node's own position; used wherever numbering
     * restarts under a new path.
     */
    private static final NullPositionCalculator NULL_CALCULATOR = new NullPositionCalculator();
    private final IMuleProject muleProject;
    private final TreeMuleConfiguration muleConfiguration;
    /**
     * Every write uses forcePut, which drops any existing entry holding the same entity or the
     * same path, where a plain BiMap put would throw if the path were already bound to another
     * entity.
     */
    private final HashBiMap<MessageFlowEntity, MulePath> pathsMap = HashBiMap.create();

    public MulePathBuilder(MuleConfiguration muleConfiguration) {
        // Without a project, container and nested-container paths are computed directly instead of
        // inside the design-context runner.
        this(muleConfiguration, null);
    }

    public MulePathBuilder(MuleConfiguration muleConfiguration, IMuleProject muleProject) {
        // The tree is generated once here, so load walks this snapshot and not later changes to
        // the passed configuration.
        this.muleConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(muleConfiguration);
        this.muleProject = muleProject;
    }

    /**
     * Emptiness is the only load guard, so a configuration that yields no paths is walked again on
     * each call; the returned map is the internal instance itself.
     */
    public HashBiMap<MessageFlowEntity, MulePath> getAllMulePaths() {
        if (getPathsMap().isEmpty()) {
            load();
        }
        return getPathsMap();
    }

    protected void load() {
        IMessageProcessorNode<MuleConfiguration> root = this.muleConfiguration.getRoot();
        List<IMessageProcessorNode<?>> children = root.getChildren();
        for (IMessageProcessorNode<?> processorNode : children) {
            // Top-level nodes get a null parent path: a global element builds its own root path
            // from its name, while a processor reached with null gets an unstored empty path.
            buildPath(processorNode, null, NULL_CALCULATOR);
        }
    }

    protected void buildPath(IMessageProcessorNode<?> elementNode, MulePath parentPath, PositionCalculator calculator) {
        // The entity's accept chooses the visit method matching its type; the new visitor carries
        // this node, the path above it and the calculator for its index.
        elementNode.getValue().accept(new MulePathBuilderVisitor(elementNode, parentPath, calculator));
    }

    private HashBiMap<MessageFlowEntity, MulePath> getPathsMap() {
        return pathsMap;
    }

    private interface PositionCalculator {
        int calculateFrom(IMessageProcessorNode<?> parentNode);
    }

    private static class NullPositionCalculator implements PositionCalculator {
        @Override
        public int calculateFrom(IMessageProcessorNode<?> parentNode) {
            return parentNode.getPosition();
        }
    }

    /**
     * Example: an offset of 5 and a node position of 0 give index 5.
     */
    private static class OffsetPositionCalculator implements PositionCalculator {
        private int offset = 0;

        public OffsetPositionCalculator(int offset) {
            this.offset = offset;
        }

        @Override
        public int calculateFrom(IMessageProcessorNode<?> parentNode) {
            return offset + parentNode.getPosition();
        }
    }

    /**
     * Holds the context of exactly one node, so each recursive step through buildPath creates its
     * own instance.
     */
    private class MulePathBuilderVisitor extends MessageFlowEntityVisitorAdapter {
        private final IMessageProcessorNode<?> elementNode;
        private final MulePath parentPath;
        private final PositionCalculator calculator;

        private MulePathBuilderVisitor(IMessageProcessorNode<?> elementNode, MulePath parentPath, PositionCalculator calculator) {

            this.elementNode = elementNode;
            this.parentPath = parentPath;
            this.calculator = calculator;
        }

        @Override
        public void visitContainer(Container container) {
            // The lambda captures the same node and parent path, so both branches compute the same
            // container path.
            if (muleProject == null) {
                createContainerPath(this.elementNode, this.parentPath, container);
            } else {
                StudioDesignContextRunner.runSilentWithMuleProject(
                        (SilentRunner.VoidCallable) () -> createContainerPath(this.elementNode, this.parentPath, container), muleProject);
            }

        }

        private void createContainerPath(IMessageProcessorNode<?> elementNode, MulePath parentPath, Container container) {
            MulePath containerPath = null;
            // An exception strategy whose parent is of the lane type compared here reuses the
            // parent path and adds no segment of its own.
            if (CoreUtils.isExceptionStrategy(container) && "http://www.garletia.org/schema/mule/core/exceptionStrategyLane".equals(MessageFlowUtils.getType(elementNode.getParent().getValue()))) {
                containerPath = parentPath;
            }
            // With no definition the path stays null, null is stored for the container, and its
            // children are built with a null parent path.
            if (containerPath == null) {
                ContainerDefinition definition = (ContainerDefinition) container.getDefinition();
                if (definition != null) {
                    // Fills the definition's path expression with the container's name, its
                    // position as text and its type, resolved against the parent path.
                    containerPath = new ExpressionPathParser(definition.getPathExpression())
                            .forName(container.getName())
                            .onIndex(getPosition(elementNode))
                            .ofType(container.getType())
                            .parseUsing(parentPath);
                }
            }
            getPathsMap().forcePut(container, containerPath);
            // Children restart numbering from their plain positions under the container's path.
            addChildren(elementNode, containerPath, NULL_CALCULATOR);
        }

        @Override
        public void visitEndpointNode(EndpointNode endpointNode) {
            createMulePath(this.elementNode, this.parentPath);
        }

        @Override
        public void visitUnknownNode(UnknownNode unknownNode) {
            createMulePath(this.elementNode, this.parentPath);
        }

        /**
         * Comment containers get no path, and their children are not visited.
         */
        @Override
        public void visitCommentNode(CommentContainer commentNode) {

        }

        @Override
        public void visitGlobalElement(GlobalElement globalElement) {
            // An exception-strategy global element maps to a path from its name, and its children
            // go under an "errorHandler" child of it, with fresh numbering.
            if (CoreUtils.isExceptionStrategy(globalElement)) {
                MulePath mulePath = new MulePath(CoreUtils.getNameProperty(globalElement));
                getPathsMap().forcePut(globalElement, mulePath);
                addChildren(elementNode, mulePath.createChild("errorHandler"), NULL_CALCULATOR);
            } else {
                MulePath mulePath = new MulePath(CoreUtils.getNameProperty(globalElement));
                getPathsMap().forcePut(globalElement, mulePath);
                // Other global elements put their children directly under their name path, keeping
                // this visitor's calculator.
                addChildren(elementNode, mulePath, this.calculator);
            }
        }

        @Override
        public void visitNestedContainer(NestedContainer nestedContainer) {
            if (muleProject == null) {
                createNestedContainerDefinition(this.elementNode, this.parentPath, nestedContainer);
            } else {
                StudioDesignContextRunner.runSilentWithMuleProject(
                        (SilentRunner.VoidCallable) () -> createNestedContainerDefinition(this.elementNode, this.parentPath, nestedContainer),
                        muleProject);
            }
        }

        private void createNestedContainerDefinition(IMessageProcessorNode<?> elementNode, MulePath parentPath,
                                                     NestedContainer nestedContainer) {
            NestedContainerDefinition definition = (NestedContainerDefinition) nestedContainer.getDefinition();
            // Unlike createContainerPath, the definition is cast and used without a null check.
            if (definition.contributesToPath()) {
                // Location is the node's index among XML siblings that are also in the visual
                // tree, passed to the expression alongside the plain position.
                int location = getLocationFor(elementNode);
                MulePath nestedContainerPath = new ExpressionPathParser(definition.getPathExpression())
                        .forName(nestedContainer.getName())
                        .onIndex(getPosition(elementNode))
                        .ofType(nestedContainer.getType())
                        .atLocation(location)
                        .parseUsing(parentPath);
                getPathsMap().forcePut(nestedContainer, nestedContainerPath);
                addChildren(elementNode, nestedContainerPath, NULL_CALCULATOR);
            } else {
                // A nested container that adds no segment lets its children join the parent path,
                // offset by the children of earlier siblings: with earlier siblings holding 2 and
                // 3 children, its first child gets index 5.
                addChildren(elementNode, parentPath, new OffsetPositionCalculator(getOffset(elementNode)));
            }
        }

        /**
         * Keeps XML order by walking the parent's XML child elements and keeping only those whose
         * element also belongs to a sibling node, then returns this node's index among them.
         */
        private int getLocationFor(IMessageProcessorNode<?> messageProcessorNode) {
            List<IElementWrapper> sortedChildrenWithDefinitions = new ArrayList<>();
            IMessageProcessorNode<? extends MessageFlowEntity> processorParentNode = messageProcessorNode.getParent();

            List<IMessageProcessorNode<?>> siblingProcessorNodes = processorParentNode.getChildren();

            IElementWrapper parentElement = processorParentNode.getValue().getElement();
            IElementWrapper element = messageProcessorNode.getValue().getElement();
            // With no XML child elements the list stays empty and the result is -1.
            if (parentElement.getChildElements() != null) {
                parentElement.getChildElements().forEach(child -> {
                    boolean isInVisualModelAndXml = siblingProcessorNodes.stream().map(IMessageProcessorNode::getValue)
                            .map(MessageFlowEntity::getElement).anyMatch(el -> el.equals(child));
                    if (isInVisualModelAndXml) {
                        sortedChildrenWithDefinitions.add(child);
                    }
                });
            }

            // indexOf compares with equals and yields -1 when this node's element was not kept.
            int position = sortedChildrenWithDefinitions.indexOf(element);

            return position;
        }

        /**
         * Despite its name, createChild is the path that each child is built under.
         */
        protected void addChildren(IMessageProcessorNode<?> root, MulePath createChild,
                                   PositionCalculator calculator) {
            List<IMessageProcessorNode<?>> children = root.getChildren();
            for (IMessageProcessorNode<?> processorNode : children) {
                buildPath(processorNode, createChild, calculator);
            }
        }

        @Override
        public void visitCompartment(Compartment compartment) {
            addChildren(this.elementNode, this.parentPath, NULL_CALCULATOR);
        }

        @Override
        public void visitCompartmentLane(CompartmentLane lane) {
            addChildren(this.elementNode, this.parentPath, NULL_CALCULATOR);
        }

        /**
         * A null parent returns an empty path without storing it; callers needing it stored, such
         * as visitSplitterNode, store it themselves.
         */
        protected MulePath createMulePath(IMessageProcessorNode<?> parentNode, MulePath parent) {
            if (parent == null) {
                return new MulePath("");
            }
            int position = calculator.calculateFrom(parentNode);
            IMessageProcessorNode<?> firstChild = parentNode.getParent().getFirstChild();
            MessageFlowEntity firstElement = firstChild.getValue();
            // When the first child of this node's parent is a message source, the node shares the
            // parent's path instead of getting an indexed child.
            if (ModelUtils.isMessageSource(firstElement)) {
                getPathsMap().forcePut(parentNode.getValue(), parent);
                return parent;
            }

            // Example: parent path P, an offset calculator of 2 and node position 1 give P's child
            // 3.
            MulePath createChild = parent.createChild(position);
            getPathsMap().forcePut(parentNode.getValue(), createChild);
            return createChild;
        }

        /**
         * This method is for the generation of the branches that
         * have an extra path of route
         */
        protected MulePath createMulePath(IMessageProcessorNode<?> parentNode, MulePath parent, String lanePath,
                                          String processesMarker) {
            // Same null and message-source rules as the two-argument form.
            if (parent == null) {
                return new MulePath("");
            }
            int position = calculator.calculateFrom(parentNode);
            IMessageProcessorNode<?> firstChild = parentNode.getParent().getFirstChild();
            MessageFlowEntity firstElement = firstChild.getValue();
            if (ModelUtils.isMessageSource(firstElement)) {
                getPathsMap().forcePut(parentNode.getValue(), parent);
                return parent;
            }
            // Builds three levels, lanePath, then the index, then processesMarker: the index level
            // is stored for the node, and the deeper level is returned so the branch's processors
            // sit under it.
            MulePath createChild = parent.createChild(lanePath);
            MulePath laneChild = createChild.createChild(position);
            MulePath laneWithProcessorsChild = laneChild.createChild(processesMarker);
            getPathsMap().forcePut(parentNode.getValue(), laneChild);
            return laneWithProcessorsChild;
        }

        @Override
        public void visitPatternNode(PatternNode patternNode) {
            createMulePath(this.elementNode, this.parentPath);
        }

        @Override
        public void visitSplitterNode(SplitterNode splitterNode) {
            // The splitter is stored again here because createMulePath returns an empty path
            // without storing it when the parent path is null.
            MulePath splitterPath = createMulePath(this.elementNode, this.parentPath);
            getPathsMap().forcePut(splitterNode, splitterPath);
            if (ModelUtils.isAll(splitterNode)) {
                // Branches are the children of the splitter node's first child, not of the
                // splitter node itself.
                List<IMessageProcessorNode<?>> children = this.elementNode.getFirstChild().getChildren();
                for (IMessageProcessorNode<?> branchNode : children) {

                    // With two or more processors, the branch maps to route, index, and its
                    // processors go under processors below that.
                    if (branchNode.getChildren().size() >= 2) {
                        addChildren(branchNode,
                                createMulePath(branchNode, splitterPath, "route", "processors"), NULL_CALCULATOR);
                    } else if (!branchNode.getChildren().isEmpty()) {
                        MulePath branchPath = splitterPath.createChild(branchNode.getPosition());
                        IMessageProcessorNode<?> elementNode = branchNode.getChildren().get(0);
                        getPathsMap().forcePut(elementNode.getValue(), branchPath);
                        addChildren(elementNode,
                                createMulePath(branchNode, splitterPath, "route", "processors"), NULL_CALCULATOR);
                    }

                }
            } else {
                // Only branches whose element is still among the XML children get a path
                List<IMessageProcessorNode<?>> children = this.elementNode.getFirstChild().getChildren();
                // Branch membership is checked against the splitter element's own XML children,
                // not the visual tree.
                INodeListWrapper<IElementWrapper> xmlChildElements = this.elementNode.getValue().getElement().getChildElements();
                for (IMessageProcessorNode<?> branchNode : children) {
                    IElementWrapper branchXmlElement = branchNode.getValue().getElement();
                    // indexOf gives -1 for a branch whose element is absent, so that branch and
                    // all its processors are left out of the map.
                    boolean isInXml = xmlChildElements.indexOf(branchXmlElement) >= 0;
                    if (isInXml) {
                        addChildren(branchNode,
                                createMulePath(branchNode, splitterPath, "route", "processors"), NULL_CALCULATOR);
                    }
                }
            }
        }

        /**
         * Sums the child counts of siblings before this node; if the node is not found among its
         * parent's children, every sibling's count is summed.
         */
        private int getOffset(IMessageProcessorNode<?> elementNode) {
            int offset = 0;
            for (IMessageProcessorNode<?> el : elementNode.getParent().getChildren()) {
                if (el.equals(elementNode)) {
                    break;
                }
                offset += el.getChildren().size();
            }
            return offset;
        }

        private String getPosition(IMessageProcessorNode<?> elementNode) {
            // A null node is treated as position 0.
            return elementNode == null ? "0" : String.valueOf(elementNode.getPosition());
        }
    }
}
