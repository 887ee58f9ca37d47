/*
 * Extends the regex editor with a group of global filter fields placed above the pattern row, and
 * copies those fields along with the pattern on load and save.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.regex.RegExFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.regex.RegExPropertiesPage;

public class RegExGlobalPropertiesPage extends RegExPropertiesPage {

    /**
     * Assigned from addItems during the superclass constructor. It has no initializer, because one
     * would run afterwards and reset the field to null.
     */
    private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

    public RegExGlobalPropertiesPage(final IMuleProject project, final Composite parent) {
        super(project, parent);
    }

    @Override
    protected void addItems(Group mainGroup) {
        // Created before super.addItems so that the global fields come first in the group.
        globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, RegExGlobalPropertiesPage.LABEL_WIDTH);
        super.addItems(mainGroup);
    }

    @Override
    protected void loadFrom(RegExFilterProperties regexFilterProperties) {
        super.loadFrom(regexFilterProperties);
        globalFilterPropertiesGroup.loadFrom(regexFilterProperties);
    }

    @Override
    protected void saveTo(RegExFilterProperties regexFilterProperties) {
        super.saveTo(regexFilterProperties);
        globalFilterPropertiesGroup.saveTo(regexFilterProperties);
    }
}
