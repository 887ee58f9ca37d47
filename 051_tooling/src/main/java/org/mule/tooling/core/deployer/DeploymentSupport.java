/*
 * Builds the local deployment layout under the workspace root, .mule/apps/<project> beside
 * .mule/lib/shared/default, and copies project folders into it; static helpers write the
 * mule-deploy.properties and mule-app.properties descriptors inside the project's application
 * artifacts folder. An instance must have initialize called first, because the copy methods,
 * copyLog4jPropertiesFile and getDeploymentClassesFolder read the project and target folder it
 * sets. Copies go through commons-io FileUtils, and every IOException is rethrown as a
 * CoreException carrying a status from MuleCorePlugin.
 */
package org.mule.tooling.core.deployer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

@SuppressWarnings("restriction")
public class DeploymentSupport {
	
    /**
     * Resolved against the workspace root's filesystem location, e.g. /ws becomes /ws/.mule.
     */
    public static final String MULE_LAUNCH_DIRECTORY = ".mule";
    public static final String MULE_APPS_DIRECTORY = "apps";
    /**
     * Nested path under .mule, so initialize creates it with mkdirs to build the intermediate lib
     * and shared folders.
     */
    public static final String MULE_DEFAULT_DOMAIN_DIRECTORY = "lib/shared/default";
    /**
     * Key in mule-deploy.properties whose value is a comma-separated list of config file names.
     */
    public static final String CONFIG_RESOURCES = "config.resources";
    
    private IMuleProject muleProject;
    private File muleFolder;
    private File appsFolder;
    private File projectFolder;
    
    /**
     * Create the .mule and apps directories as
     * necessary. Delete anything in the 
     * apps directory if <code>deleteExisting</code>
     * is set.
     * 
     * @param muleProject
     * @param deleteExisting
     */
    public void initialize( IMuleProject muleProject, boolean deleteExisting ) throws CoreException 
    {
    	// Example: workspace /ws and project orders give muleFolder /ws/.mule, appsFolder
    	// /ws/.mule/apps and projectFolder /ws/.mule/apps/orders.
    	this.muleProject = muleProject;
    	
    	// create .mule if it doesn't already exist
    	muleFolder = getMuleLaunchFolder();
    	
    	// create .mule/lib/shared/default path if it doesn't exist
        File defaultDomain = new File(muleFolder, MULE_DEFAULT_DOMAIN_DIRECTORY);
        if (!defaultDomain.exists())
            defaultDomain.mkdirs();

        // create .mule/apps if it doesn't already exist
        appsFolder = new File(muleFolder, MULE_APPS_DIRECTORY);
        
        // delete apps directory if necessary
        if (deleteExisting && appsFolder.exists()) {
            // apps is shared by every project deployed from this workspace, so deleting it removes
            // all their folders, not only this project's.
            try {
				FileUtils.deleteDirectory(appsFolder);
			} catch (IOException e) {
                throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to delete applications directory for launch.", e));
			}
        }
        
        // mkdir is enough here and for the project folder because each parent already exists at
        // this point.
        if (!appsFolder.exists())
        	appsFolder.mkdir();
        
        // create the project folder inside apps if it doesn't exist
        String projectName = muleProject.getJavaProject().getProject().getName();
        projectFolder = new File(appsFolder, projectName);
        if (!projectFolder.exists())
        	projectFolder.mkdir();
                
    }
    
    public static File getMuleLaunchFolder()
    {
        File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        File muleFolder = new File(root, MULE_LAUNCH_DIRECTORY);
        // Created on demand, so any caller, static ones included, gets an existing folder back.
        if (!muleFolder.exists())
            muleFolder.mkdir();
        return muleFolder;
    }
    
	/**
     * Copy Config files and directories from an IMuleProject to a deployment
     * destination. The destination must not be the Eclipse project directory.
     * 
     * @return List of files copied.
     * @throws CoreException
     */
    public List<File> copyConfigFilesAndDirectories() throws CoreException 
    {
    	IFolder src = muleProject.getMuleAppsFolder();
    	// Skips top-level entries whose name starts with a dot; the copy lands directly in the
    	// project folder root, not in a subfolder.
    	List<File> copied = copyFilesAndDirectories(src, projectFolder, "[\\.].*");
		return copied;
    }

