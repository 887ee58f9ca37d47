/*
 * Supplies a custom text viewer for an attribute editor; TextElementFieldEditor requires that
 * viewer to be a SourceViewer.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public interface TextViewerCreator {

    TextViewer create( Composite parent, IMessageFlowNode node, AttributeContext context);

}
