// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.library;

import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;

/**
 * A library that the configured element requires.
 */
@XmlTransient
public abstract class AbstractLibrary extends BaseChildEditorElement {

}
