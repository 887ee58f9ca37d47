/*
 * Field editor element bound to the XML root element dummy; it adds nothing beyond visitor
 * dispatch to its own overload.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement
public class Dummy extends BaseFieldEditorElement {

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);

    }
}
