/*
 * Checks that a splitter's evaluator and custom-evaluator attributes agree: a custom value must be
 * present exactly when the evaluator is "custom". Two entry points gather the pair from different
 * sources, the XML attributes of a domain model object or the field editors open in the GUI, and
 * both pass it to validateValues, which holds the rule. If gathering the values throws, the
 * exception is printed and the component is reported as valid.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;

public class SplitterValidator implements IComponentValidator {

	private String ERROR_TEXT="Custom evaluator value should be specified when 'custom' evaluator type is selected.";
	private String ERROR_TEXT2="Custom evaluator value should be empty.";


	/**
	 * Returns MESSAGE_OK when the pair is consistent. "custom" requires a non-empty custom-evaluator.
	 * Any other evaluator, including null, requires it to be empty.
	 */
	private Message validateValues(String evaluator,
			String customEvaluator) {
		// A null evaluator falls into the else branch, as any non-"custom" value does; for
		// example, evaluator "xpath" with custom value "x" yields the second error.
		if(evaluator!=null && evaluator.equals("custom"))
		{
			// An empty string counts the same as an absent value here.
			if(customEvaluator==null || customEvaluator.length()==0)
			{
				return new ComponentValidationResult(ERROR_TEXT, 4);
			}
		}
		else
		{
			//Empty custom evaluator value
			if(customEvaluator!=null && customEvaluator.length()>0)
			{
				return new ComponentValidationResult(ERROR_TEXT2, 4);
			}
		}
		return ValidationConstants.MESSAGE_OK;
	}


	@Override
	public Message validateComponent(
			DomainEditingModelObject pNode) {
		try {
			String evaluator = pNode.getXMLAttributeValue("evaluator");
			String customEvaluator = pNode.getXMLAttributeValue("custom-evaluator");
			return validateValues(evaluator, customEvaluator);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Reached only when reading the attributes threw.
		return ValidationConstants.MESSAGE_OK;
	}


	@Override
	public Message validateComponentGUI(
			IMessageFlowNode node,List<IFieldEditor> editors) {
		try {
			String evaluator=null;
			String customEvaluator=null;

			// Only AbstractFieldEditor instances with a non-null helper id are looked at; if two
			// editors share an id the later one wins, and a missing editor leaves its value null,
			// which validateValues treats as unset.
			for (IFieldEditor editor : editors) {
				if(editor instanceof AbstractFieldEditor)
				{
					String editorId = editor.getHelper().id;
					if(editorId!=null)
					{
						if (editorId.equals("evaluator") && editor instanceof EnumFieldEditor) {
							EnumFieldEditor efe = (EnumFieldEditor) editor;
							evaluator = efe.getPublicValue();
						}
						if(editorId.equals("custom-evaluator") && editor instanceof StringFieldEditor)
						{
							StringFieldEditor sfe=(StringFieldEditor)editor;
							customEvaluator = sfe.getPublicValue();
						}
					}
				}
			}
			return validateValues(evaluator, customEvaluator);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ValidationConstants.MESSAGE_OK;
	}

}
