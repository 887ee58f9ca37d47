/*
 * Empty abstract JAXB base type whose @XmlSeeAlso makes TypeChooserComponent known to the binding
 * context.
 */
package org.mule.tooling.editor.model.element.component;

import jakarta.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({ TypeChooserComponent.class })
public abstract class EditorComponent {

}
