/*
 * Property page that shows the domain settings of a Mule project. The project is taken from the
 * package explorer selection when the page is constructed. createContents builds the
 * DomainSettingsComponent widgets on a new composite, then loads them from that project adapted to
 * the domain kind.
 */
package org.mule.tooling.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.ui.project.DomainSettingsComponent;
import org.mule.tooling.ui.utils.UiUtils;

public class DomainProjectPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

    private DomainSettingsComponent domainSettingsComponent = new DomainSettingsComponent();

    private IMuleProject muleProject;

    public DomainProjectPropertiesPage() {
        super();
        this.muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
    }

    @Override
    protected Control createContents(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        domainSettingsComponent.createContent(composite);
        domainSettingsComponent.loadFromMuleProject((IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(muleProject));
        return composite;
    }
}
