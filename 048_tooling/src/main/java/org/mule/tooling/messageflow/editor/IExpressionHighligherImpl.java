/*
 * Contract for computing SWT style ranges that highlight expressions in an element's attribute
 * value or text node, with behaviour that can depend on the runtime version that has been set.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;

public interface IExpressionHighligherImpl {

	StyleRange[] highlightAttributeValue(IDOMElement el, IDOMAttr atr);

	StyleRange[] highlightTextValue(IDOMElement el, IDOMText ts);

	void setVersion(String runtimeVersion);

}