    /**
     * Copy Data Mapping files from an IMuleProject to a deployment
     * destination. The destination must not be the Eclipse project directory.
     * 
     * @return List of files copied.
     * @throws CoreException
     */
    public List<File> copyDataMappingFiles() throws CoreException 
    {
    	IFolder src = muleProject.getDataMappingsFolder();
    	// Uses the same dot-name exclusion and target as the config copy, so same-named files from
    	// both folders overwrite each other in whichever order the caller runs them.
    	List<File> copied = copyFilesAndDirectories(src, projectFolder, "[\\.].*");
		return copied;
    }
    
    /**
     * Copy the external contributions libraries
     * @return List of files copied.
     * @throws CoreException 
     */
    public List<File> copyExternalContributionsLibraries() throws CoreException 
    {
    	return CoreUtils.copyExternalContributionsLibraries(muleProject, projectFolder);
	}


    /**
     * List Config files (not Data Mapping files) in an App directory.
     * 
     * @return List of config files.
     */
    public List<File> listConfigFiles() throws CoreException {
    	return CoreUtils.listFiles(muleProject.getMuleAppsFolder(), "xml");
    }
    
    /**
     * Copy Application files from an IMuleProject to a deployment
     * destination. The destination must not be the Eclipse project directory.
     * 
     * @return List of files copied.
     * @throws CoreException
     */
    public List<File> copyApplicationFiles() throws CoreException 
    {
    	// No exclusion pattern, so unlike the config copy, names starting with a dot are copied
    	// too.
    	List<File> copied = copyFilesAndDirectories(muleProject.getApplicationArtifactsFolder(), projectFolder, null);
		return copied;
    }



	protected List<File> baseCopyFiles(IFolder src, File dest, boolean includeDirectories, String exclude) throws CoreException {
    	
    	List<File> copied = new ArrayList<File>();
    	
    	// members returns only direct children; deeper content is reached through copyDirectory,
    	// which ignores the exclude pattern.
    	IResource [] list = src.members();
		Pattern excludePattern = null;
		if (exclude != null) {
			// Compiled once per call and tested with matches, which must match the whole name:
			// with [\\.].* the name .gitkeep is skipped but flow.xml is kept.
			excludePattern = Pattern.compile(exclude);
		}
		
		for (IResource res : list) {
			int resType = res.getType();
			// With includeDirectories false only members of type FILE pass; with it true, folders
			// pass as well.
			if (resType == IResource.FILE || includeDirectories && 
					(resType == IResource.FOLDER || resType == IResource.FOLDER)) {

				File source = res.getLocation().toFile();
				if (excludePattern != null) {
					Matcher m = excludePattern.matcher(source.getName());
					if (m.matches())
						continue;
				}
				
            	// Targets use only the source name, so an existing file there is overwritten by
            	// copyFile and an existing folder is merged by copyDirectory.
            	File target = new File(dest, source.getName());
            	try {
					if (source.isFile()) {
						FileUtils.copyFile(source, target);
					} else {
						FileUtils.copyDirectory(source, target);
					}
					copied.add(target);
				} catch (IOException e) {
	                // The first failure aborts the loop; files copied before it stay in place and
	                // are not returned.
	                throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy file for launch: " + source.getAbsolutePath(), e));
				}
			}
		}
		
		return copied;
    }
    
	protected List<File> copyFiles(IFolder src, File dest, String exclude) throws CoreException {
		return baseCopyFiles(src, dest, false, exclude);
	}
	
	protected List<File> copyFilesAndDirectories(IFolder src, File dest, String exclude) throws CoreException {
		return baseCopyFiles(src, dest, true, exclude);
	}

	public static void updateDeploymentDescriptor(IMuleProject project, List<File> configFiles) throws CoreException {
        IFile deployProps = project.getApplicationArtifactsFolder().getFile("mule-deploy.properties");
        // Chooses between editing the existing descriptor and writing a new one with defaults.
        if(deployProps.exists()) {
            updateCurrentDeploymentDescriptor(configFiles, deployProps);
        } else {
            createNewDeploymentDescriptor(configFiles, deployProps);
        }
    }

