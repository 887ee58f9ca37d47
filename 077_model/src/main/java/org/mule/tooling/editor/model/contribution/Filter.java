/*
 * JAXB-bound contribution element named filter that, beyond its base class, only hands visitors to
 * their Filter-specific visit overload.
 */
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement
public class Filter extends AbstractContributionEditorElement {

    @Override
    public void accept(IEditorElementVisitor visitor) {
        visitor.visit(this);
    }

}
