/*
 * Exposes a script evaluation view's expression control and text, its set-result-as-payload
 * button, and the composite showing the result.
 */
package org.mule.tooling.ui.contribution.debugger.view;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.contribution.debugger.view.impl.ObjectFieldDefinitionComposite;

public interface IScriptEvaluationEditor {
    Control getExpressionControl();

    String getScriptText();

    Button getSetResultAsPayload();

    ObjectFieldDefinitionComposite getResult();
}
