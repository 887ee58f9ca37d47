/*
 * Field editor bound to the XML root element list, adding only dispatch to its own visit overload.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "list")
public class ListEditor extends BaseFieldEditorElement {

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }
}
