// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;

/**
 * An element that stands inside another one (a field, a group, a library...).
 */
@XmlTransient
public abstract class BaseChildEditorElement extends AbstractBaseEditorElement {

}
