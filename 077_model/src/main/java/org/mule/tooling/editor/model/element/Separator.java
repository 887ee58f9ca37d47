/*
 * Field editor bound to the XML root element separator, adding only dispatch to its own visit
 * overload.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement
public class Separator extends BaseFieldEditorElement {

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

}
