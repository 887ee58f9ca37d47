/*
 * Adapts the project export page for domain projects. It shows an information note that no linked
 * applications are exported and adds no linked-project options. It also supplies its own title and
 * description. Validation adds a warning whenever the archive file name stops ending with the
 * domain's deployable artifact name.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.model.IMuleProject;

public class MuleDomainProjectExportPage extends MuleProjectExportPage {
	
	private static final String DOMAIN_EXPORT_WARNING = "The domain project will be exported without any application linked or attached.";
	private static final String DOMAIN_FILE_NAME_WARNING = "If the file name of the deployable archive is changed, be aware that references to it in a standalone execution environment could fail.";
	private static final String EXPORT_DESCRIPTION = "Export a Mule Domain project as a deployable archive.";
	private static final String EXPORT_TITLE = "Export Mule Domain Project";

	
	protected MuleDomainProjectExportPage(IMuleProject muleProject) {
		super(muleProject);
	}

	@Override
	protected void addWarningMessage(Composite composite) {
        // The note is an information icon with text rather than a page message, so it stays
        // visible beside the validation messages.
        CLabel label = new CLabel(composite, SWT.NONE);
        label.setImage(Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION));
        label.setText(DOMAIN_EXPORT_WARNING);
	}

	@Override
	protected void addLinkedProjectsOptions(Group group) {
		//Do nothing for domain projects
	}
	
    @Override
    public String getExportDescription() {
        return EXPORT_DESCRIPTION;
    }

    @Override
    public String getExportTitle() {
        return EXPORT_TITLE;
    }

    /**
     * Base validation runs first, so the file name and completion state are current before the
     * suffix check.
     */
    @Override
    protected void updatePageComplete(IMuleProject muleProject) {
        super.updatePageComplete(muleProject);

        if (!getFileNameSelected().endsWith(DomainUtils.getDeployableArtifactName(muleProject))) {
            setMessage(DOMAIN_FILE_NAME_WARNING, IMessageProvider.WARNING);
        } else {
            // Passing null clears a warning left by an earlier call, so the warning follows each
            // edit of the file name.
            setMessage(null, IMessageProvider.WARNING);
        }
    }

}
