/*
 * Properties page for a poll node whose fields come from the inbound attribute definitions that
 * PollAttributes reads from poll.xml.
 */
package org.mule.tooling.ui.modules.core.multisource.poll;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

/**
 * Generate the properties page for the poll element.
 * 
 * 
 */
public class PollPropertiesPage extends AttributesPropertyPage {
    public PollPropertiesPage(IMuleProject muleProject, Composite parent) {
        super(muleProject, parent);
    }

    @Override
    protected Attributes getAttributes() {
        // A new PollAttributes, and so a fresh read of poll.xml, happens on every call.
        return new PollAttributes().getInboundAttributes();
    }
}
