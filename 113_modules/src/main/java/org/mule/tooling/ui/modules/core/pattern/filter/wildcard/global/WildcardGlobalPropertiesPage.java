/*
 * Extends the wildcard filter properties page with a global filter section. The global group is
 * built before the inherited fields. Loading and saving run the inherited step first, then pass
 * the same properties object to the global group.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.wildcard.WildcardFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.wildcard.WildcardPropertiesPage;

public class WildcardGlobalPropertiesPage extends WildcardPropertiesPage {

    private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

    public WildcardGlobalPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
    }

    @Override
    protected void addItems(Group mainGroup) {
        // Assigned here because loadFrom and saveTo both dereference this field, so neither may
        // run before addItems has built the group.
        globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, 105);
        super.addItems(mainGroup);
    }

    @Override
    protected void loadFrom(WildcardFilterProperties wildcardFilterProperties) {
        super.loadFrom(wildcardFilterProperties);
        globalFilterPropertiesGroup.loadFrom(wildcardFilterProperties);
    }

    @Override
    protected void saveTo(WildcardFilterProperties wildcardFilterProperties) {
        super.saveTo(wildcardFilterProperties);
        globalFilterPropertiesGroup.saveTo(wildcardFilterProperties);
    }


}