    @SuppressWarnings("resource")
    private static void updateCurrentDeploymentDescriptor(List<File> configFiles, IFile deployProps) throws CoreException {
        try {
            // Reads through the filesystem location rather than the workspace API; the later write
            // goes through IFile.setContents.
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(deployProps.getLocation().toFile()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            
            Properties props = new Properties();
            props.load(inputStream);
            
            String configResources = props.getProperty(CONFIG_RESOURCES);
            String newConfigFilesString = createConfigFilesString(configFiles);
            
            // A missing or empty config.resources is always written; an existing value is replaced
            // only when it differs ignoring case, e.g. Main.xml against main.xml causes no write,
            // but a different order of names does.
            if( ! StringUtils.isEmpty(configResources)) {
                if( ! StringUtils.equalsIgnoreCase(configResources, newConfigFilesString)) {
                	props.setProperty(CONFIG_RESOURCES,newConfigFilesString);
    	            // Properties.store rewrites the whole file: comments in the existing
    	            // descriptor are lost, a timestamp line is added and key order may change.
    	            props.store(out, null);
                    // IResource.FORCE lets the write proceed even if the workspace copy is out of
                    // sync with the file on disk.
                    deployProps.setContents(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE, new NullProgressMonitor());
                }
            } else {
            	// initialize
            	props.setProperty(CONFIG_RESOURCES,newConfigFilesString);
	            props.store(out, null);
                deployProps.setContents(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE, new NullProgressMonitor());
            }
            
        } catch (FileNotFoundException e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Cannot find mule-deploy.properties file", e));
        } catch (IOException e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Problem while reading mule-deploy.properties file", e));
        }
    }

    private static void createNewDeploymentDescriptor(List<File> configFiles, IFile deployProps) throws CoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Properties props = new Properties();
        // The new descriptor holds four entries: domain default, the config list, redeployment
        // enabled and UTF-8 encoding.
        props.setProperty("domain", "default");
        props.setProperty(CONFIG_RESOURCES, createConfigFilesString(configFiles));
        props.setProperty("redeployment.enabled", "true");
        props.setProperty("encoding", "UTF-8");
        try {
            props.store(out, "** GENERATED CONTENT ** Mule Application Deployment Descriptor");
            deployProps.create(new ByteArrayInputStream(out.toByteArray()), true, null);
            // Marked derived, flagging the file as generated content in the workspace.
            deployProps.setDerived(true, new NullProgressMonitor());
        } catch (IOException e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to create properties file for deployment descriptor.", e));
        }
    }
    
    private static String createConfigFilesString(List<File> configFiles) {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        for (File configFile : configFiles) {
            // Joins bare file names in list order, without paths: [/a/x.xml, /b/y.xml] gives
            // x.xml,y.xml, and an empty list gives an empty string.
            if(index > 0) {
                buffer.append(",");
            }
            buffer.append(configFile.getName());
            index++;
        }
        return buffer.toString();
    }
    
    
    public static void createCustomPropertiesFile(IMuleProject project) throws CoreException {
        IFile customPropsFile = project.getApplicationArtifactsFolder().getFile("mule-app.properties");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The Properties object stays empty, so the file gets only the header comment and store's
        // timestamp line; an existing mule-app.properties is overwritten with that content.
        Properties props = new Properties();
        try {
            props.store(out, "** GENERATED CONTENT ** Mule Custom Properties file.");
            InputStream input = new ByteArrayInputStream(out.toByteArray());
            if(customPropsFile.exists()){
                customPropsFile.setContents(input, IResource.FORCE, new NullProgressMonitor());
            }else{
                customPropsFile.create(input, true, null);    
            }
            customPropsFile.setDerived(true, new NullProgressMonitor());
        } catch (IOException e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to create custom properties file for the Mule project " + project.getName() + ".", e));
        }
    }

	public void copyLog4jPropertiesFile() throws CoreException {
		IFile[] propertiesFiles = CoreUtils.getLog4jPropertiesFilesFrom(muleProject);		
		if (propertiesFiles != null && propertiesFiles.length > 0) {
			// Only the first file CoreUtils returns is copied; nothing happens when it returns
			// null or no files.
			IFile choosenPropFile = propertiesFiles[0];
			try {
				// getDeploymentClassesFolder creates projectFolder/classes if needed, so this
				// requires initialize to have run.
				FileUtils.copyFile(choosenPropFile.getLocation().toFile(), new File(getDeploymentClassesFolder(), choosenPropFile.getName()));				
			} catch (IOException e) {
				throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Problem copying log4j file " + choosenPropFile.getName(), e));
			}
		}
	}

    /********************************************
     * getters 
     ********************************************/
    
	public IMuleProject getMuleProject() {
		// These getters return null until initialize has set the fields.
		return muleProject;
	}

	public File getMuleFolder() {
		return muleFolder;
	}

	public File getAppsFolder() {
		return appsFolder;
	}

	public File getProjectFolder() {
		return projectFolder;
	}

	public File getDeploymentClassesFolder() {
		// Created with mkdirs on any call where it is absent, e.g. /ws/.mule/apps/orders/classes.
		File classesFolder  = new File(projectFolder, "classes");
		if(!classesFolder.exists()){
			classesFolder.mkdirs();
		}
		return classesFolder;
	}

}
