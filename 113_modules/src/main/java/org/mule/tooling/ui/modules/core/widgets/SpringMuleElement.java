/*
 * Extends the root mule element with a node definition and an attribute context, set through
 * setDef, so the element can list that definition's attributes and run its component validator.
 * Until setDef is called with a definition, it reports no attributes and skips validation.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.google.common.collect.Sets;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class SpringMuleElement extends RootMuleElement {
  private NodeDefinition def;
  private AttributeContext ctx;

  public void setDef(NodeDefinition def, AttributeContext ctx) {
    this.def = def;
    this.ctx = ctx;
  }

  public NodeDefinition getDef() {
    return def;
  }


  /**
   * Returns the attributes of the current definition within the current attribute context.
   */
  @Override
  public HashSet<AttributeModel> getAllProperties() {
    if (def == null) {
      return Sets.newHashSet();
    }
    // A new DefinitionElement is built on each call, and only its attribute set is kept.
    return new DefinitionElement(def, QNameUtils.get("a", null, null), ctx).getAllProperties();
  }

  @Override
  public boolean shouldIncNumber() {
    return true;
  }

  @Override
  public void validateChildren(DomainEditingModelObject parentNode, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number) {
    if (def == null) {
      return;
    }
    // Validation needs the definition's AbstractComponentMeta service and that service's
    // validator; if either is missing, nothing is reported.
    AbstractComponentMeta service = (AbstractComponentMeta) def.getService(AbstractComponentMeta.class);

    if (service == null) {
      return;
    }

    IComponentValidator componentValidator = service.getComponentValidator();

    if (componentValidator != null) {
      Message componentValidationResult = componentValidator.validateComponent(parentNode);
      // The result is compared by identity, so only the MESSAGE_OK constant itself counts as no
      // problem.
      if (componentValidationResult != ValidationConstants.MESSAGE_OK) {
        // The problem spans the whole node with the message's severity code; for example, offset
        // 120 and length 30 give the range 120 to 150.
        reporter.accept(
                componentValidationResult.getSeverity().getCode(),
                parentNode.getOffset(),
                parentNode.getOffset() + parentNode.getLength(),
                componentValidationResult.getMessage(),
                number);
      }
    }
  }

}
