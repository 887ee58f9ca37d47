/*
 * Supplies the child editor element to use as a template.
 */
package org.mule.tooling.extension.api;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;

public interface IFieldEditorProvider {

	BaseChildEditorElement getTemplate();

}
