/*
 * Simple holder behind IFlowTransformerContext. Static factories bind it to a document and
 * project, and it starts each pass with an empty entity stack.
 */
package org.mule.tooling.core.generator;

import java.util.Stack;

import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class NewFlowTransformerContext implements IFlowTransformerContext {

  private IMuleProject muleProject;
  private IDocumentWrapper documentWrapper;
  /**
   * Created empty for each context and returned by reference, so callers push and pop on this same
   * instance while walking nested entities.
   */
  private Stack<MessageFlowEntity> entityStack = new Stack<>();

  /**
   * Targets the configuration's own document, so generated output goes straight into it.
   */
  public static IFlowTransformerContext create(IMuleProject muleProject, MuleConfiguration muleConfiguration) {
    IDocumentWrapper document = muleConfiguration.getDocument();
    return create(muleProject, document);
  }

  public static IFlowTransformerContext create(IMuleProject muleProject, IDocumentWrapper document) {
    return new NewFlowTransformerContext(document, muleProject);
  }

  /**
   * Private, so instances come only from the create methods.
   */
  private NewFlowTransformerContext(IDocumentWrapper documentWrapper, IMuleProject muleProject) {
    this.documentWrapper = documentWrapper;
    this.muleProject = muleProject;
  }

  @Override
  public Stack<MessageFlowEntity> getEntityStack() {
    return entityStack;
  }

  @Override
  public IDocumentWrapper getDocumentWrapper() {
    return documentWrapper;
  }

  @Override
  public IMuleProject getMuleProject() {
    return muleProject;
  }
}
