/*
 * Models an Eclipse Java project that holds a Mule custom policy: its descriptor lives in
 * mule-policy.xml at the project root, and its XML configuration and YAML template live in
 * src/main/policy. getOrCreateMuleProject lazily loads the descriptor from disk or builds one from
 * initialization data, caching it in policyDescriptor, which save, the selection setters and
 * getPolicyDescriptor share. initializeFilesAndFolders prepares the folders and then resolves the
 * selected XML and YAML files, which createPolicyFiles reads before copying blank templates for
 * missing ones. Saving marshals the descriptor with JAXB and writes or replaces the descriptor
 * file, and a registered listener repeats this whenever one of the project's configurations is
 * saved.
 */
package org.mule.tooling.core.impl.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleProjectVisitor;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.MulePolicyProjectDescriptor;
import org.mule.tooling.model.project.MuleProjectDescriptor;
import org.mule.tooling.model.project.MuleProjectDescriptorVersion;

public class MuleCustomPolicyProject extends BaseMuleProject implements IMuleCustomPolicyProject {


	/**
	 * Classpath resource paths of the bundled blank files, which copyFile reads through the class
	 * loader of CoreUtils.
	 */
	public static final String BASE_BLANK_FILES_DIRECTORY = "base-policy-files/"; //$NON-NLS-1$
	public static final String BASE_BLANK_TEMPLATE_FILE = BASE_BLANK_FILES_DIRECTORY + "blank-policy-template.yaml"; //$NON-NLS-1$
	public static final String BASE_BLANK_CONFIG_FILE = BASE_BLANK_FILES_DIRECTORY + "blank-policy-config.xml"; //$NON-NLS-1$
	/**
	 * Files the user edits; loadSelectedFiles resolves them and the setters keep the descriptor's
	 * file names in step with them.
	 */
	private IFile selectedXmlFile;
	private IFile selectedYamlFile;
	/**
	 * Cached descriptor; null until getOrCreateMuleProject or createMuleProjectDescriptor assigns
	 * it.
	 */
	private MulePolicyProjectDescriptor policyDescriptor;

	public MuleCustomPolicyProject(IJavaProject javaProject) {
        super(javaProject);
    }

    @Override
    public MuleProjectKind<?> getKind() {
        return MuleProjectKind.CUSTOM_POLICY;
    }

    @Override
    protected void initializeFilesAndFolders(IProject project) throws CoreException {
    	CoreUtils.prepareMuleCustomPolicyProjectFolders(project);
    	// Runs after the folders are prepared, so the fallback scan in loadSelectedFiles can list
    	// src/main/policy.
    	loadSelectedFiles();
    }

    private void loadSelectedFiles() {
    	// Resolves the file named in the descriptor, building or loading the descriptor on first
    	// use. If that file is missing, the first existing .xml member of the policy folder is
    	// selected instead. If there is none, the nonexistent file stays selected, and
    	// createPolicyFiles treats it as missing.
    	IFile selectedFile = getPolicyFolder().getFile(((MulePolicyProjectDescriptor) getOrCreateMuleProject()).getXmlFileName());
		this.selectedXmlFile = selectedFile;
		if(!selectedFile.exists()){
			IFile otherXml = getFileWithExtension("xml");
			if(otherXml != null){
				this.selectedXmlFile = otherXml;
			}
		}
    	// Same resolution for the YAML template, with .yaml as the fallback extension.
    	selectedFile = getPolicyFolder().getFile(((MulePolicyProjectDescriptor) getOrCreateMuleProject()).getYamlFileName());
		this.selectedYamlFile = selectedFile;
		if(!selectedFile.exists()){
			IFile otherYaml = getFileWithExtension("yaml");
			if(otherYaml != null){
				this.selectedYamlFile = otherYaml;
			}
		}
	}

