/*
 * Supplies the WSDL option of an API definition contribution. It accepts WSDL file selections,
 * checks the loaded definition against the runtime and its services and ports, and on finish
 * scaffolds a SOAP project. A StackLayout switches between an info label that shows errors and the
 * ServicePortChooser. onResourceSelectionChanged decides which of the two is on top and reports
 * completion through the StatusHandler given to initialize. initialize and
 * createAdditionalConfigurationComposite must run before any selection change, since that path
 * uses the handler, the stack and the chooser. performFinish adds the extension, copies local WSDL
 * files under src/main/wsdl and generates flows for the chosen service and port.
 */
package org.mule.tooling.soapkit;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.wsdl.Definition;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.apikit.common.apidefinition.ApiDefinitionContribution;
import org.mule.tooling.apikit.common.apidefinition.StatusHandler;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.ModuleContributionManager;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.soapkit.common.ProjectMavenizer;
import org.mule.tooling.soapkit.common.SoapkitUtils;
import org.mule.tooling.soapkit.scaffolder.FlowGenerator;
import org.mule.tooling.soapkit.wizard.WSDLInstrospecter;
import org.mule.tooling.ui.authentication.ImportApiResource;
import org.mule.tooling.ui.utils.GrayedTooltipTextListener;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class SoapApiDefinitionContribution implements ApiDefinitionContribution {

	private StatusHandler statusHandler;
	private String wsdlLocation;
	private Definition definition;
	private ServerDefinition serverDefinition;
	private Composite stackingComposite;
	private StackLayout stackLayout;
	private Composite servicePortComposite;
	private Composite infoComposite;
	private Label infoLabel;
	private ServicePortChooser servicePortChooser;
	
	/**
	 * The ".." segment, used to count how many parent-directory steps a referenced file's relative
	 * path begins with.
	 */
	private static final Path parentDirectoryPath = new Path("..");

	public String getFormatName() {
		return "WSDL";
	}

	public void initialize(StatusHandler status, IRunnableContext context) {
		this.statusHandler = status;
	}

	public boolean handles(ISelection selection) {
		String filePath = getStringValue(selection);
		// isEmpty is tested first, so the null path of an empty selection never reaches new File.
		// Beyond that, the file must exist and either end in ".wsdl" in any case or be recognised
		// by WSDLUtils.isWsdlFile.
		if(selection.isEmpty() || !new File(filePath).exists()) return false;
		return filePath.toLowerCase().endsWith(".wsdl") || WSDLUtils.isWsdlFile(filePath);
	}

	public Optional<Composite> createAdditionalConfigurationComposite(Composite parent) {
		stackingComposite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		stackingComposite.setLayout(stackLayout);
		infoComposite = createInfoComposite(stackingComposite);
		servicePortChooser = new ServicePortChooser();
		servicePortComposite = servicePortChooser.createControl(stackingComposite, 4);
		stackLayout.topControl = infoLabel;
		return Optional.of(stackingComposite);
	}

	private Composite createInfoComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		infoLabel = new Label(composite, SWT.NONE);
		infoLabel.setText("");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(infoLabel);
		infoLabel.setForeground(GrayedTooltipTextListener.getInactiveColor());
		return composite;
	}

	private String getStringValue(ISelection selection) {
		return (String) ((IStructuredSelection) selection).getFirstElement();
	}

	@Override
	public void performFinish(IProgressMonitor monitor, IRunnableContext context, final IMuleProject muleProject) {
		// The callable runs with the project set as design context. It creates the config only
		// when the last selection loaded a definition, and the mavenizer runs after it returns.
		StudioDesignContextRunner.runSilentWithMuleProjectInUI(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				addSoapkitExtension(muleProject);
				if (definition != null)
					createMuleConfig(muleProject);
				return null;
				
			}
		}, muleProject);
		new ProjectMavenizer().execute(muleProject, null);
	}



	@Override
	public void onResourceSelectionChanged(ISelection selection, Optional<ImportApiResource> apiVersion) {
		wsdlLocation = getStringValue(selection);
		definition = WSCDefinitionCache.getInstance().getServiceDefinition(wsdlLocation);
		// The runtime check comes first and is skipped when no server definition has been set. A
		// runtime outside the range [3.7,10) fails even when the WSDL is valid.
		if(serverDefinition!=null && !ServerMatcher.fromString("[3.7,10)").matches(serverDefinition)){
			setErrorMessage("Selected runtime doesn't support WSDL definition");
		} else if (definition != null) {
			Map<String, List<String>> servicesAndPorts = SoapkitUtils.getServicesAndPorts(definition);
			// No services gives a service error, and services whose port lists are all empty give
			// a port error. Otherwise the chooser is filled and the chooser page is shown. For
			// example, {A=[], B=[p1]} passes the check because B has a port.
			if(servicesAndPorts.size() > 0) {
				if(!hasOneValue(servicesAndPorts)){
					setErrorMessage("Specified WSDL does not contain any port declarations");
					return;
				} 
				servicePortChooser.setInput(servicesAndPorts);
				clearErrors();
			} else {
					setErrorMessage("Specified WSDL does not contain any service declarations");
			}
		}
		else {
			setErrorMessage("Specified WSDL is an invalid File or URL");
		}
	}

	private void clearErrors() {
		statusHandler.clearErrors();
		statusHandler.setPartComplete(true);
		// Raises the chooser above the info page; layout() is needed for the stack to redraw.
		stackLayout.topControl = servicePortComposite; 
		stackingComposite.layout();
	}

	private void setErrorMessage(String errorMessage) {
		statusHandler.setPartComplete(false);
		statusHandler.setErrorMessage(errorMessage);
		infoLabel.setText(errorMessage);
		stackLayout.topControl = infoComposite; 
		stackingComposite.layout();
	}

	/**
	 * Returns true as soon as any service has at least one port, and false for an empty map.
	 */
	private boolean hasOneValue(Map<String, List<String>> servicesAndPorts) {
		Collection<List<String>> values = servicesAndPorts.values();
		for (List<String> strings : values) {
			if(!strings.isEmpty()) return true;
		}
		return false;
	}

	public void createMuleConfig(IMuleProject muleProject) throws CoreException, IOException {
		
		// A remote URL is passed unchanged both as the location and as the relative path. Only
		// local files are copied.
		String wsdlRelativePath = wsdlLocation;

		if(!CoreUtils.isRemoteUrl(wsdlLocation)) {
			wsdlRelativePath = copyWsdlFilesToProject(muleProject, wsdlLocation);
			
		}
		FlowGenerator.scaffoldNewConfig(new NullProgressMonitor(), muleProject, getMuleConfig(muleProject), wsdlLocation,wsdlRelativePath,servicePortChooser.getSelectedService(),servicePortChooser.getSelectedPort());
	}
	
	private String copyWsdlFilesToProject(IMuleProject muleProject, String filePathOrUrl) throws IOException {
		File apiFolderAsFile = muleProject.getFolder("src/main/wsdl").getRawLocation().toFile();
		int maxUpLevels = copyReferencedFilesToProject(muleProject, filePathOrUrl,apiFolderAsFile);
		File targetFolder = apiFolderAsFile;
		File wsdlFile = new File(filePathOrUrl);
		String wsdlRelativePath = "";
		Path path = new Path(filePathOrUrl);
		// This keeps the WSDL as many folders deep as its references climb, so they still resolve
		// inside src/main/wsdl. For example, with maxUpLevels 2 and /a/b/c/svc.wsdl, the folder
		// /a/b/c keeps b/c. The file goes to src/main/wsdl/b/c and the result is b/c/svc.wsdl.
		if (maxUpLevels > 0) {
			String wsdlFileName = path.lastSegment();
			IPath pathToWsdl = path.removeLastSegments(1);
		    pathToWsdl = pathToWsdl.removeFirstSegments(pathToWsdl.segmentCount() - maxUpLevels);
			targetFolder = new File(apiFolderAsFile,pathToWsdl.toOSString());
			targetFolder.mkdirs();
		    wsdlRelativePath = pathToWsdl.append(wsdlFileName).toOSString();
		} else {
			 wsdlRelativePath = path.lastSegment();
		}
		FileUtils.copyFileToDirectory(wsdlFile, targetFolder);
		return wsdlRelativePath;
	}

	private int copyReferencedFilesToProject(IMuleProject muleProject, String filePathOrUrl,File apiFolderAsFile) throws IOException  {
		 // Each key is read as a source file path, and each value as that file's relative path,
		 // which may start with "..".
		 Map<String, String> mappedFiles = new WSDLInstrospecter(muleProject,filePathOrUrl).instropect(new NullProgressMonitor());
		 int maxUpLevels = 0;
		 for (Map.Entry<String, String> entry : mappedFiles.entrySet()) {
			IPath path = new Path(entry.getValue());
			int upLevels = 0;
			// Strips and counts leading ".." segments; for example, "../../x.xsd" gives 2 and
			// leaves "x.xsd".
			while (parentDirectoryPath.isPrefixOf(path)) {
			    upLevels++;
			    path = path.removeFirstSegments(1);
			}
			maxUpLevels = Math.max(maxUpLevels,upLevels);
			File sourceFile = new File(entry.getKey());
			File targetFolder;
			if(path.segmentCount() > 1) {
				targetFolder = new File(apiFolderAsFile, path.toOSString());
				targetFolder.mkdirs();
			} else {
				targetFolder = apiFolderAsFile;
			}
			
			FileUtils.copyFileToDirectory(sourceFile, targetFolder);
		 }
		 // The deepest climb among all referenced files, or 0 when none of them start with "..".
		 return maxUpLevels;
	}
	
	private IFile getMuleConfig(IMuleProject muleProject) throws CoreException {
		// The first member with an "xml" extension wins. Otherwise the result is a handle to
		// src/main/app/<project name>.xml, which may not exist yet.
		IResource[] resources = muleProject.getMuleAppsFolder().members();
		for (IResource resource : resources) {
			if ("xml".equals(resource.getFileExtension()))
				return (IFile) resource;
		}
		String xmlFileName = File.separator + muleProject.getName() + "." + "xml";
		return muleProject.getJavaProject().getProject().getFile("src/main/app" + xmlFileName);
	}
	
	public void setServerDefinition(ServerDefinition serverDefinition) {
		this.serverDefinition = serverDefinition;
	}

	private void addSoapkitExtension(IMuleProject muleProject) {
		try {
			Map<String, ExternalContributionMuleModule> externalContributions = ModuleContributionManager.getInstance()
					.getExternalContributionsMappedById(muleProject.getServerDefinition());
			ExternalContributionMuleModule soapkitExtension = externalContributions
					.get("org.mule.tooling.soapkit.contribution");
			muleProject.addMuleExtension(soapkitExtension);
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem adding APIkit components to the new project", e);
		}
	}


	
}
