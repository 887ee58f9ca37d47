/*
 * Builds a deep copy of a message-flow entity tree by visiting each entity and creating a fresh
 * counterpart through MessageFlowFactory. Each visit method clones its children by calling
 * accept(this) on them and then taking each result with retrieveClonedEntity. It leaves its own
 * copy in the single clonedEntity slot for its caller. The stacks carry context down the
 * recursion: the container that makes names unique, the splitter and compartment being filled, and
 * the parent and earlier sibling elements of nested containers. A caller accepts the visitor on an
 * entity and then calls retrieveClonedEntity. Global elements, comments, global unknowns and
 * configurations produce no copy.
 */
package org.mule.tooling.messageflow.util;

import java.util.Stack;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.IQNameMeta;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.MuleUIPlugin;

public class CloneEntityVisitor implements MessageFlowEntityVisitor {

    /**
     * Property names starting with this prefix are dropped by clone(...), so copies never carry
     * them; for example "doc:name" is skipped while "path" is kept.
     */
    private static final String DOC_NAMESPACE = "doc:";

    private IMuleProject muleProject;
    /**
     * Holds only the result of the most recent visit; every visit that nests another one must take
     * the child result before the next child overwrites it.
     */
    private MessageFlowEntity clonedEntity;
    private MuleConfiguration muleConfiguration;
    /**
     * The top entry is the container whose getAvailableName is asked for unique names. The model
     * given to the constructor stays at the bottom, and lanes, routes and nested containers push
     * their own decorators while their entries are cloned.
     */
    private Stack<ContainerOfMovableEntities> models = new Stack<ContainerOfMovableEntities>();
    /**
     * Pushed by visitSplitterNode so that lane and route visits can hand the new splitter to the
     * factory through the context's entity stack.
     */
    private Stack<SplitterNode> splitters = new Stack<SplitterNode>();
    /**
     * Holds the new splitter's own compartment, which visitCompartment fills instead of creating a
     * compartment.
     */
    private Stack<Compartment> compartments = new Stack<Compartment>();
    /**
     * Holds the element of the new container, under which graphical nested containers are created.
     */
    private Stack<IElementWrapper> graphicalContainerParents = new Stack<IElementWrapper>();
    /**
     * Elements of nested containers already cloned; the top one is handed to
     * configureNestedContainerElement for the next nested container, or null when the stack is
     * empty.
     */
    private Stack<IElementWrapper> previousNestedContainerElements = new Stack<IElementWrapper>();
    /**
     * Read once at construction, so changing the preference has no effect on a visitor that
     * already exists.
     */
    private final boolean generateSuffixToProcessors;

    public CloneEntityVisitor(ContainerOfMovableEntities model,
            MuleConfiguration muleConfiguration,
            IMuleProject muleProject) {
        this.muleConfiguration = muleConfiguration;
        this.muleProject = muleProject;
        this.models.push(model);
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        this.generateSuffixToProcessors = preferenceStore.getBoolean("add_suffix_to_cloned_entities");
    }

    /**
     * Produces no copy and leaves clonedEntity as it was; the same holds for configurations,
     * global elements and comments below.
     */
    @Override
    public void visitGlobalUnknown(GlobalUnknown globalUnknown) {

    }

    @Override
    public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {

    }

    /**
     * Creates the endpoint from the same definition and direction, then carries over template, URI
     * and exchange pattern before the attributes every node shares.
     */
    @Override
    public void visitEndpointNode(EndpointNode endpointNode) {
        IFlowTransformerContext context = createContext();

        EndpointNode newEndpoint = MessageFlowFactory.createEndpointNode(context, (EndpointDefinition) endpointNode.getDefinition(),
                endpointNode.getDirection());
        newEndpoint.setEndpointTemplate(endpointNode.getEndpointTemplate());
        newEndpoint.setEndpointUri(endpointNode.getEndpointUri());
        newEndpoint.setMessageExchangePattern(endpointNode.getMessageExchangePattern());
        copyCommonAttributesFrom(endpointNode, newEndpoint);

        setClonedEntity(newEndpoint);

    }

    @Override
    public void visitGlobalElement(GlobalElement globalElement) {

    }

    @Override
    public void visitPatternNode(PatternNode patternNode) {
        IFlowTransformerContext context = createContext();
        // A pattern needs only its definition plus the shared attributes; it has no children to
        // visit.
        PatternNode newPattern = MessageFlowFactory.createPatternNode(context, patternNode.getDefinition());
        copyCommonAttributesFrom(patternNode, newPattern);

        setClonedEntity(newPattern);

    }

