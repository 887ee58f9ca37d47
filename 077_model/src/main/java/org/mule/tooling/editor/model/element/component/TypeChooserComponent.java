// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.component;

/**
 * The component a type chooser shows.
 */
public class TypeChooserComponent extends EditorComponent {

}
