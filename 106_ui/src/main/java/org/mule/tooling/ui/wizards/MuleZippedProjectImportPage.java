/*
 * Provides a wizard page that imports a Mule project from a .jar archive. Choosing a file calls
 * updateSelectedRoot, which builds a LocateProjectsAction for the archive and the workspace root,
 * shows the project-name group and proposes a name from the file name. Editing that name renames
 * the first located project to match, then updatePageComplete checks the page again. performFinish
 * unzips the archive to a temporary directory, checks its folder structure, schedules a
 * MuleProjectImportJob on its repository folder and records an analytics event. importAction is
 * state shared by file selection, name editing, validation and finish.
 */
package org.mule.tooling.ui.wizards;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.packageManager.MuleExportProperties;
import org.mule.tooling.core.packageManager.importing.LocateProjectsAction;
import org.mule.tooling.core.packageManager.importing.ProjectImportAction;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.FileChooserComposite;

public class MuleZippedProjectImportPage extends WizardPage {

	public static final String PAGE_ID = "muleZippedProjectImportPage";
	private FileChooserComposite projectFileChooser;
	private Text txtProjectName;
	private Group rootGroup;
	/**
	 * Stays null until a file that exists and is not a directory is chosen; it is replaced on each
	 * such selection and later handed to the import job.
	 */
	private LocateProjectsAction importAction;

	protected MuleZippedProjectImportPage(String pageName) {
		super(pageName);
		setTitle("Import Mule Project");
		setDescription("Import a Mule project from a deployable archive.");
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		control.setLayout(layout);

		Group externalGroup = new Group(control, SWT.NONE);
		externalGroup.setLayout(new GridLayout(2, false));
		externalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		externalGroup.setText("Project");

		Label pkgLabel = new Label(externalGroup, SWT.NONE);
		pkgLabel.setText("File:");
		pkgLabel.setToolTipText("Choose the file of the project to import.");
		GridData data = new GridData(GridData.BEGINNING);
		data.widthHint = 120;
		pkgLabel.setLayoutData(data);

		projectFileChooser = new FileChooserComposite(externalGroup, SWT.NONE);
		projectFileChooser.setFilterExtensions(new String[] { "*.jar" });
		projectFileChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectFileChooser.addSelectionListener(new ISelectionListener() {
			@Override
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				updateSelectedRoot();
			}
		});

		rootGroup = new Group(control, SWT.NONE);
		rootGroup.setLayout(new GridLayout(2, false));
		rootGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rootGroup.setText("Mule Project");

		Label pnameLabel = new Label(rootGroup, SWT.NONE);
		pnameLabel.setText("Project Name:");
		pnameLabel.setToolTipText("Choose the name of the Mule project to be created.");
		data = new GridData(GridData.BEGINNING);
		data.widthHint = 120;
		pnameLabel.setLayoutData(data);