    /**
     * Resolves a node definition by its type string through the core plugin's module manager.
     */
    protected NodeDefinition getDefinition(String type) {
        return MuleCorePlugin.getModuleManager().getDefinition(type);
    }

    @Override
    public void visitSplitterNode(SplitterNode splitterNode) {
        IFlowTransformerContext context = createContext();

        SplitterNode newSplitterNode = MessageFlowFactory.createSplitterNode(context, splitterNode.getDefinition());

        PatternNode pattern = splitterNode.getPattern();
        // The pattern is cloned and taken out of the slot before the compartment is visited,
        // because both results pass through the same clonedEntity field.
        pattern.accept(this);
        newSplitterNode.setIndex(splitterNode.getIndex());
        newSplitterNode.setPattern((PatternNode) retrieveClonedEntity());
        copyCommonAttributesFrom(splitterNode, newSplitterNode);

        Compartment compartment = splitterNode.getCompartment();
        // Pushing the new splitter and its compartment lets the nested lane and compartment visits
        // attach to this copy; popping afterwards restores any outer splitter.
        splitters.push(newSplitterNode);
        compartments.push(newSplitterNode.getCompartment());
        compartment.accept(this);
        splitters.pop();
        compartments.pop();

        // visitCompartment hands back the compartment on top of the stack, so this sets the
        // splitter's own compartment again, now filled with the cloned lanes.
        newSplitterNode.setCompartment((Compartment) retrieveClonedEntity());

        setClonedEntity(newSplitterNode);
    }

    @Override
    public void visitUnknownNode(UnknownNode unknownNode) {
        // The wrapped element is copied as a whole and the node gets a new UUID;
        // copyCommonAttributesFrom is not used, so only description and content are copied on top.
        UnknownNode newElement = MessageFlowFactory.createUnknownNode(unknownNode.getElement().createCopy());

        newElement.setEntityId(UUID.randomUUID().toString());
        newElement.setDescription(unknownNode.getDescription());
        newElement.setContent(unknownNode.getContent());
        setClonedEntity(newElement);
    }

    @Override
    public void visitCommentNode(CommentContainer commentNode) {

    }

    /**
     * Returns the last result and clears the slot, so a second call without a visit in between
     * returns null.
     */
    public MessageFlowEntity retrieveClonedEntity() {
        MessageFlowEntity result = clonedEntity;
        this.clonedEntity = null;
        return result;
    }

    public void setClonedEntity(MessageFlowEntity clonedEntity) {
        this.clonedEntity = clonedEntity;
    }

    /**
     * Creates no compartment of its own: it decorates the one visitSplitterNode pushed, so it must
     * run inside that visit, since Stack.peek throws EmptyStackException on an empty stack.
     */
    @Override
    public void visitCompartment(Compartment compartment) {
        CompartmentDecorator compartmentDecorator = new CompartmentDecorator(compartments.peek(), true);

        for (CompartmentLane compartmentLaneToClone : compartment.getLanes()) {
            compartmentLaneToClone.accept(this);
            CompartmentLane compartmentLane = (CompartmentLane) retrieveClonedEntity();
            compartmentDecorator.addLane(compartmentLane);
        }

        setClonedEntity(compartments.peek());

    }

    @Override
    public void visitCompartmentLane(CompartmentLane compartmentLane) {
        IFlowTransformerContext context = createContext();
        // The current splitter goes on the context's entity stack so the factory creates the lane
        // for the new splitter.
        context.getEntityStack().push(splitters.peek());
        CompartmentLane newCompartmentLane = MessageFlowFactory.createCompartmentLane(context);
        newCompartmentLane.setIndex(compartmentLane.getIndex());
        newCompartmentLane.setHadOnlyOneElement(compartmentLane.getHadOnlyOneElement());
        // Unlike other copies, the lane keeps the original entity id instead of getting a fresh
        // UUID.
        newCompartmentLane.setEntityId(compartmentLane.getEntityId());

        CompartmentLaneDecorator<?> compartmentLaneDecorator = (CompartmentLaneDecorator<?>) MessageFlowFactory
                .getWrappedEntity(newCompartmentLane);
        // While the entries are cloned, the lane decorator is the naming model, so names the
        // entries ask for are made unique within this new lane.
        models.push(compartmentLaneDecorator);
        for (IMessageFlowEntity entry : compartmentLane.getCompartmentLaneEntries()) {
            entry.accept(this);
            MessageFlowEntity createdElement = (MessageFlowEntity) retrieveClonedEntity();
            compartmentLaneDecorator.addEntity(createdElement);
        }
        models.pop();
        setClonedEntity(newCompartmentLane);
    }

