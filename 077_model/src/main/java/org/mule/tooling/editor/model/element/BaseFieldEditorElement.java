// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * An element that edits one attribute or child of the configured element.
 */
@XmlTransient
public abstract class BaseFieldEditorElement extends BaseChildEditorElement {

}
