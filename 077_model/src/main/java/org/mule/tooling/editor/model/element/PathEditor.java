/*
 * String-based editor bound to the XML root element path, adding only dispatch to its own visit
 * overload.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "path")
public class PathEditor extends BaseStringEditor {

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

}
