/*
 * Builds a MuleConfiguration model from a Mule XML document in two passes over the root element's
 * children. transform first runs GlobalsProcessor, which turns each root child that is not a flow,
 * sub-flow, container-defined element or comment into either a GlobalElement, when a
 * GlobalDefinition supported by the runtime version matches its QName, or a GlobalUnknown holding
 * its raw XML; it unwraps elements whose name matches a definition's wrap-in name. It then passes
 * every root child to FlowProcessor and GlobalFunctionsProcessor: containers become flow entries,
 * top-level comments become standalone comment containers, and a global-functions element's
 * trimmed text is stored inline. Container children go through getPopulatedNode, which visits the
 * element's NodeDefinition to build endpoint, container, pattern or splitter nodes, and recurses
 * through nested containers and splitter routes via processCompartmentLaneEntry.
 */
package org.mule.tooling.core.builder.messageflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.container.ContainerBehavior;
import org.mule.tooling.core.builder.container.ContainerBehaviorManager;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.w3c.impl.CommentWrapperW3C;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.ISplitterModelGenerator;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.module.QNameMap;
import org.mule.tooling.core.sax.ElementUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class MuleToFlowTransformer implements IMuleToFlowTransformer {

  /**
   * Converts root-level global elements into global entries of the configuration, using a
   * QName-to-definition map that transform builds for one runtime version.
   */
  private static final class GlobalsProcessor {

    // Ignore globals on 'Globals' tab, since
    // these are really the contents of the
    // Mule file.
    private static final List<String> IGNORED_GLOBALS = Arrays.asList(new String[] { "flow", "sub-flow" });

    /**
     * Lookup for getDefinitionForGlobalElement; the runtime version check is done there, on each
     * lookup, not by this map.
     */
    private QNameMap<GlobalDefinition> globalQnameToDef;

    public GlobalsProcessor(QNameMap<GlobalDefinition> globalQnameToDef) {
      this.globalQnameToDef = globalQnameToDef;
    }

    /**
     * Each root child ends up as exactly one of these: skipped, a known global, an unwrapped
     * wrapper, or an unknown global. Entries are appended in document order, and a wrapper's
     * children take the wrapper's place in that order.
     */
    public void process(IDocumentWrapper document, MuleConfiguration muleConfiguration, String runtimeVersion)
        throws CoreException {
      // The label lets a matched wrapper jump straight to the next root child, so the wrapper is
      // not also recorded as an unknown global and no further definitions are compared against it.
      rootElements:
      for (IElementWrapper element : document.getRootElement().getChildElements()) {
        if (mustIgnoreElement(element, runtimeVersion)) {
          continue;
        }

        // Null both when no definition has this QName and when one does but does not support
        // runtimeVersion; both cases fall into the wrapper/unknown branch.
        GlobalDefinition globalDefinitionForElement = getDefinitionForGlobalElement(element, runtimeVersion);

        if (globalDefinitionForElement != null) {
          // Element is a known global. Process it.
          GlobalElement globalElement = MessageFlowFactory.createGlobalElement(globalDefinitionForElement, element);
          IModelGenerator modelGenerator = ModelGeneratorUtils.createModelGenerator(globalDefinitionForElement);
          modelGenerator.generate(element, globalElement);

          ModelGeneratorUtils.addDescription(element, globalElement);

          muleConfiguration.getGlobalEntries().add(globalElement);
        } else {
          // Check if the current element is a wrapper for other elements
          List<GlobalDefinition> globalDefinitions = MuleCorePlugin.getModuleManager().getGlobals(runtimeVersion);
          for (GlobalDefinition globalDefinition : globalDefinitions) {
            // The wrapper match compares only element.getName() with the definition's wrap-in
            // local name; the namespace is not checked, and only the first matching definition is
            // used.
            if (globalDefinition.getWrapInLocal() != null && element.getName().equals(globalDefinition.getWrapInLocal())) {
              INodeListWrapper<IElementWrapper> childNodes = element.getChildElements();
              for (IElementWrapper currentChild : childNodes) {
                // Children of a wrapper are looked up the same way as root globals; a child with
                // no supported definition still becomes an unknown entry, which picks up the
                // wrapper's attributes because its parent is not the config root.
                globalDefinitionForElement = getDefinitionForGlobalElement(currentChild, runtimeVersion);
                if (globalDefinitionForElement != null) {
                  // Element is a known global. Process it.
                  GlobalElement globalElement = MessageFlowFactory.createGlobalElement(globalDefinitionForElement,
                      currentChild);
                  // Links the global to its wrapper element, so the model keeps track of the
                  // element it was unwrapped from.
                  globalElement.setWrapInElement(element);
                  IModelGenerator modelGenerator = ModelGeneratorUtils.createModelGenerator(globalDefinitionForElement);
                  modelGenerator.generate(currentChild, globalElement);

                  ModelGeneratorUtils.addDescription(currentChild, globalElement);

                  muleConfiguration.getGlobalEntries().add(globalElement);
                } else {
                  GlobalUnknown unknown = processGlobalUnknownNode(currentChild);
                  muleConfiguration.getGlobalEntries().add(unknown);
                }
              }
              continue rootElements;
            }
          }
          // Unlike wrapped children, a root-level unknown records whether it is a documentation
          // element and, when present, its name attribute.
          boolean isDescription = ElementUtils.isDocumentationElement(element);
          String unknownName = element.getAttributeValue("name");

          GlobalUnknown unknown = processGlobalUnknownNode(element);

          unknown.setDescription(isDescription);
          if (unknownName != null) {
            unknown.setUnknownName(unknownName);
          }

          muleConfiguration.getGlobalEntries().add(unknown);
        }

      }
    }

    /**
     * Checks if the element must be ignored in the message flow tab
     */
    private boolean mustIgnoreElement(IElementWrapper element, String runtimeVersion) {
      // Flows, sub-flows, anything with a ContainerDefinition, and comment nodes are left to
      // FlowProcessor, which turns containers and comments into flow entries.
      boolean knownFlows = IGNORED_GLOBALS.contains(element.getName());
      NodeDefinition definitionForElement = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
      return knownFlows || definitionForElement instanceof ContainerDefinition || element instanceof CommentWrapperW3C;
    }

    /**
     * Only returns the {@link GlobalDefinition} for the element if the definition supports the current runtime version
     */
    private GlobalDefinition getDefinitionForGlobalElement(IElementWrapper element, String runtimeVersion) {
      // A definition without an IKnowsVersionRange service is treated as supported in every
      // runtime version.
      GlobalDefinition globalDefinition = globalQnameToDef.get(element.getQName());
      if (globalDefinition != null) {
        IKnowsVersionRange versionRange = globalDefinition.getService(IKnowsVersionRange.class);
        if (versionRange != null) {
          if (!versionRange.supported(runtimeVersion)) {
            return null;
          }
        }
      }
      return globalDefinition;
    }

    /**
     * Process globals not defined as {@link GlobalDefinition}s.
     */
    private GlobalUnknown processGlobalUnknownNode(IElementWrapper element) {
      GlobalUnknown unknown = MessageFlowFactory.createGlobalUnknownNode(element);
      IElementWrapper parent = element.getParent();
      // Parent attributes are copied only when the parent is not recognised as the config root,
      // that is, for children of a wrapper element; top-level unknowns get none.
      if (!MuleResourceUtils.isBegginingOfMuleConfigFile(parent.getName())) {
        IAttributeListWrapper attributes = parent.getAttributes();
        for (IAttributeWrapper attribute : attributes) {
          unknown.addParentAttribute(attribute.getName(), attribute.getText());
        }
      }
      // The raw XML is kept so the element's content is preserved even though it has no
      // definition.
      unknown.setContent(element.asXML());
      return unknown;
    }

  }

  /**
   * transform hands every root child to each processor in turn, so an implementation must ignore
   * elements it does not handle.
   */
  protected interface ElementProcessor {

    void process(IElementWrapper node);

  }

  /**
   * Adds a flow entry for each top-level container or comment; other root children are handled by
   * GlobalsProcessor.
   */
  protected class FlowProcessor implements ElementProcessor {

    private MuleConfiguration config;

    protected String runtimeVersion;

    public FlowProcessor(MuleConfiguration config, String runtime) {
      this.config = config;
      this.runtimeVersion = runtime;
    }

    @Override
    public void process(IElementWrapper node) {
      IElementWrapper parent = node.getParent();
      // Acts only on direct children of the document's root mule element, so a nested element
      // passed in by mistake is ignored.
      if (isMuleApplicationConfigurationNode(parent)) {
        NodeDefinition definitionForElement = MuleCorePlugin.getModuleManager().getDefinitionForElement(node, runtimeVersion);
        if (definitionForElement instanceof ContainerDefinition) {
          config.getFlows().add(processContainerNode(node, config, (ContainerDefinition) definitionForElement, runtimeVersion));
        } else if (node instanceof CommentWrapperW3C) {
          // The true flag marks the comment as standalone, in contrast to comments found inside a
          // container, which getPopulatedNode creates with false.
          config.getFlows().add(processCommentContainerNode(node, config, true));
        }
      }
    }

    public boolean isMuleApplicationConfigurationNode(IElementWrapper parent) {
      // A null getParent() means the mule element is the document root; nodeMatches also returns
      // false for a null parent.
      if (nodeMatches(parent, IMuleNamespaces.NS_CORE, "mule") && parent.getParent() == null) {
        return true;
      }
      return false;
    }

  }

  /**
   * Captures the body of a global-functions element as inline text on the configuration.
   */
  protected class GlobalFunctionsProcessor implements ElementProcessor {

    private static final String GLOBAL_FUNCTIONS = "global-functions";

    private MuleConfiguration config;

    public GlobalFunctionsProcessor(MuleConfiguration config) {
      this.config = config;
    }

    public void process(Element node) {
    }

    @Override
    public void process(IElementWrapper node) {
      // Only the local name is compared, so a global-functions element in any namespace matches;
      // each match calls the setter again with its own text.
      if (GLOBAL_FUNCTIONS.equals(node.getQName().getLocalPart())) {
        config.setGlobalFunctionInline(node.getText().trim());
        return;
      }
    }

  }

  @Override
  public MuleConfiguration transform(IDocumentWrapper document, String runtimeVersion) throws CoreException {
    MuleConfiguration muleConfiguration = new MuleConfiguration(document);
    // The QName map depends on runtimeVersion, so globals whose definitions exist only for other
    // versions are recorded as unknown entries.
    GlobalsProcessor globals = new GlobalsProcessor(MuleCorePlugin.getModuleManager().getGlobalQNameMappings(runtimeVersion));
    globals.process(document, muleConfiguration, runtimeVersion);
    ElementProcessor flowProcessor = new FlowProcessor(muleConfiguration, runtimeVersion);
    ElementProcessor globalFunctionsProcessor = new GlobalFunctionsProcessor(muleConfiguration);
    List<ElementProcessor> processors = Arrays.asList(flowProcessor, globalFunctionsProcessor);

    INodeListWrapper<IElementWrapper> childNodes = document.getRootElement().getChildElements();
    for (IElementWrapper element : childNodes) {
      // Every processor sees every root child, in list order: flows first, then global functions.
      for (ElementProcessor processor : processors) {
        processor.process(element);
      }
    }

    return muleConfiguration;
  }

  protected boolean nodeMatches(IElementWrapper node, Namespace namespace, String name) {
    // True only when the node is non-null and both its namespace URI and its name equal the
    // expected ones.
    if (node != null && node.getNamespaceURI().equals(namespace.getURI()) && name.equals(node.getName())) {
      return true;
    }
    return false;
  }

  /**
   * Adds the model for one child element to a lane, or nothing when the child is filtered out or
   * yields no entity.
   */
  public void processCompartmentLaneEntry(final CompartmentLane lane, final MuleConfiguration muleConfiguration,
      IElementWrapper element, final String runtimeVersion, NodeDefinition compartmentNodeDefinition) {
    // We need to check if it's a custom validation allowed
    NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
    // An element with no definition of its own is dropped when the enclosing compartment's
    // ICanMatchNested service allows its QName, so it appears in no lane.
    if (def == null && compartmentNodeDefinition != null) {
      ICanMatchNested service = compartmentNodeDefinition.getService(ICanMatchNested.class);
      if (service != null) {
        if (service.allowed(element.getQName())) {
          return;
        }
      }
    }
    // This is null when the definition is of a kind the visitor below does not handle, and in that
    // case nothing is added.
    MessageFlowEntity entity = getPopulatedNode(element, muleConfiguration, def, runtimeVersion);

    if (entity != null) {
      lane.getCompartmentLaneEntries().add(entity);
    }

  }

  public MessageFlowEntity getPopulatedNode(final IElementWrapper element, final MuleConfiguration muleConfiguration,
      NodeDefinition def, final String runtimeVersion) {

    // The holder lets the anonymous visitor store its result, because local variables captured by
    // the inner class cannot be reassigned.
    final ObjectHolder<MessageFlowEntity> result = new ObjectHolder<MessageFlowEntity>();

    if (def != null) {
      // The definition dispatches to one visit method by its own type; a definition type without
      // an override here leaves the holder empty.
      def.accept(new NodeDefinitionVisitorAdapter() {

        @Override
        public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
          result.set(processEndpointNode(element, endpointDefinition));
        }

        @Override
        public void visitContainerDefinition(ContainerDefinition containerDefinition) {
          result.set(processContainerNode(element, muleConfiguration, containerDefinition, runtimeVersion));
        }

        @Override
        public void visitPatternDefinition(PatternDefinition patternDefinition) {
          result.set(processPatternNode(element, muleConfiguration, patternDefinition, runtimeVersion));
        }

        @Override
        public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
          result.set(processSplitterNode(element, muleConfiguration, splitterDefinition, runtimeVersion));
        }

      });
    } else {
      // Without a definition, comments become non-standalone comment containers and any other
      // element becomes an unknown node holding its raw XML.
      if (element instanceof CommentWrapperW3C) {
        CommentContainer node = processCommentContainerNode(element, muleConfiguration, false);
        result.set(node);
      } else {
        UnknownNode unknown = processUnknownNode(element);
        boolean isDescription = ElementUtils.isDocumentationElement(element);
        unknown.setDescription(isDescription);
        result.set(unknown);
      }
    }

    return result.get();
  }

  /**
   * Process underlying splitters for compartment decorators
   */
  protected MessageFlowEntity processSplitterNode(IElementWrapper element, MuleConfiguration muleConfiguration,
      SplitterDefinition splitterDefinition, String runtime) {
    // Builds the splitter, then builds one lane per route, but only when the definition's
    // generator implements ISplitterModelGenerator; otherwise the splitter is returned without any
    // routes.
    SplitterNode splitter = MessageFlowFactory.createSplitterNode(splitterDefinition, element);
    IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(splitterDefinition);
    generator.generate(element, splitter);

    ModelGeneratorUtils.addDescription(element, splitter);

    if (generator instanceof ISplitterModelGenerator) {
      ISplitterModelGenerator sgen = (ISplitterModelGenerator) generator;
      List<CompartmentLane> routes = sgen.generateRoutes(element, splitter, runtime);
      for (CompartmentLane route : routes) {
        // The splitter definition is passed as the compartment definition, so its ICanMatchNested
        // service filters each route's children.
        processOneRoute(splitterDefinition, muleConfiguration, runtime, splitter, route);

      }
      return splitter;
    }

    return splitter;
  }

  protected CommentContainer processCommentContainerNode(IElementWrapper element, MuleConfiguration muleConfiguration,
      boolean standalone) {
    return MessageFlowFactory.createCommentContainer(muleConfiguration, element, standalone);
  }

  protected Container processContainerNode(IElementWrapper element, MuleConfiguration muleConfiguration,
      ContainerDefinition containerDefinition, String runtimeVersion) {
    // The container is generated and described first, then its children are split between nested
    // containers and default elements.
    Container container = MessageFlowFactory.createContainer(muleConfiguration, containerDefinition, element);
    IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(containerDefinition);
    generator.generate(element, container);
    ModelGeneratorUtils.addDescription(element, container);

    INodeListWrapper<IElementWrapper> elements = element.getChildElements();
    handleContainerElements(elements, container, containerDefinition, muleConfiguration, runtimeVersion);
    return container;
  }

  private void handleContainerElements(INodeListWrapper<IElementWrapper> elements, Container container,
      ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion) {
    // A child whose namespace/name key matches a nested container of the model is processed into
    // it, but only if the definition also declares that nested type; otherwise that child is
    // dropped. The remaining children are collected for the container behavior.
    List<IElementWrapper> defaultElements = new ArrayList<IElementWrapper>();
    for (IElementWrapper childElement : elements) {
      String type = getDefinitionTypeFrom(childElement);
      NestedContainer nestedContainer = container.getNestedContainer(type);
      if (nestedContainer != null) {
        NestedContainerDefinition nestedContainerDefinition = containerDefinition.getNestedContainerDefinition(type);
        if (nestedContainerDefinition != null) {
          processNestedContainerNode(nestedContainer, muleConfiguration, childElement, runtimeVersion, nestedContainerDefinition);
        }
      } else {

        // Children the container accepts as nested matches are not handled as default elements
        if (!containerDefinition.getService(ICanMatchNested.class).allowed(childElement.getQName())) {
          defaultElements.add(childElement);
        }
      }
    }
    String containerBehaviorId = container.getContainerBehavior();
    // The behavior registered under the container's behavior id lays out the default elements and
    // receives this transformer so it can build their nodes.
    ContainerBehavior containerBehavior = ContainerBehaviorManager.instance().getContainerBehavior(containerBehaviorId);
    containerBehavior
        .handleContainerElements(defaultElements, container, containerDefinition, muleConfiguration, runtimeVersion, this);
  }

  /**
   * Builds the lookup key as namespace URI, a slash, then local name; for example, namespace
   * "urn:a" and local name "when" give "urn:a/when". The prefix plays no part.
   */
  private static String getDefinitionTypeFrom(IElementWrapper childElement) {
    QName childElementQName = childElement.getQName();
    String name = childElementQName.getLocalPart();
    String type = childElementQName.getNamespaceURI() + "/" + name;
    return type;
  }

  /**
   * Generates the nested container's own model, then adds each of its children as a lane entry,
   * using the nested definition as the compartment definition for ICanMatchNested filtering.
   */
  private void processNestedContainerNode(NestedContainer nestedContainer, MuleConfiguration muleConfiguration,
      IElementWrapper childElement, String runtimeVersion, NestedContainerDefinition nestedContainerDefinition) {
    IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(nestedContainerDefinition);
    generator.generate(childElement, nestedContainer);

    ModelGeneratorUtils.addDescription(childElement, nestedContainer);

    INodeListWrapper<IElementWrapper> elements = childElement.getChildElements();
    for (IElementWrapper element : elements) {
      processCompartmentLaneEntry(nestedContainer, muleConfiguration, element, runtimeVersion, nestedContainerDefinition);
    }

  }

  /**
   * Responsible for matching an endpoint definition's inbound element and outbound element definitions against the specified element,
   * to determine which is being matched, and thereby determine the direction of the endpoint. An element that matches an endpoint
   * definition must also match a direction.
   */
  protected EndpointNode processEndpointNode(IElementWrapper element, EndpointDefinition epdef) {
    EndpointDirection direction = null;

    List<NodeDefinition> alternativeIds = epdef.getAlternativeIds();
    // Alternatives are checked in list order and the first match wins; within one alternative, the
    // inbound element is checked before the outbound one. Every alternative is cast to
    // EndpointDefinition.
    for (NodeDefinition d : alternativeIds) {
      EndpointDefinition ed = (EndpointDefinition) d;
      if (ed.getInboundMuleElement().equals(element.getQName())) {
        direction = EndpointDirection.INBOUND;
        break;
      }
      if (ed.getOutboundMuleElement().equals(element.getQName())) {
        direction = EndpointDirection.OUTBOUND;
        break;
      }
    }
    // No match in any alternative is treated as an inconsistency between the definition lookup and
    // the endpoint elements, and it aborts with a RuntimeException.
    if (direction == null) {
      throw new RuntimeException("Element matches endpoint definition but not inbound or outbound elements:"
          + element.getTagName());
    }
    EndpointNode node = MessageFlowFactory.createEndpointNode(epdef, direction, element);
    IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(epdef);
    generator.generate(element, node);

    ModelGeneratorUtils.addDescription(element, node);

    return node;
  }

  /**
   * Process pattern node
   */
  protected MessageFlowNode processPatternNode(IElementWrapper element, MuleConfiguration muleConfiguration,
      PatternDefinition pdef, String runtime) {
    // A splitting pattern is built exactly like a splitter node, with routes built only by an
    // ISplitterModelGenerator; a non-splitting one becomes a plain pattern node.
    if (pdef.isCausesSplit()) {
      SplitterNode splitter = MessageFlowFactory.createSplitterNode(pdef, element);
      IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(pdef);
      generator.generate(element, splitter);

      ModelGeneratorUtils.addDescription(element, splitter);

      if (generator instanceof ISplitterModelGenerator) {
        ISplitterModelGenerator sgen = (ISplitterModelGenerator) generator;
        List<CompartmentLane> routes = sgen.generateRoutes(element, splitter, runtime);
        for (CompartmentLane route : routes) {
          processOneRoute(pdef, muleConfiguration, runtime, splitter, route);

        }
        return splitter;
      }
      return splitter;
    }

    PatternNode pattern = MessageFlowFactory.createPatternNode(pdef, element);
    IModelGenerator generator = ModelGeneratorUtils.createModelGenerator(pdef);
    generator.generate(element, pattern);

    ModelGeneratorUtils.addDescription(element, pattern);

    return pattern;
  }

  /**
   * Registers the lane with a decorator over the splitter's compartment before filling the lane
   * with one entry per child of the lane's element, each checked against pdef.
   */
  private void processOneRoute(NodeDefinition pdef, MuleConfiguration muleConfiguration, String runtime, SplitterNode splitter,
      CompartmentLane lane) {
    CompartmentDecorator decorator = new CompartmentDecorator(splitter.getCompartment(), true);
    decorator.addLane(lane);
    IElementWrapper laneElement = lane.getElement();
    for (IElementWrapper element : laneElement.getChildElements()) {
      processCompartmentLaneEntry(lane, muleConfiguration, element, runtime, pdef);
    }
  }

  protected UnknownNode processUnknownNode(IElementWrapper element) {
    UnknownNode unknown = MessageFlowFactory.createUnknownNode(element);
    // The raw XML is stored so an element with no definition keeps its full content.
    unknown.setContent(element.asXML());

    return unknown;
  }

}