    /**
     * Copies type, definition and description, gives the copy a new UUID, and deep-copies the
     * properties against the new node, whose element hosts any nested elements created.
     */
    private void copyCommonAttributesFrom(IMessageFlowNode element, MessageFlowNode newElement) {
        newElement.setType(element.getType());
        newElement.setDefinition(element.getDefinition());
        newElement.setEntityId(UUID.randomUUID().toString());
        newElement.setDescription(element.getDescription());
        newElement.setProperties(clone(newElement, element.getProperties()));

        String name = element.getName();
        // Because && binds tighter than ||, the name is made unique when a configuration is
        // present and the element is a flow or subflow, or whenever the suffix preference is on.
        // Otherwise the original name is kept unchanged.
        if (muleConfiguration != null && ModelUtils.isFlowOrSubflow(element) || this.generateSuffixToProcessors) {
            ContainerOfMovableEntities model = models.peek();
            name = model.getAvailableName(name);
        }

        newElement.setName(name);
    }

    /**
     * Builds a new container from the same definition and shared attributes, then rebuilds its
     * lanes from clones of the original lanes. The cast below expects each lane to come back as a
     * NestedContainer.
     */
    @Override
    public void visitContainer(Container topLevelContainer) {
        ContainerDefinition definition = (ContainerDefinition) topLevelContainer.getDefinition();
        IFlowTransformerContext context = createContext();
        Container newContainer = MessageFlowFactory.createContainer(context, muleConfiguration, definition);
        copyCommonAttributesFrom(topLevelContainer, newContainer);

        newContainer.getLanes().clear(); // The lanes are rebuilt from the cloned nested containers below.

        for (CompartmentLane compartmentLaneToClone : topLevelContainer.getLanes()) {
            // The new container's element is pushed as the parent under which graphical nested
            // containers are created.
            graphicalContainerParents.push(newContainer.getElement());
            compartmentLaneToClone.accept(this);
            NestedContainer nestedContainer = (NestedContainer) retrieveClonedEntity();

            NestedContainerDefinition nestedContainerDefinition = (NestedContainerDefinition) MuleCorePlugin.getModuleManager()
                    .getDefinition(nestedContainer.getType());

            if (!(nestedContainerDefinition instanceof GraphicalContainerDefinition)) {
                // Graphical containers are created under their parent element; other ones are added here.
                newContainer.getElement().add(nestedContainer.getElement());
            }

            newContainer.addNestedContainer(nestedContainer);
            // This element becomes the one handed to configureNestedContainerElement when the next
            // lane is cloned.
            previousNestedContainerElements.push(nestedContainer.getElement());
        }

        graphicalContainerParents.pop();
        previousNestedContainerElements.pop();

        setClonedEntity(newContainer);
    }