		txtProjectName = new Text(rootGroup, SWT.BORDER);
		txtProjectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtProjectName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					// Keep the project to be imported in sync with the chosen name
					List<String> availableProjectNames = importAction.getAvailableProjectNames();
					if (!availableProjectNames.isEmpty()) {
						String srcProjectName = availableProjectNames.get(0);
						importAction.rename(srcProjectName, txtProjectName.getText());
					}
				} catch (IOException e1) {
					MuleCorePlugin.logError("There was a problem reading available projects from file " + projectFileChooser.getFilePath(), e1);
				}

				// Checks the page again even if listing the projects failed, so the error message
				// still reflects the current input.
				updatePageComplete();
			}
		});
		// Hidden until a valid file is chosen; its visibility decides which branch of
		// updatePageComplete runs.
		rootGroup.setVisible(false);
		setControl(control);
		setPageComplete(false);
	}

	protected void updatePageComplete() {
		boolean complete = true;
		// When the name group is visible, the checks run in order and stop at the first failure: a
		// file is set, it exists, the name is non-empty, the name has no spaces, then the import
		// action's own checks.
		if (rootGroup.isVisible()) {
			String projectName = txtProjectName.getText();
			if (StringUtils.isEmpty(projectFileChooser.getFilePath())) {
				setErrorMessage("A file must be chosen.");
				complete = false;
			} else if (!getZipChooserFile().exists()) {
				setErrorMessage("File does not exist.");
				complete = false;
			} else if (StringUtils.isEmpty(projectName)) {
				setErrorMessage("Project name must not be empty.");
				complete = false;
			} else if (StringUtils.contains(projectName, ' ')) {
				setErrorMessage("Project name must not contain spaces.");
				complete = false;
			} else {
				ProjectImportAction.ImportValidationResult result = importAction.validateAllActions();
				if (result.isSuccessful()) {
					setErrorMessage(null);
				} else {
					List<String> errorMessages = result.getErrorMessages();
					// Joins the import action's messages with the platform line separator so each
					// one appears on its own line.
					String message = errorMessages.stream().collect(Collectors.joining(System.lineSeparator()));
					setErrorMessage(message);
					complete = false;
				}

			}
		} else {
			// When the name group is hidden, the archive's project names are checked against the
			// workspace instead.
			File zipChooserFile = getZipChooserFile();
			if (zipChooserFile.exists() && !zipChooserFile.isDirectory()) {
				try {
					List<String> zippedProjectsNames = getZippedProjects(zipChooserFile);
					boolean found = false;
					for (String projectName : zippedProjectsNames) {
						// A project counts as already present when any file or folder with its
						// name exists directly under the workspace location.
						File newProject = new File(CoreUtils.getWorkspaceLocation(), projectName);
						if (newProject.exists()) {
							found = true;
							break;
						}
					}
					if (found) {
						setErrorMessage("Some projects from the selected zip already exist in your workspace. Projects in zip: "
								+ zippedProjectsNames);
						complete = false;
					} else {
						setErrorMessage(null);
					}
				} catch (IOException e) {
				}
			} else {
				setErrorMessage("File does not exist.");
				complete = false;
			}
		}
		setPageComplete(complete);
	}

	protected void updateSelectedRoot() {
		File file = getZipChooserFile();
		if (file.exists() && !file.isDirectory()) {
			// The archive is paired with the workspace root's location on disk; this only happens
			// for an existing regular file, so choosing a directory leaves the previous action in
			// place.
			importAction = new LocateProjectsAction(file, ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile());
			updateFileName(file);
		}
		updatePageComplete();
	}

	private void updateFileName(File file) {
		rootGroup.setVisible(true);
		// The name is lowercased and spaces become underscores so the proposed name passes the
		// no-spaces check, e.g. "My App.JAR" becomes "my_app.jar" and then "my_app".
		String safeName = getSafeName(file.getName());
		if (!StringUtils.isEmpty(safeName)) {
			String extension = ".jar";
			if (safeName.endsWith(extension)) {
				safeName = safeName.substring(0, safeName.lastIndexOf(extension));
			}
			// Setting the text fires the modify listener, which renames the located project and
			// checks the page again.
			txtProjectName.setText(safeName);
		}
	}

	private File getZipChooserFile() {
		return new File(projectFileChooser.getFilePath());
	}

	public void setFilePath(String filePath) {
		projectFileChooser.setFilePath(filePath);
	}

	// Uses the export properties when present, otherwise lists the zipped apps under META-INF
	private List<String> getZippedProjects(File zip) throws IOException {
		String projectsInZip = (String) getPropertyFromZippedProject(zip, "mule_exported_projects");
		// The property is split on commas with no trimming, so "a,b" gives [a, b] while "a, b"
		// gives [a, " b"].
		return projectsInZip != null ? Arrays.asList(projectsInZip.split(",")) : getZippedProjectsListingZips(zip);
	}

	private List<String> getZippedProjectsListingZips(File zip) {
		List<String> apps = new ArrayList<String>();
		// matches() must cover the whole entry name, and ".*" may contain slashes, so
		// "META-INF/x/app.zip" yields "x/app".
		Pattern pattern = Pattern.compile("META-INF/(.*)\\.zip");
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry nextElement = entries.nextElement();
				Matcher matcher = pattern.matcher(nextElement.getName());
				if (matcher.matches()) {
					String appName = matcher.group(1);
					apps.add(appName);
				}
			}
		} catch (IOException e1) {
			// On an error the names collected so far are returned, which may be an empty list.
			MuleCorePlugin.logError("Error opening zip file", e1);
		}
		return apps;
	}

	private Object getPropertyFromZippedProject(File zip, String property) throws IOException {
		// Opens the archive as a zip file system so that the properties file can be read as a path
		// without extracting the archive.
		try (FileSystem zipFileSystem = FileSystems.newFileSystem(zip.toPath())) {
			Path path = zipFileSystem.getPath("/META-INF", "mule_export.properties");
			if (!Files.exists(path)) {
				return null;
			}
			try (InputStream newBufferedReader = Files.newInputStream(path, StandardOpenOption.READ)) {
				MuleExportProperties muleExportProperties = MuleExportProperties.load(newBufferedReader);
				// Only these two keys are recognised; any other property name falls through and
				// the method returns null.
				switch (property) {
				case "mule_export_version":
					return muleExportProperties.getExportVersion();
				case "mule_exported_projects":
					return muleExportProperties.getExportedProjects();
				}
			}
		}
		return null;
	}

	protected String getSafeName(String input) {
		// Uses the default locale for lowercasing.
		return input.toLowerCase().replace(' ', '_');
	}

	public boolean performFinish() {
		long startTime = System.currentTimeMillis();

		try {
			String projectFileName = projectFileChooser.getFilePath();
			File projectFile = new File(projectFileName);
			String projectName = txtProjectName.getText();

			if (!projectFile.exists()) {
				MessageDialog.openError(getShell(), "Error", "File does not exist.");
				return false;
			}

			// Only regular files whose name ends in lowercase ".jar" are accepted here.
			if (!projectFile.getName().endsWith(".jar") || !projectFile.isFile()) {
				MessageDialog.openError(getShell(), "Error", "The selection is not a .jar file.");
				return false;
			}

			// An empty name skips the clash check against existing workspace folders.
			if (!StringUtils.isEmpty(projectName)) {
				File workspaceDir = CoreUtils.getWorkspaceLocation();
				if (new File(workspaceDir, projectName).exists()) {
					MessageDialog.openError(getShell(), "Error", "A project with the given name already exists.");
					return false;
				}
			}

			// An IOException while unzipping is recorded as a failed import and then rethrown
			// unchecked.
			File tempExpandedZipFile = CoreUtils.unzipFileToTemp(projectFile);
			if (!CoreUtils.hasExpectedProjectStructure(tempExpandedZipFile)) {
				// The failure event is recorded before the user decides; if the user continues, a
				// success event is also recorded at the end.
				trackImport(Events.FAILED_IMPORT_PROJECT, startTime).addMetadata("cause", "invalid structure").track();
				boolean decision = MessageDialog.open(MessageDialog.CONFIRM, getShell(), "Warning",
						"The project you are trying to import has an invalid folder structure. \nContinue anyway?",
						MessageDialog.NONE);
				if (!decision) {
					return false;
				}
			}

			// The import job reads from the "repository" folder inside the expanded archive.
			String tempRepository = tempExpandedZipFile.getPath() + File.separator + "repository";
			final WorkspaceJob importProjectJob = new MuleProjectImportJob(importAction, projectName, tempRepository);

			// Scheduling returns at once, so the success event and the true result come when the
			// job is queued, not when it finishes.
			importProjectJob.schedule();
		} catch (IOException e) {
			trackImport(Events.FAILED_IMPORT_PROJECT, startTime).track();
			throw new RuntimeException(e);
		}

		trackImport(Events.IMPORT_PROJECT, startTime).track();
		return true;
	}

	private AnalyticsRecordsFactory trackImport(String metricId, long startTime) {
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		// Metadata is given as alternating key and value entries; "exportTimeMillis" holds this
		// import's elapsed time, e.g. a start of 1000 and an end of 1250 give "250".
		return AnalyticsRecordsFactory.single(metricId,
				new String[] { "importType", "Jar", "exportTimeMillis", String.valueOf(elapsedTime) });
	}
}
