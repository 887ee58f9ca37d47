/*
 * Checks an element's inline DataWeave script by passing its text to the project's DataWeave
 * language service, and turns the first reported error into an error message. If there is no
 * current Mule project, or the script lives in an external resource, the result is OK. The
 * GUI-time hook always reports OK.
 */
package org.mule.tooling.ui.dfl.contribution.validation;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentTextNode;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;
import org.mule.weave.v2.editor.ValidationMessages;

public class DFLValidator implements IComponentValidator {

  public static final String ERROR_MESSAGE = "There are errors in the DataWeave script";
  /**
   * Name of the attribute whose presence marks a script kept in an external resource.
   */
  public static final String RESOURCE = "resource";

  public DFLValidator() {
  }

  @Override
  public Message validateComponent(DomainEditingModelObject pNode) {
    Message result = ValidationConstants.MESSAGE_OK;
    // Scripts loaded from an external resource have no inline text to validate
    if (pNode.getTextNode() == null && pNode.getXMLAttributeValue(RESOURCE) != null) {
      return result;
    }
    // Without a current project no language service can be obtained, so the method falls through
    // to the OK result.
    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    if (muleProject != null) {
      DataWeaveLanguageService service = DataWeaveLanguageService.getInstance(muleProject);
      IDocumentTextNode textNode = pNode.getTextNode();
      // Stays empty when the element has no text or only blank text, so an empty document is still
      // sent for validation.
      String textToValidate = "";
      if (textNode != null && textNode.getText() != null && !textNode.toString().trim().isEmpty()) {
        // Expression-wrapped text is reduced to its inner expression value before validation;
        // other text is passed as is.
        textToValidate = ExpressionUtils.isExpression(textNode.getText()) ? ExpressionUtils.getExpressionValue(textNode.getText()) : textNode.getText();
      }
      ValidationMessages validationResult = service.validateScript(new Document(textToValidate), IDataSenseProvider.create(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT), true);
      // Only the first error message becomes the result; any further errors are dropped.
      if (validationResult.errorMessage().length > 0) {
        return MessageBuilder.newErrorMessage(validationResult.errorMessage()[0].message().message()).build();
      }
    }
    return result;
  }

  @Override
  public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
    // Never reports a problem, whatever editors are passed.
    return ValidationConstants.MESSAGE_OK;
  }

}
