// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * A field edited as text.
 */
@XmlTransient
public abstract class BaseStringEditor extends BaseFieldEditorElement {

}
