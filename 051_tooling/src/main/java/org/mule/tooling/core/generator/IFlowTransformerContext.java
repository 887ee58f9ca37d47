/*
 * Shared state for one generation pass: the target document, the owning project, and a stack of
 * the entities being processed.
 */
package org.mule.tooling.core.generator;

import java.util.Stack;

import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface IFlowTransformerContext {

  IDocumentWrapper getDocumentWrapper();

  IMuleProject getMuleProject();

  Stack<MessageFlowEntity> getEntityStack();
}
