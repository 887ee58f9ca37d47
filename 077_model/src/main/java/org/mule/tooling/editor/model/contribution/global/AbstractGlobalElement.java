// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution.global;

import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;

/** A global element (configuration, endpoint, transformer, filter...) of a module. */
@XmlTransient
public abstract class AbstractGlobalElement extends AbstractContributionEditorElement {
}