	/**
	 * Reads both selected fields, so loadSelectedFiles must have run first. Each selection that
	 * does not exist gets a copy of the bundled blank file named after the project; for example,
	 * project "auth" gets auth.yaml and auth.xml. The selected fields are not changed here. The
	 * deep refresh then brings the new resources into the workspace.
	 */
	public void createPolicyFiles() {
		IProject project = getJavaProject().getProject();
		if (project != null) {
			if(!selectedYamlFile.exists()) {
				copyFile(project,BASE_BLANK_TEMPLATE_FILE,getPolicyTemplateFilename(project));
			}
			if(!selectedXmlFile.exists()) {
				copyFile(project,BASE_BLANK_CONFIG_FILE,getPolicyConfigurationFilename(project));
			}
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Returns the first existing file member whose extension matches the argument exactly, with no
	 * dot and case-sensitive. It returns null when nothing matches or the folder cannot be listed.
	 * When several files match, member order decides which one is chosen.
	 */
	private IFile getFileWithExtension(String extension) {
		try {
			for(IResource file: getPolicyFolder().members()){
				if (file instanceof IFile && file.exists() && extension.equals(file.getFileExtension())) {
					return (IFile)file;
				}
			}
			return null;
		} catch (CoreException e) {
			MuleCorePlugin.logError("Unable to get policy folder members", e);
			e.printStackTrace();
		}
		return null;
			
	}

	/**
	 * Default file names come from the project name; both createMuleProjectDescriptor and
	 * createPolicyFiles use them.
	 */
	private String getPolicyConfigurationFilename(IProject project) {
		return project.getName() + ".xml";
	}

	private String getPolicyTemplateFilename(IProject project) {
		return project.getName() + ".yaml";
	}

	private void copyFile(IProject project, String fileToCopy, String fileName) {
		try {
			// Reads the template as UTF-8 text. Read or create failures are logged, and no file is
			// written.
			String emptyConfig = inputStreamToString(CoreUtils.class.getClassLoader().getResourceAsStream(fileToCopy));

			MuleResourceUtils.createFile(project, getPolicyFolder(), emptyConfig, fileName);
		} catch (IOException | CoreException e) {
			e.printStackTrace();
			MuleCorePlugin.logError("Can't create file to copy", e);
		}
	}

    /**
     * Fills a fresh descriptor from initData, using as fallbacks the project name, the project
     * comment (or "" when there is no description) and an empty runtime id. It then stamps the
     * latest schema version and the default file names and caches the result. If reading the
     * description fails, the error is logged and the description stays unset.
     */
    protected MulePolicyProjectDescriptor createMuleProjectDescriptor(IProject project, ProjectInitializationData initData) {
		MulePolicyProjectDescriptor temporaryMuleProject = new MulePolicyProjectDescriptor();
        temporaryMuleProject.setName(initData.getName(project.getName()));
        try {
            temporaryMuleProject.setDescription(initData.getDescription(project.getDescription() != null ? project.getDescription().getComment() : ""));
        } catch (CoreException e) {
            MuleCorePlugin.logError("Unable to read project description", e);
        }
        temporaryMuleProject.setRuntimeId(initData.getRuntimeId(""));
        temporaryMuleProject.setSchemaVersion(MuleProjectDescriptorVersion.getLatest().getLabel());
        temporaryMuleProject.setXmlFileName(getPolicyConfigurationFilename(project));
        temporaryMuleProject.setYamlFileName(getPolicyTemplateFilename(project));
        policyDescriptor = temporaryMuleProject;
        return temporaryMuleProject;
    }

    @Override
    public void save() throws CoreException {
    	 if (getJavaProject() == null) {
             throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Mule project not associated with a Java project.", null));
         }
         IFile projFile = getMuleProjectDescriptorFile();
         // Persists the cached descriptor, including file names changed by the selection setters.
         create(policyDescriptor, projFile);
    }


	/**
	 * Refreshes the file first so that exists() reflects the disk. An existing file is overwritten
	 * with local history kept; otherwise it is created with force set. getBytes encodes in the
	 * platform default charset.
	 */
	public static void create(MulePolicyProjectDescriptor project, IFile file) throws CoreException {
		String xml = getXml(project);
		InputStream input = null;
		try {
			input = new ByteArrayInputStream(xml.getBytes());
			file.refreshLocal(IResource.DEPTH_ZERO,null);
			if(file.exists())
				file.setContents(input,IResource.KEEP_HISTORY,null);
			else
				file.create(input, true, null);
		}  finally {
			IOUtils.closeQuietly(input);
		}
	}

		/**
		 * The JAXB context knows only the policy descriptor class, so the argument must be one at
		 * runtime. Marshalling errors are rethrown as CoreException with ERROR status.
		 */
		public static String getXml(MuleProjectDescriptor project) throws CoreException {
			ByteArrayOutputStream output = null;
			try {
				JAXBContext context = JAXBContext.newInstance(MulePolicyProjectDescriptor.class);
				Marshaller marshaller = context.createMarshaller();
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				output = new ByteArrayOutputStream();
				marshaller.marshal(project, output);
				return new String(output.toByteArray());
			} catch (JAXBException e) {
				throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
			} finally {
				IOUtils.closeQuietly(output);
			}
		}

    protected MulePolicyProjectDescriptor getOrCreateMuleProject() {
        // With empty initialization data, a newly built descriptor takes every fallback from the
        // project itself.
        return getOrCreateMuleProject(ProjectInitializationData.EmptyData.instance());
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the descriptor is cached, and
     * the second check under the lock stops two threads from both building it.
     */
    protected MulePolicyProjectDescriptor getOrCreateMuleProject(ProjectInitializationData initData) {
        MulePolicyProjectDescriptor result = policyDescriptor;
        if (result == null) {
            synchronized (this) {
                result = policyDescriptor;
                if (policyDescriptor == null) {
                    IFile muleToolingConfigFile = getMuleProjectDescriptorFile();
                    MulePolicyProjectDescriptor initializeMuleProjectFile = null;
                    // Checks the local file system rather than the workspace resource, so a
                    // descriptor on disk that is not yet refreshed still counts. Only a newly
                    // built descriptor also registers for extension events.
                    if (!getMuleProjectDescriptorFile().getLocation().toFile().exists()) {
                        initializeMuleProjectFile = createMuleProjectDescriptor(getJavaProject().getProject(), initData);
                        registerAsExtensionEventsListener();
                    } else {
                        try {
                            initializeMuleProjectFile = MuleResourceUtils.loadMulePolicyProject(muleToolingConfigFile);
                            synchronizeProjectClasspath(initializeMuleProjectFile);
                        } catch (CoreException e) {
                            MuleCorePlugin.logError("Unable to load mule-project.xml file located at " + muleToolingConfigFile.getFullPath(), e);
                            initializeMuleProjectFile = createMuleProjectDescriptor(getJavaProject().getProject(), initData);
                        }
                    }
                    // Runs only when the cache is first filled here, so this path registers the
                    // save listener once.
                    this.registerAsMuleEditorSaveListener();
                    result = initializeMuleProjectFile;
                    policyDescriptor = initializeMuleProjectFile;
                }
            }
        }
        return result;
    }

    @Override
    public IFolder getMuleAppsFolder() {
        // Returns the same folder as getPolicyFolder.
        return getJavaProject().getProject().getFolder("src/main/policy");
    }

	@Override
    public IFolder getPolicyFolder() {
        return getJavaProject().getProject().getFolder("src/main/policy");
    }

    @Override
    public List<IClasspathEntry> getSourceFolderEntries() {
        List<IClasspathEntry> sourceFolders = new ArrayList<>();
        IFolder policyFolder = getPolicyFolder();
        // The policy folder is the only source entry added to the classpath.
        IClasspathEntry srcResEntry = JavaCore.newSourceEntry(policyFolder.getFullPath());
        sourceFolders.add(srcResEntry);
        return sourceFolders;
    }

    @Override
    public IFile getMuleProjectDescriptorFile() {
        return getJavaProject().getProject().getFile("mule-policy.xml");
    }

    public Map<String, String> getEnvironmentVariables() {
        // Each call returns a new empty, mutable map.
        Map<String, String> emptyMap = new HashMap<String, String>();
        return emptyMap;
    }

    @Override
    public void accept(IMuleProjectVisitor visitor) {
        visitor.visit(this);
    }

	@Override
	public IFile getSelectedXmlFile() {
		return selectedXmlFile;
	}

	@Override
	public void setSelectedXmlFile(IFile selectedXmlFile) {
		this.selectedXmlFile = selectedXmlFile;
		// Stores only the name, since loadSelectedFiles resolves names inside the policy folder.
		// Unlike the YAML setter, this one needs a non-null file.
		getPolicyDescriptor().setXmlFileName(selectedXmlFile.getName());
	}

	@Override
	public IFile getSelectedYamlFile() {
		return selectedYamlFile;
	}

	@Override
	public void setSelectedYamlFile(IFile selectedYamlFile) {
		this.selectedYamlFile = selectedYamlFile;
		// Null clears the selection and stores an empty name in the descriptor.
		if (selectedYamlFile == null) {
			getPolicyDescriptor().setYamlFileName("");
		} else {
			getPolicyDescriptor().setYamlFileName(selectedYamlFile.getName());
		}
	}

	public MulePolicyProjectDescriptor getPolicyDescriptor() {
		return policyDescriptor;
	}
	
	/**
	 * The stream is closed even when reading fails.
	 */
	private static String inputStreamToString(InputStream inputStream) throws IOException {
        try {
            return IOUtils.toString(inputStream, "UTF-8");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }






    /**
     * Saves the policy descriptor (its selected files) whenever a configuration of this project is saved.
     */
    private void registerAsMuleEditorSaveListener() {
        new org.mule.tooling.utils.eventbus.EventBusHelper().registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_CONFIG_SAVE,
            (org.mule.tooling.core.event.IMuleConfigSaveListener) (muleProject, muleConfiguration) -> {
                // Save events arrive for every project, so the identity check limits saving to
                // this one; errors are logged, not rethrown.
                if (muleProject == this) {
                    try {
                        save();
                    } catch (CoreException e) {
                        MuleCorePlugin.logError("Could not save the policy descriptor of " + getName(), e);
                    }
                }
            });
    }
}
