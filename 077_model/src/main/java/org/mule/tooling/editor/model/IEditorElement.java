// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

/**
 * An element of an editor definition.
 */
public interface IEditorElement {

  void accept(IEditorElementVisitor visitor);

}
