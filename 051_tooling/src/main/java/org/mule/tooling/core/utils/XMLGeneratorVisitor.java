/*
 * Turns a single message-flow model entity into XML by visiting it. Each handled visit builds a
 * fresh Mule document through createContext and gets the entity's element either from
 * MuleConfigurationXmlGenerator or, for unknown and comment nodes, from the element the node
 * already holds. It then appends that element under the document root and stores the root as the
 * result. The project and the MuleConfiguration must be set before any visit, through the
 * two-argument constructor or the setters, because createContext reads both. Only the latest
 * visit's root is kept, and a CoreException is logged, or printed for pattern nodes, leaving the
 * earlier result unchanged.
 */
package org.mule.tooling.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.MuleNamespaces;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

public class XMLGeneratorVisitor extends MessageFlowEntityVisitorAdapter {

  /**
   * Root element of the most recent document built by createMuleConfiguration; it is replaced on
   * each call.
   */
  private IElementWrapper muleNode;
  private IMuleProject muleProject;
  private MuleConfiguration muleConfiguration;
  /**
   * Root of the last successful visit; null until one completes.
   */
  private IElementWrapper result;

  /**
   * Leaves the project and the configuration null, so the setters must be called before visiting.
   */
  public XMLGeneratorVisitor() {}

  public IElementWrapper getResult() {
    return result;
  }

  public XMLGeneratorVisitor(MuleConfiguration muleConfiguration, IMuleProject muleProject) {
    this.muleConfiguration = muleConfiguration;
    this.muleProject = muleProject;
  }

  @Override
  public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processGlobalElement(globalUnknown, context);
      // The new element is added under the fresh document's root, so the result is the Mule root
      // wrapping just this one entity.
      context.getDocumentWrapper().getRootElement().add(element);

      saveResult(context.getDocumentWrapper().getRootElement());

    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }

  }

  @Override
  public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {}

  @Override
  public void visitEndpointNode(EndpointNode endpointNode) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processMessageFlowNode(endpointNode, context);
      context.getDocumentWrapper().getRootElement().add(element);

      saveResult(context.getDocumentWrapper().getRootElement());

    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }

  @Override
  public void visitGlobalElement(GlobalElement globalElement) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processGlobalElement(globalElement, context);
      context.getDocumentWrapper().getRootElement().add(element);

      saveResult(context.getDocumentWrapper().getRootElement());

    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }

  private void saveResult(IElementWrapper result) {
    this.result = result;
  }

  @Override
  public void visitPatternNode(PatternNode patternNode) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processMessageFlowNode(patternNode, context);
      context.getDocumentWrapper().getRootElement().add(element);
      saveResult(context.getDocumentWrapper().getRootElement());

    } catch (CoreException e) {
      // Failures for pattern nodes go to standard error instead of the plugin log.
      e.printStackTrace();
    }
  }

  @Override
  public void visitSplitterNode(SplitterNode splitterNode) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processSplitter(splitterNode, context);
      context.getDocumentWrapper().getRootElement().add(element);
      saveResult(context.getDocumentWrapper().getRootElement());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }

  @Override
  public void visitUnknownNode(UnknownNode unknownNode) {
    try {
      IFlowTransformerContext context = createContext();
      // Unknown nodes already carry their XML element, so it is added as it is, without the
      // generator.
      context.getDocumentWrapper().getRootElement().add(unknownNode.getElement());
      saveResult(context.getDocumentWrapper().getRootElement());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }

  @Override
  public void visitCommentNode(CommentContainer commentNode) {
    try {
      IFlowTransformerContext context = createContext();
      // Comment nodes likewise supply their own element.
      context.getDocumentWrapper().getRootElement().add(commentNode.getElement());
      saveResult(context.getDocumentWrapper().getRootElement());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating comment", e);
    }
}

  public void setMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  public void setMuleConfiguration(MuleConfiguration muleConfiguration) {
    this.muleConfiguration = muleConfiguration;
  }

  public MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  /**
   * Works in two passes: a temporary context over the configuration gives project and server
   * details for building the empty Mule document, and the returned context wraps that document so
   * that generators write into it.
   */
  private IFlowTransformerContext createContext() throws CoreException {
    IFlowTransformerContext tempContext = NewFlowTransformerContext.create(muleProject, getMuleConfiguration());
    IDocumentWrapper document = createMuleConfiguration(tempContext);
    return NewFlowTransformerContext.create(muleProject, document);
  }

  protected IDocumentWrapper createMuleConfiguration(IFlowTransformerContext context) throws CoreException {
    IDocumentWrapper documentWrapper = DOMFactory.newW3CDocumentWrapper(context.getMuleProject().getSchemaLocationLookup());
    // The root element's name comes from the project kind's XML root node name, in the default
    // Mule namespace.
    muleNode = documentWrapper.createElement(MuleNamespaces.getMuleDefault(context.getMuleProject().getKind()
        .getXmlRootNodeName()));
    IServerDefinition serverDefinition = CoreUtils.getServerDefinition(context);
    // With no server definition the version attribute is left out; otherwise it reads as "EE-" or
    // "CE-" followed by the server's version string.
    if (serverDefinition != null) {
      boolean isEnterprise = serverDefinition.isEnterpriseRuntime();
      muleNode.addAttribute("version", (isEnterprise ? "EE" : "CE") + "-" + serverDefinition.getVersion());
    }
    documentWrapper.add(muleNode);
    return documentWrapper;
  }

  @Override
  public void visitCompartment(Compartment compartment) {}

  @Override
  public void visitCompartmentLane(CompartmentLane lane) {}

  @Override
  public void visitContainer(Container container) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      IElementWrapper element = generator.processContainer(container, context);
      context.getDocumentWrapper().getRootElement().add(element);
      saveResult(context.getDocumentWrapper().getRootElement());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }

  @Override
  public void visitNestedContainer(NestedContainer nestedContainer) {
    try {
      IFlowTransformerContext context = createContext();
      MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
      // Nested containers use the generator's deferred path rather than processContainer.
      IElementWrapper element = generator.processDeferredNestedContainer(nestedContainer, context);
      context.getDocumentWrapper().getRootElement().add(element);
      saveResult(context.getDocumentWrapper().getRootElement());
    } catch (CoreException e) {
      MuleCorePlugin.logError("Exception while generating documentation", e);
    }
  }
}
