/*
 * Property page for flow reference nodes. The inherited attributes page builds its fields from a
 * FlowRefAttributes description, and each getAttributes call returns a new instance.
 */
package org.mule.tooling.ui.modules.core.pattern.flowref;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

public class FlowRefPropertiesPage extends AttributesPropertyPage {

    public FlowRefPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
    }

    @Override
    protected Attributes getAttributes() {
        return new FlowRefAttributes();
    }
}
