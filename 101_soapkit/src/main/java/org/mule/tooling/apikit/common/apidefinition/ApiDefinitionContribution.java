package org.mule.tooling.apikit.common.apidefinition;

import com.google.common.base.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.ui.authentication.ImportApiResource;

/**
 * A format of API definition that a new project can be made from (RAML, WSDL...): it tells whether
 * it handles the selected file, adds its own settings to the page, checks the selection and, when
 * the wizard finishes, sets the new project up from the definition.
 */
public interface ApiDefinitionContribution {

  String getFormatName();

  void initialize(StatusHandler status, IRunnableContext context);

  boolean handles(ISelection selection);

  Optional<Composite> createAdditionalConfigurationComposite(Composite parent);

  void onResourceSelectionChanged(ISelection selection, Optional<ImportApiResource> apiVersion);

  void setServerDefinition(ServerDefinition serverDefinition);

  void performFinish(IProgressMonitor monitor, IRunnableContext context, IMuleProject muleProject);
}
