/*
 * Turns a message-flow model into a dom4j Mule configuration tree by walking global entries and
 * then flows, and handing each node to an XML generator resolved from its module definition. The
 * FlowTransformerContext holds the shared state: the current parent element that new elements are
 * attached under, a stack of the enclosing scopes, and the set of namespaces used so far. Nearly
 * every start step that moves the parent down has an end step that moves it back up, and many
 * visitor branches also restore a saved parent afterwards. Unparsed XML kept on the model is
 * re-inserted verbatim, and ";INDEX" attributes record each element's position in the source.
 */
package org.mule.tooling.core.builder.messageflow;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IContainerXmlGenerator;
import org.mule.tooling.core.generator.IModeDefinitionProvider;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.core.sax.ElementWithLocation0;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class MuleConfigurationXmlGenerator {

  boolean isGlobalElement;

  /**
   * Every global entry is processed before any flow, each list in its own order, and all of them
   * share the one context, so the parent element and namespace set carry over from one entry to
   * the next.
   */
  public void processContext(FlowTransformerContext context) {
    List<IMessageFlowEntity> globals = context.getMuleConfiguration().getGlobalEntries();
    for (IMessageFlowEntity global : globals) {
      processGlobalElement(global, context);
    }
    for (Container flow : context.getMuleConfiguration().getFlows()) {
      processContainer(flow, context);
    }
  }

  public void processContainer(Container container, FlowTransformerContext context) {
    // The container stays on the entity stack while its contents are written, so scope checks such
    // as startCompartmentLane see it, and endContainer pops it.
    context.getEntityStack().push(container);
    NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(container.getType());

    IContainerXmlGenerator generator = getContainerXmlGenerator(container, definition);
    // The container generator writes the container's own element through the wrapper API; its
    // nested containers are written here, under that element.
    IElementWrapper wrapper = generator.generate(container, definition, context,
                                                 new org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator());
    // The cast assumes the wrapper comes from the dom4j implementation, whose node is the dom4j
    // Element created for the container.
    Element created = (Element) ((AbstractNodeWrapperDOM4J) wrapper).getNode();
    // A generator may attach the element itself; attaching only a detached element keeps it from
    // being added to the tree twice.
    if (created.getParent() == null) {
      context.getParent().add(created);
    }
    // Nested containers are written under the container element, and endContainer later reads the
    // parent to find this element again, so every nested step must leave the parent back on it.
    context.setParent(created);
    for (NestedContainer nestedContainer : container.getNestedContainers()) {
      processNestedContainer(nestedContainer, context);
    }
    context.addNamespaces(generator.getNamespaces(container));
    processDocumentation(created, container);

    endContainer(container, context);

  }

  /**
   * A definition offering an IModeDefinitionProvider can pick a mode-specific definition for this
   * node, and that definition's container generator is used instead. When no mode is returned, the
   * base definition's generator is used. The definition must not be null.
   */
  public IContainerXmlGenerator getContainerXmlGenerator(IMessageFlowNode container, NodeDefinition definition) {
    IModeDefinitionProvider service = definition.getService(IModeDefinitionProvider.class);

    if (service != null) {
      Optional<NodeDefinition> modeDefinition = service.getModeDefinition(container);
      if (modeDefinition.isPresent())
        return modeDefinition.get().getService(IContainerXmlGenerator.class);
    }
    return definition.getService(IContainerXmlGenerator.class);

  }

  public void processNestedContainer(NestedContainer nestedContainer, FlowTransformerContext context) {
    // A nested container with no lane entries produces no XML at all.
    if (!nestedContainer.getCompartmentLaneEntries().isEmpty()) {
      NestedContainerDefinition definition =
          (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(nestedContainer.getType());
      // Graphical nested containers get no element of their own, so their entries are written
      // directly under the current parent.
      if (!definition.isGraphical()) {
        startNestedContainer(nestedContainer, context);
      }
      processCompartmentLane(nestedContainer, context);
      if (!definition.isGraphical()) {
        endNestedContainer(nestedContainer, context);
      }
    }
  }

  private void startNestedContainer(NestedContainer nestedContainer, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(nestedContainer);
    if (generator != null) {
      Element created = generator.start(nestedContainer, context);
      context.addNamespaces(generator.getNamespaces(nestedContainer));
      context.setParent(created);
    }
  }

  private void endNestedContainer(NestedContainer nestedContainer, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(nestedContainer);
    if (generator != null) {
      generator.finish(nestedContainer, context);
    }
    // Moves the parent up one level from wherever it is now, undoing the setParent done by
    // startNestedContainer.
    Element parent = context.getParent().getParent();
    context.setParent(parent);
    PropertiesUtils.cleanTemporaryProperties(nestedContainer);

  }

  protected void startContainer(Container container, FlowTransformerContext context) {
    // Pairs with endContainer, which pops the stack and moves the parent back up one level.
    context.getEntityStack().push(container);
    INodeXmlGenerator generator = getGeneratorForNode(container);
    if (generator != null) {
      Element created = generator.start(container, context);
      context.setParent(created);
      processDocumentation(created, container);
      context.addNamespaces(generator.getNamespaces(container));
    }
  }

  private void endContainer(Container container, FlowTransformerContext context) {
    // endNode finishes the container through its node generator and clears the properties marked
    // as set.
    endNode(container, context);
    Element containerElem = context.getParent();
    Element parent = containerElem.getParent();
    context.setParent(parent);
    context.getEntityStack().pop();
    PropertiesUtils.cleanTemporaryProperties(container);
  }

  public void processGlobalElement(IMessageFlowEntity global, FlowTransformerContext context) {
    if (global instanceof GlobalElement) {
      GlobalElement element = (GlobalElement) global;
      // A non-null value of this property forces wrapping, and it also supplies the wrapper's name
      // and attributes through WrappedInHelper.
      String wrapperStr =
          PropertiesUtils.getPropertyValue(element.getProperties().getProperties(), "auxiliary;wrappedIn");

      String type = element.getType();
      GlobalDefinition globalDef = MuleCorePlugin.getModuleManager().getGlobalDefinition(type, context.getVersion());

      INodeXmlGenerator generator = getGeneratorForGlobal(globalDef, element, context.getVersion());

      // The element is wrapped when its definition names a wrapper element or the element itself
      // carries wrappedIn data; otherwise it is written under the current parent.
      if (globalDef.getWrapInLocal() != null || wrapperStr != null) {
        // el elemento va dentro de un envoltorio
        String wrapperLocalName = globalDef.getWrapInLocal();
        Document document = context.getDocument();

        WrappedInHelper wrappedInHelper = null;

        QName wrapperQName = null;
        if (wrapperStr == null) {
          // Without wrappedIn data, the wrapper takes the definition's local name and the first
          // namespace the generator reports, so that list must not be empty here.
          Namespace namespace = generator.getNamespaces(element).get(0);
          wrapperQName = new QName(wrapperLocalName, namespace);
        } else {
          wrappedInHelper = WrappedInHelper.create(wrapperStr);
          wrapperQName = wrappedInHelper.getWrapperQname();
        }

        Element wrapperElement = null;
        Element rootElement = document.getRootElement();
        // Wrappers always hang directly under the document root, whichever element is the current
        // parent.
        wrapperElement = selectOrCreateWrapper(wrapperQName, element, rootElement, wrappedInHelper);
        Element muleElement = context.getParent();
        // The parent is switched to the wrapper only while the generator runs, and is put back to
        // the saved element afterwards.
        context.setParent(wrapperElement);

        Element created = generator.start(element, context);
        processDocumentation(created, element);

        context.addNamespaces(generator.getNamespaces(element));

        generator.finish(element, context);

        context.setParent(muleElement);

      } else {
        // el elemento se crea aparte
        Element created = generator.start(element, context);
        // No wrapper applies, so the generator has just written the element under the current
        // parent.
        processDocumentation(created, element);
        context.addNamespaces(generator.getNamespaces(element));
        generator.finish(element, context);
      }
    } else if (global instanceof GlobalUnknown) {
      GlobalUnknown unknown = (GlobalUnknown) global;
      try {

        // Content that no definition understood was kept as raw XML text, and is parsed again
        // here.
        Document subdoc = SAXUtils.parseXML(unknown.getContent());
        int initialIndex = unknown.getIndex();
        // Numbers every element of the fragment in document order, starting from the entry's own
        // index.
        enumerateElements(subdoc.getRootElement(), new int[] {initialIndex});

        String wrapInLocal = unknown.getWrapIn();
        // With no wrapper name, the parsed root is attached under the current parent as it stands.
        if (wrapInLocal == null) {
          context.getParent().add(subdoc.getRootElement());
          /* no hacemos nada mas... */
        } else {
          Document document = context.getDocument();
          QName wrapperQName = new QName(wrapInLocal, Namespace.get(unknown.getWrapNSPref(), unknown.getWrapNSURL()));
          Element wrapperElement = null;
          // find if exists already the general wrapper...
          Element rootElement = document.getRootElement();
          Integer wrapperIndex = unknown.getParentIndex();
          List<?> possibleWrappersElements = rootElement.elements(wrapperQName);
          // An existing wrapper is reused only when it carries the same index; with index -1 none
          // is searched for, and a new one is always made.
          if (wrapperIndex != -1) {
            for (Object possibleWrapper : possibleWrappersElements) {
              ElementWithLocation wrapperWithLocation = (ElementWithLocation) possibleWrapper;
              if (wrapperWithLocation.getIndex() == wrapperIndex) {
                wrapperElement = wrapperWithLocation;
                break;
              }
            }
          }
          if (wrapperElement == null) {
            wrapperElement = SAXUtils.createElement(wrapperQName);
            rootElement.add(wrapperElement);

            // Only a positive index is written onto a new wrapper, together with the parent
            // attributes recorded for it. Example: parent index 3 with attribute a=null gives
            // ";INDEX"="3" and a="".
            if (wrapperIndex != null && wrapperIndex > 0) {
              int parentIndex = wrapperIndex;
              ElementWithLocation wrapperElementWithLocation = (ElementWithLocation) wrapperElement;
              wrapperElementWithLocation.setIndex(parentIndex);
              wrapperElement.addAttribute(";INDEX", Integer.toString(parentIndex));
              Map<String, String> parentAttributes = unknown.getParentAttributes();
              for (String attribute : parentAttributes.keySet()) {
                wrapperElement.addAttribute(attribute, parentAttributes.get(attribute) != null ? parentAttributes.get(attribute)
                    : "");
              }
            }
          }
          Element muleElement = context.getParent();
          context.setParent(wrapperElement);
          wrapperElement.add(subdoc.getRootElement());
          context.setParent(muleElement);

        }
      } catch (DocumentException e) {
        // A fragment that does not parse is logged and left out of the output, and processing goes
        // on with the next global.
        MuleCorePlugin.logError("Error while parsing global element", e);
      }
    }
  }

  /**
   * Finds the wrapper under the root that the global element should go into, or creates one there.
   * Example: when auxiliary;wrapIn is "3" and the root holds two wrappers of this name with
   * indexes 1 and 3, the second one is returned.
   */
  private ElementWithLocation selectOrCreateWrapper(QName wrapperQName, GlobalElement element, Element rootElement,
                                                    WrappedInHelper wrappedInHelper) {
    ElementWithLocation foundWrapperElement = null;

    String wrapperIndexAsString =
        PropertiesUtils.getPropertyValue(element.getProperties().getProperties(), "auxiliary;wrapIn");
    // A non-numeric value makes parseInt throw NumberFormatException; a missing value gives -1,
    // which means no particular wrapper is asked for.
    int wrapperIndex = wrapperIndexAsString != null ? Integer.parseInt(wrapperIndexAsString) : -1;


    List<?> possibleWrappersElements = rootElement.elements(wrapperQName);

    if (wrapperIndex != -1) {
      for (Object wrapperElement : possibleWrappersElements) {
        ElementWithLocation casted = (ElementWithLocation) wrapperElement;
        if (casted.getIndex() == wrapperIndex) {
          foundWrapperElement = casted;
          break;
        }
      }
    } else if (!possibleWrappersElements.isEmpty()) {
      // With no index requested, the first wrapper of this name is shared. The element's
      // auxiliary;index property is then removed from it.
      foundWrapperElement = (ElementWithLocation) possibleWrappersElements.get(0);
      PropertiesUtils.removeAll(element.getPropertiesForEdit(null), "auxiliary;index");
    }


    if (foundWrapperElement == null) {
      // no existe : uso el wrapper pelado
      foundWrapperElement = (ElementWithLocation) SAXUtils.createElement(wrapperQName);

      // A new wrapper keeps the requested index both on the element and as its ";INDEX" attribute.
      if (wrapperIndex != -1) {
        foundWrapperElement.setIndex(wrapperIndex);
        foundWrapperElement.addAttribute(";INDEX", wrapperIndexAsString);
      }
      // Attributes from the wrappedIn data are applied only to a newly created wrapper, never to
      // one that is reused.
      if (wrappedInHelper != null) {
        for (java.util.Map.Entry<String, String> attributeEntries : wrappedInHelper.getAttributes().entrySet()) {
          foundWrapperElement.addAttribute(attributeEntries.getKey(), attributeEntries.getValue());

        }
      }
      rootElement.add(foundWrapperElement);
    }
    return foundWrapperElement;
  }


  /**
   * Writes ";INDEX" on the element and then on all its descendants, depth first. The one-element
   * array is a counter shared across the recursion. Example: start 5, root with children A
   * (holding A1) and B gives root 5, A 6, A1 7, B 8.
   */
  private static void enumerateElements(Element element, int[] index) {
    element.addAttribute(";INDEX", index[0]++ + "");
    List<Element> elements = (List<Element>) element.elements();
    for (Element e : elements) {
      enumerateElements(e, index);
    }
  }

  /**
   * Adds doc:name and doc:description to the element when its name allows them. A null element,
   * which some generators return, is skipped.
   */
  protected void processDocumentation(Element nodeElement, IMessageFlowNode node) {
    if (nodeElement != null) {
      QName qName = nodeElement.getQName();
      if (qName != null && supportsDocName(qName, node)) {
        // The node's name is written only when its definition uses the doc name as the display
        // name.
        if (persistsDocName(node)) {
          nodeElement.addAttribute(new QName("name", IMuleNamespaces.NS_MULE_DOC), node.getName());
        }
        String description = node.getDescription();
        // A description that is blank after trimming is not written.
        if (description != null && description.trim().length() > 0) {
          nodeElement.addAttribute(new QName("description", IMuleNamespaces.NS_MULE_DOC), description);
        }
      }
    }
  }

  /**
   * Rejects elements whose namespace prefix is "spring" or whose local name is
   * "property-placeholder", both compared ignoring case; any other name accepts doc attributes.
   */
  private boolean supportsDocName(QName qName, IMessageFlowNode node) {
    if (qName != null) {
      String nsPrefix = qName.getNamespace() != null ? qName.getNamespace().getPrefix() : null;
      return !((nsPrefix != null && nsPrefix.equalsIgnoreCase("spring")) || qName.getName().equalsIgnoreCase(
                                                                                                             "property-placeholder"));
    }
    return true;
  }

  /**
   * The node definition is looked up first. When none comes back, the global definition for the
   * same type is used, and it must exist.
   */
  protected boolean persistsDocName(IMessageFlowNode node) {
    boolean persist = true;

    NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(node.getType(), false);
    if (definition != null) {
      persist = definition.isUseDocNameAsDisplayName();
    } else {
      GlobalDefinition global = MuleCorePlugin.getModuleManager().getGlobalDefinition(node.getType());
      persist = global.isUseDocNameAsDisplayName();
    }
    return persist;
  }

  /**
   * The otherwise lane is written after every other lane, wherever it sits in the list. Example:
   * lanes [A, otherwise, B] are written as A, B, otherwise.
   */
  public void processCompartment(Compartment compartment, final FlowTransformerContext context) {
    CompartmentLane otherwiseLane = null;

    for (CompartmentLane lane : compartment.getLanes()) {
      if (lane.isChoiceOtherwiseLane()) {
        otherwiseLane = lane;
      } else {
        processCompartmentLane(lane, context);
      }
    }

    if (otherwiseLane != null) {
      processCompartmentLane(otherwiseLane, context);
    }
  }

  public void processCompartmentLane(CompartmentLane lane, final FlowTransformerContext context) {
    // A route opened for the lane closes with it: the parent is the same after the lane as before.
    Element parent = context.getParent();
    // Route elements are added only when the top of the entity stack is a splitter; in other
    // scopes the lane's entries go straight under the current parent.
    startCompartmentLane(lane, context);
    List<IMessageFlowEntity> compartmentLaneEntries = lane.getCompartmentLaneEntries();
    for (IMessageFlowEntity entity : compartmentLaneEntries) {
      processMessageFlowEntity(entity, context);
    }
    endCompartmentLane(lane, context);
    context.setParent(parent);
  }

  public void processMessageFlowEntity(final IMessageFlowEntity entity, final FlowTransformerContext context) {
    // Most visitor branches put this saved parent back afterwards, so a child that leaves the
    // parent moved cannot shift where the next sibling goes.
    final Element parent = context.getParent();
    entity.accept(new MessageFlowEntityVisitorAdapter() {

      @Override
      public void visitContainer(Container flow) {
        processContainer((Container) flow, context);
        context.setParent(parent);

      }

      @Override
      public void visitNestedContainer(NestedContainer nestedContainer) {
        processNestedContainer((NestedContainer) nestedContainer, context);
        context.setParent(parent);
      }

      @Override
      public void visitMultiSourceNode(MultiSourceNode multiSourceNode) {
        processMultiSourceNode(multiSourceNode, context);
      };

      @Override
      public void visitResponseNode(ResponseNode response) {
        ResponseNode response2 = (ResponseNode) entity;
        // The response element becomes the parent for its compartment, and endResponse moves the
        // parent back up and pops the stack.
        startResponse(response2, context);
        processCompartment(response2, context);
        endResponse(response2, context);
      }

      @Override
      public void visitSplitterNode(SplitterNode splitterNode) {
        SplitterNode node = (SplitterNode) entity;
        processSplitter(node, context);
        context.setParent(parent);
      }



      @Override
      public void visitUnknownNode(UnknownNode unknownNode) {
        try {
          // An unknown node is re-inserted from its stored XML with its index as ";INDEX". Parse
          // errors are logged, and the node is then dropped from the output.
          Document subdoc = SAXUtils.parseXML(unknownNode.getContent());
          Element rootElement = subdoc.getRootElement();
          rootElement.addAttribute(";INDEX", "" + unknownNode.getIndex());
          @SuppressWarnings("unchecked")
          List<Namespace> namespaces = rootElement.additionalNamespaces();
          // Namespaces come both from the root's additional namespaces and from Namespace nodes in
          // its content, so every prefix the fragment uses gets registered with the context.
          List<Namespace> toAdd = new ArrayList<Namespace>(namespaces);
          List<?> content = rootElement.content();
          for (Object object : content) {
            if (object instanceof Namespace) {
              toAdd.add((Namespace) object);
            }
          }
          context.getParent().add(rootElement);
          context.addNamespaces(toAdd);
          // Marks the re-inserted element so that it can later be told apart from elements written
          // by generators.
          if (rootElement instanceof ElementWithLocation0) {
            ElementWithLocation0 elWithLocation = (ElementWithLocation0) rootElement;
            elWithLocation.setGeneratedFromUnknown(true);
          }
        } catch (DocumentException e) {
          MuleCorePlugin.logError("Error processing documentation...", e);
        }
      }

      @Override
      public void visitCompartment(Compartment compartment) {
        processMessageFlowNode(compartment, context);
        context.setParent(parent);
      }

      @Override
      public void visitEndpointNode(EndpointNode endpointNode) {
        processMessageFlowNode(endpointNode, context);
        context.setParent(parent);
      }

      @Override
      public void visitPatternNode(PatternNode patternNode) {
        processMessageFlowNode(patternNode, context);
        context.setParent(parent);
      }

    });
  }

  /**
   * The whole splitter, lanes included, is written in startSplitterNode; the end step finishes the
   * pattern and pops the stack.
   */
  private void processSplitter(SplitterNode splitterNode, FlowTransformerContext context) {
    startSplitterNode(splitterNode, context);
    endSplitterNode(splitterNode, context);
  }

  protected void processMultiSourceNode(MultiSourceNode multiSourceNode, FlowTransformerContext context) {
    startMultiSource(multiSourceNode, context);
    for (final IMessageFlowEntity entry : multiSourceNode.getCompartmentLaneEntries()) {
      final IMessageFlowEntity current = entry;
      // Only entries that are MessageFlowNode instances are written as sources; any other entries
      // are skipped.
      if (current instanceof MessageFlowNode) {
        processMessageFlowEntity((MessageFlowNode) current, context);
      }
    }
    endMultiSource(multiSourceNode, context);
  }

  public void processMessageFlowNode(MessageFlowNode node, FlowTransformerContext context) {
    startNode(node, context);
    endNode(node, context);
  }

  /**
   * The generator of the splitter's pattern is asked to open a route for the lane, but only when
   * it implements ISplitterXmlGenerator.
   */
  protected void startCompartmentLane(CompartmentLane lane, final FlowTransformerContext context) {
    final MessageFlowEntity scope = context.getEntityStack().peek();
    if (scope instanceof SplitterNode) {
      SplitterNode splitter = (SplitterNode) scope;
      INodeXmlGenerator generator = getGeneratorForNode(splitter.getPattern());
      if (generator instanceof ISplitterXmlGenerator) {
        ISplitterXmlGenerator sgen = (ISplitterXmlGenerator) generator;
        sgen.contributeRouteStart((MessageFlowEntity) lane, context);
      }
    }
  }

  protected void endCompartmentLane(CompartmentLane lane, final FlowTransformerContext context) {
    final MessageFlowEntity scope = context.getEntityStack().peek();
    if (scope instanceof SplitterNode) {
      SplitterNode splitter = (SplitterNode) scope;
      INodeXmlGenerator generator = getGeneratorForNode(splitter.getPattern());
      if (generator instanceof ISplitterXmlGenerator) {
        ISplitterXmlGenerator sgen = (ISplitterXmlGenerator) generator;
        sgen.contributeRouteFinish(lane, context);
      }
    }
  }

  public void startMultiSource(MultiSourceNode multiSourceNode, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(multiSourceNode);
    if (generator != null) {
      // The multi-source element is documented here, but no namespaces are registered for it.
      Element multiSourceElement = generator.start(multiSourceNode, context);
      processDocumentation(multiSourceElement, multiSourceNode);
    }
  }

  public void endMultiSource(MultiSourceNode multi, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(multi);
    // The generator is used without a null check, so the multi-source type must resolve to a
    // generator.
    generator.finish(multi, context);
    PropertiesUtils.cleanTemporaryProperties(multi);
  }

  /**
   * A node whose type resolves to no generator produces no element at all.
   */
  protected void startNode(MessageFlowNode node, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(node);
    if (generator != null) {
      Element created = generator.start(node, context);
      processDocumentation(created, node);
      // Runs after the generator, so a literal metadata:id attribute it wrote is rewritten with
      // the metadata namespace.
      fixMetadataId(created);
      context.addNamespaces(generator.getNamespaces(node));
    }
  }

  private void fixMetadataId(Element created) {
    // Replaces a literal "metadata:id" attribute with the namespaced metadata id
    @SuppressWarnings("unchecked")
    Iterable<Attribute> attributes = created.attributes();
    // The loop stops as soon as the attributes have changed, so it never steps on after a removal,
    // and only the first match is rewritten.
    for (Attribute a : attributes) {
      if (a.getName().equals("metadata:id")) {
        String value = a.getValue();
        created.remove(a);
        created.addAttribute(new QName("id", IMuleNamespaces.NS_MULE_METADATA), value);
        break;
      }
    }
  }

  protected void startSplitterNode(SplitterNode splitterNode, final FlowTransformerContext context) {
    // The splitter goes on the stack first so that its lanes, written through processCompartment,
    // see it as their scope.
    context.getEntityStack().push(splitterNode);
    PatternNode pattern = splitterNode.getPattern();
    int index = splitterNode.getIndex();
    // The splitter's index is stored as a ";INDEX" property, and that property collection is
    // handed to the pattern, so the pattern's generator writes the index too.
    splitterNode.getPropertiesForEdit(null).getProperties().add(PropertiesUtils.create(";INDEX", Integer.toString(index)));
    pattern.setProperties(splitterNode.getPropertiesForEdit(null));
    startNode(pattern, context);

    processCompartment(splitterNode.getCompartment(), context);

    // ahora vamos a asignar correctamente los indices a cada Route de la collection!
    List<Element> children = context.getParent().elements();

    List<CompartmentLane> lanes = splitterNode.getCompartment().getLanes();

    int childNumber = 0;

    for (Element laneChild : children) {
      if (isValidLaneChild(laneChild)) {
        CompartmentLane compartmentLane = lanes.get(childNumber);

        // Example: children [threading-profile, processor-chain, processor-chain] and lane indexes
        // [4, 0] give the first chain ";INDEX"="4"; the second gets nothing, because index 0 is
        // not written.
        if (laneChild.getQualifiedName().equals("processor-chain") && compartmentLane.getIndex() != 0) {
          laneChild.addAttribute(";INDEX", String.valueOf(compartmentLane.getIndex()));
        }
        ++childNumber;
      }
    }
  }

  /**
   * These two element names are settings of the splitter itself rather than routes, so they are
   * not counted as lanes.
   */
  private boolean isValidLaneChild(Element laneChild) {
    return !laneChild.getQualifiedName().equals("custom-aggregation-strategy")
        && !laneChild.getQualifiedName().equals("threading-profile");
  }

  protected void endNode(MessageFlowNode node, FlowTransformerContext context) {
    INodeXmlGenerator generator = getGeneratorForNode(node);
    if (generator != null) {
      generator.finish(node, context);
    }
    // Clears the is-set markers from the node's properties once its XML has been written.
    PropertiesUtils.cleanIsSet(node.getPropertiesForEdit(null));
  }

  protected void endSplitterNode(SplitterNode node, FlowTransformerContext context) {
    SplitterNode splitter = (SplitterNode) node;
    endNode(splitter.getPattern(), context);
    context.getEntityStack().pop();
  }


  /**
   * Given a node, tries to find a specific generator of the service INodeXMLGenerator inside its definition. To specify
   * custom behavior, implement INodeXMLGenerator and register it as Service in the definition.
   */
  protected INodeXmlGenerator getGeneratorForNode(IMessageFlowNode node) {

    String type = node.getType();
    // A type with no definition registered yields null, so callers skip the node rather than fail.
    if (!MuleCorePlugin.getModuleManager().hasDefinition(type)) {
      return null;
    }
    NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(type);
    if (definition != null) {
      Class<?> genClass = definition.getXmlGenerator();
      if (genClass != null) {
        try {
          // A generator class from the definition is created afresh on each call, so start and
          // finish for the same node run on different instances. It needs an accessible
          // no-argument constructor, and reflection errors are rethrown as RuntimeException.
          return (INodeXmlGenerator) genClass.newInstance();
        } catch (InstantiationException e) {
          throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      } else {
        // Without a generator class, the INodeXmlGenerator service registered on the definition is
        // used, and that may be null.
        return definition.getService(INodeXmlGenerator.class);
      }
    } else {
      throw new RuntimeException("Unknown node type in " + node.getClass().getName() + ": " + type);
    }
  }

  /**
   * Same resolution as for nodes, except that a missing global definition throws at once instead
   * of returning null.
   */
  protected INodeXmlGenerator getGeneratorForGlobal(GlobalDefinition definition, GlobalElement element, String version) {
    if (definition != null) {
      Class<?> genClass = definition.getXmlGenerator();
      if (genClass != null) {
        try {
          return (INodeXmlGenerator) genClass.newInstance();
        } catch (InstantiationException e) {
          throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      } else {
        return definition.getService(INodeXmlGenerator.class);
      }
    } else {
      throw new RuntimeException("Unknown global type in " + element.getClass().getName() + ": " + element.getType());
    }
  }

  public void startResponse(final ResponseNode response, final FlowTransformerContext context) {
    context.getEntityStack().push(response);
    Element respElement = SAXUtils.createElement(new QName("response", IMuleNamespaces.NS_MULE));
    ElementWithLocation casted = (ElementWithLocation) respElement;
    int index = response.getIndex();
    // An index of -1 means none is known, so neither the stored index nor the ";INDEX" attribute
    // is set.
    if (index != -1) {
      casted.setIndex(index);
      casted.addAttribute(";INDEX", Integer.toString(index));
    }
    context.getParent().add(respElement);
    context.setParent(respElement);
  }

  /**
   * Moves the parent back up from the response element and pops the response pushed by
   * startResponse.
   */
  public void endResponse(final ResponseNode response, final FlowTransformerContext context) {
    Element parent = context.getParent().getParent();
    context.setParent(parent);
    context.getEntityStack().pop();
  }

}
