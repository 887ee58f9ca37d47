/*
 * Lets callers show a selection's text or error text and reach the payload tree viewer.
 */
package org.mule.tooling.ui.contribution.debugger.view;

import org.eclipse.jface.viewers.TreeViewer;

public interface IObjectFieldDefinitionEditor {

  void setSelectionTextValue(String text);

  void setSelectionTextErrorValue(String text);

  TreeViewer getPayloadTreeViewer();
}