    /**
     * The definition found for the lane's type decides how the copy is made. A graphical container
     * is created under the current parent element, and any other kind is created deferred. Either
     * kind is then configured against the previously cloned nested container element.
     */
    @Override
    public void visitNestedContainer(NestedContainer nestedContainerCompartmentLane) {
        NestedContainerDefinition definition = (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(
                nestedContainerCompartmentLane.getType());
        IFlowTransformerContext context = createContext();
        NestedContainer nestedContainer = null;
        if (definition instanceof GraphicalContainerDefinition) {

            nestedContainer = MessageFlowFactory.createGraphicalContainer(context, graphicalContainerParents.peek(), definition);
            MessageFlowFactory.configureNestedContainerElement(nestedContainer.getElement(), !previousNestedContainerElements.isEmpty() ? previousNestedContainerElements.peek() : null,
                    definition);
        } else {
            nestedContainer = MessageFlowFactory.createDeferredNestedContainer(
                    context,
                    definition);

            MessageFlowFactory.configureNestedContainerElement(nestedContainer.getElement(), !previousNestedContainerElements.isEmpty() ? previousNestedContainerElements.peek() : null,
                    definition);
        }
        nestedContainer.setIndex(nestedContainerCompartmentLane.getIndex());
        // The name is copied as is, without asking the model for an available name, while the
        // index is kept and the id is new.
        nestedContainer.setName(nestedContainerCompartmentLane.getName());
        nestedContainer.setProperties(new PropertyCollectionMap(nestedContainerCompartmentLane.getProperties())
                .asPropertyCollection());
        nestedContainer.setEntityId(UUID.randomUUID().toString());

        NestedContainerDecorator nestedContainerDecorator = (NestedContainerDecorator) MessageFlowFactory
                .getWrappedEntity(nestedContainer);
        // The nested container decorator becomes the naming model while its entries are cloned and
        // added to it.
        models.push(nestedContainerDecorator);
        for (IMessageFlowEntity entry : nestedContainerCompartmentLane.getCompartmentLaneEntries()) {
            entry.accept(this);
            IMessageFlowEntity createdElement = (IMessageFlowEntity) retrieveClonedEntity();
            nestedContainerDecorator.addEntity(createdElement);
        }
        models.pop();
        setClonedEntity(nestedContainer);
    }

    /**
     * Mirrors visitCompartmentLane but creates the route from its definition, copies its
     * properties and gives it a new UUID.
     */
    @Override
    public void visitRoute(Route route) {
        IFlowTransformerContext context = createContext();
        context.getEntityStack().push(splitters.peek());
        Route newRoute = MessageFlowFactory.createRoute(context, route.getDefinition());

        newRoute.setIndex(route.getIndex());
        newRoute.setHadOnlyOneElement(route.getHadOnlyOneElement());
        newRoute.setProperties(new PropertyCollectionMap(route.getProperties()).asPropertyCollection());
        newRoute.setEntityId(UUID.randomUUID().toString());
        CompartmentLaneDecorator<?> compartmentLaneDecorator = (CompartmentLaneDecorator<?>) MessageFlowFactory
                .getWrappedEntity(newRoute);
        models.push(compartmentLaneDecorator);
        for (IMessageFlowEntity entry : route.getCompartmentLaneEntries()) {
            entry.accept(this);
            IMessageFlowEntity createdElement = (IMessageFlowEntity) retrieveClonedEntity();
            compartmentLaneDecorator.addEntity(createdElement);
        }
        models.pop();
        setClonedEntity(newRoute);
    }

    /**
     * Each created entity gets a fresh context built from the project and configuration; lane and
     * route visits add the splitter to it.
     */
    private IFlowTransformerContext createContext() {
        return NewFlowTransformerContext.create(this.muleProject, this.muleConfiguration);

    }

    /**
     * Deep-copies a property collection recursively: null gives null, and name and erased flag are
     * copied. Plain properties are copied except those named with the doc prefix. Each nested
     * collection is cloned the same way, and gets a new element when a nested definition exists
     * for the id taken from its name.
     */
    private PropertyCollection clone(MessageFlowNode node, IReadOnlyPropertyCollection properties) {
        if (properties == null) {
            return null;
        } else {
            PropertyCollection clonedCollection = new PropertyCollection();
            clonedCollection.setName(properties.getName());
            clonedCollection.setErased(properties.isErased());

            properties.getProperties()
                    .stream()
                    .filter(property -> !property.getName().startsWith(DOC_NAMESPACE))
                    .forEach(property -> {
                        Property newProperty = new Property();
                        newProperty.setName(property.getName());
                        newProperty.setValue(property.getValue());
                        clonedCollection.getProperties().add(newProperty);
                    });

            if (properties.getPropertyCollections() != null) {
                for (IReadOnlyPropertyCollection propertyCollectionToClone : properties.getPropertyCollections()) {

                    PropertyCollection clonedPropertyCollection = clone(node, propertyCollectionToClone);
                    String nodeDefinitionId = PropertiesUtils.getNodeDefinitionId(clonedPropertyCollection.getName());
                    NodeDefinition nestedDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(nodeDefinitionId);
                    if (nestedDefinition != null) {
                        // node is the new copy, so the element is created in the document of the
                        // copy's element.
                        IElementWrapper element = createElement(node, nestedDefinition);
                        clonedPropertyCollection.setElement(element);
                    }
                    clonedCollection.getPropertyCollections().add(clonedPropertyCollection);
                }
                return clonedCollection;
            } else {
                return clonedCollection;
            }
        }
    }

    /**
     * Asks the nested definition's IQNameMeta service for the qualified name to use for this node
     * and creates an element with it in the node's document.
     */
    private IElementWrapper createElement(IMessageFlowNode node, NodeDefinition nestedDefinition) {
        IQNameMeta service = nestedDefinition.getService(IQNameMeta.class);
        QName qName = service.getQName((MessageFlowEntity) node);
        return node.getElement().getDocument().createElement(qName);
    }

}
