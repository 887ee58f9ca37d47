/*
 * Lets the user meet a module requirement by choosing a file. addRequirement opens a file dialog
 * and checks the pick against the requirement through a visitor. It then copies the file into a
 * project folder and, for jars, adds it to the Java raw classpath. modifyRequirement replaces a
 * native library file, opens the Java Build Path property page for jars, and handles alternatives
 * through their first entry. Copies go to the requirement's target folder when one is set,
 * otherwise to the domain or app lib folder. Validation results carry labels built by the base
 * class.
 */
package org.mule.tooling.core.dependencymanagement;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.requirement.RequirementFinder;
import org.mule.tooling.core.requirement.ValidationResult;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RequirementVisitor;

public class ClasspathRequirementManager extends AbstractRequirementManager

{

	private static final String	ADD_FILE_LABEL				= "Add File";
	private static final String	MODIFY_LABEL				= "Modify";

	/**
	 * Id of the JDT Java Build Path property page, which openBuildpathDialog opens on the
	 * project's Java element.
	 */
	private static final String	BUILD_PATHS_PROP_PAGE_ID	= "org.eclipse.jdt.ui.propertyPages.BuildPathsPropertyPage";

	@Override
	public String getAddActionLabel()
	{
		return ADD_FILE_LABEL;
	}

	@Override
	public String getModifyActionLabel()
	{
		return MODIFY_LABEL;
	}

	/**
	 * Returns false only when the dialog is cancelled or gives a blank name. Once a file is picked
	 * it returns true, even if the user declines a mismatch question and nothing is copied.
	 */
	@Override
	public boolean addRequirement(final Shell shell, final IMuleProject project, Requirement requirement)
	{
		final String fileNameToCopy = pickFile(shell, requirement.getAllowedFileExtensions());
		if (StringUtils.isBlank(fileNameToCopy))
		{
			return false;
		}

		final File fileToCopy = new File(fileNameToCopy);
		requirement.accept(new RequirementVisitor()
		{

			// Answers whether to copy: a mismatch blocks the copy only when the user declines the
			// question dialog. Jars with an expected file name are checked by name; otherwise the
			// jar must contain the expected class. Any other requirement type passes.
			private boolean validate(Requirement requirement)
			{
				if (requirement instanceof RequiredNativeLibrary)
				{
					RequiredNativeLibrary requiredNativeLib = (RequiredNativeLibrary) requirement;
					if (!fileToCopy.getName().equals(requiredNativeLib.getName())
							&& !MessageDialog.openQuestion(shell, "Invalid native library selected", new StringBuilder(
									"The selected native library '").append(fileToCopy.getName())
									.append("' doesn't match expected file name '").append(requiredNativeLib.getName())
									.append("'\n\nContinue anyway?").toString()))
					{
						return false;
					}
					return true;
				}
				if (requirement instanceof RequiredJar)
				{
					RequiredJar requiredJar = (RequiredJar) requirement;
					if (StringUtils.isNotEmpty(requiredJar.getFileName()))
					{
						if (!requiredJar.fileNameMatches(fileToCopy.getName())
								&& !MessageDialog.openQuestion(shell, "Invalid library selected",
										new StringBuilder("The selected library '").append(fileToCopy.getName())
												.append("' doesn't match expected file name '")
												.append(requiredJar.getFileName()).append("'\nContinue anyway?")
												.toString()))
						{
							return false;
						}
						return true;
					}
					else if (!ProjectClasspathUtils.isClassInsideJar(requiredJar.getClassName(), fileToCopy)
							&& !MessageDialog.openQuestion(shell, "Invalid library selected",
									new StringBuilder("The selected library '").append(fileToCopy.getName())
											.append("' doesn't contain expected class '")
											.append(requiredJar.getClassName()).append("'\nContinue anyway?")
											.toString()))
					{
						return false;
					}
					return true;
				}
				return true;
			}

			@Override
			public void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLib)
			{
				boolean copy = validate(requiredNativeLib);
				if (copy)
				{
					if (StringUtils.isNotBlank(requiredNativeLib.getTargetFolder()))
					{
						copyFileTo(requiredNativeLib.getTargetFolder(), fileToCopy, project);
					}
					else
					{
						copyFileToLibFolder(fileToCopy, project);
					}
				}
			}

			@Override
			public void visitRequiredJar(RequiredJar requiredJar)
			{
				boolean copy = validate(requiredJar);
				if (copy)
				{
					File copiedFile = null;
					if (StringUtils.isNotBlank(requiredJar.getTargetFolder()))
					{
						copiedFile = copyFileTo(requiredJar.getTargetFolder(), fileToCopy, project);
					}
					else
					{
						copiedFile = copyFileToLibFolder(fileToCopy, project);
					}
					// Registers the returned File, which is the expected destination path even if
					// the copy failed and was only logged.
					addJarToClasspath(copiedFile, project);
				}
			}

			@Override
			public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives)
			{
				// The finder checks each alternative against the chosen file, and the loop stops
				// at the first match.
				RequirementFinder finder = new RequirementFinder(project, fileToCopy);
				String targetFolder = null;
				for (Requirement requirement : requiredAlternatives.getAlternatives())
				{
					requirement.accept(finder);
					if (finder.isFound())
					{
						break;
					}
				}
				// The matched alternative's own target folder wins, then the alternatives' folder.
				// With no match, targetFolder stays null.
				if (finder.isFound() && StringUtils.isNotBlank(finder.getFoundRequirement().getTargetFolder()))
				{
					targetFolder = finder.getFoundRequirement().getTargetFolder();
				}
				else if (finder.isFound())
				{
					targetFolder = requiredAlternatives.getTargetFolder();
				}
				// When a folder is known, the file is only copied there. Otherwise a matched
				// alternative is sent back through this visitor so that its own validation, copy
				// and, for a jar, classpath step run.
				if (StringUtils.isNotBlank(targetFolder))
				{
					copyFileTo(targetFolder, fileToCopy, project);
				}
				else if (finder.isFound())
				{
					finder.getFoundRequirement().accept(this);
				}
				else
				{
					// No alternative matched. The user may still copy the file to the
					// alternatives' folder or the lib folder, and the classpath is left unchanged.
					if (MessageDialog.openQuestion(shell, "Invalid library selected",
							new StringBuilder("The selected library '").append(fileToCopy.getName())
									.append("' doesn't match the file name or contains the required classes")
									.append("\n\nContinue anyway?").toString()))
					{
						if (StringUtils.isNotBlank(requiredAlternatives.getTargetFolder()))
						{
							copyFileTo(requiredAlternatives.getTargetFolder(), fileToCopy, project);
						}
						else
						{
							copyFileToLibFolder(fileToCopy, project);
						}
					}
				}
			}
		});
		return true;
	}

	@Override
	public boolean modifyRequirement(final Shell shell, final IMuleProject project, Requirement requirement, final String data)
	{
		requirement.accept(new RequirementVisitor()
		{

			@Override
			public void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLib)
			{
				// Filters by the extensions of the requirement passed to modifyRequirement. For
				// alternatives this is the outer alternatives object, not this native library.
				final String fileNameToCopy = pickFile(shell, requirement.getAllowedFileExtensions());
				if (StringUtils.isBlank(fileNameToCopy))
				{
					return;
				}

				// data is the current file's location relative to the project root. The old file
				// is deleted only after a new one was picked, so cancelling keeps it.
				File previousFile = getFileInProject(project, data);
				File fileToCopy = new File(fileNameToCopy);
				FileUtils.deleteQuietly(previousFile);

				if (StringUtils.isNotBlank(requiredNativeLib.getTargetFolder()))
				{
					copyFileTo(requiredNativeLib.getTargetFolder(), fileToCopy, project);
				}
				else
				{
					copyFileToLibFolder(fileToCopy, project);
				}
			}

			@Override
			public void visitRequiredJar(RequiredJar requiredClass)
			{
				openBuildpathDialog(project, shell);
			}

			@Override
			public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives)
			{
				// Only the first alternative is edited; an empty list makes get(0) throw
				// IndexOutOfBoundsException.
				Requirement firstAlternative = requiredAlternatives.getAlternatives().get(0);
				firstAlternative.accept(this);
			}
		});
		return true;
	}

	/**
	 * Builds a library entry for the jar and merges it into the raw classpath. Any failure,
	 * including a JavaModelException from setRawClasspath, is logged rather than thrown.
	 */
	private static void addJarToClasspath(File jar, IMuleProject project)
	{
		try
		{
			URL jarUrl = jar.toURI().toURL();
			IPath jarPath = CoreUtils.getPathFromURL(jarUrl);
			IClasspathEntry cpEntry;
			// A jar inside the project gets its path relative to the workspace root, made
			// absolute. For example, /ws/app/lib/x.jar with root /ws becomes /app/lib/x.jar. Jars
			// outside the project use an entry built from the URL.
			if (contains(jarPath, project))
			{
				IPath relativePath = jarPath.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation())
						.makeAbsolute();
				cpEntry = JavaCore.newLibraryEntry(relativePath, null, null);
			}
			else
			{
				cpEntry = CoreUtils.createClassPathEntryFromURL(jarUrl);
			}
			IJavaProject javaProject = project.getJavaProject();
			IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
			// The HashSet drops an entry equal to one already present, so adding the same jar
			// twice keeps one entry. The array follows the set's iteration order, not the original
			// classpath order.
			Set<IClasspathEntry> set = Sets.newHashSet(rawClasspath);
			set.add(cpEntry);
			javaProject.setRawClasspath(set.toArray(new IClasspathEntry[set.size()]), new NullProgressMonitor());
		}
		catch (Exception e)
		{
			MuleCorePlugin.logError(new StringBuilder("Error adding file ").append(jar).append(" to classpath").toString(), e);
		}
	}

	/**
	 * Returns null when the user cancels the dialog, which callers treat as blank.
	 */
	private String pickFile(Shell shell, Collection<String> extensions)
	{
		FileDialog dialog = new FileDialog(shell);
		String[] extensionsArray = extensions.toArray(new String[extensions.size()]);
		dialog.setFilterExtensions(extensionsArray);
		String result = dialog.open();
		return result;
	}

	/**
	 * Resolves relativePathInProject through the project's getFolder. Copy or refresh errors are
	 * logged, and the returned File is where the copy should be, whether or not it exists.
	 */
	private static File copyFileTo(String relativePathInProject, File fileToCopy, IMuleProject project)
	{
		File destFolder = project.getFolder(relativePathInProject, true);
		try
		{
			FileUtils.copyFileToDirectory(fileToCopy, destFolder);
			CoreUtils.refreshProject(project, new NullProgressMonitor());
		}
		catch (Exception e)
		{
			MuleCorePlugin.logError(new StringBuilder("Error copying file ").append(fileToCopy)
					.append(" to project folder ").append(relativePathInProject).toString(), e);
		}
		File copiedJar = new File(destFolder, fileToCopy.getName());
		return copiedJar;
	}

	private File getFileInProject(IMuleProject project, String relativeLocation)
	{
		File file = new File(project.getLocation().toFile(), relativeLocation);
		return file;
	}

	private void openBuildpathDialog(IMuleProject project, Shell shell)
	{
		// This empty map is passed as the property page's data argument.
		HashMap<Object, IClasspathEntry> data = Maps.newHashMap();
		PreferencesUtil.createPropertyDialogOn(shell, project.getJavaProject(), BUILD_PATHS_PROP_PAGE_ID, null, data).open();
	}

	/**
	 * Domain projects keep libraries in src/main/domain/lib; all other projects use
	 * src/main/app/lib.
	 */
	private static File copyFileToLibFolder(File fileToCopy, IMuleProject project)
	{
		return copyFileTo(MuleProjectKind.DOMAIN.classifies(project) ? "src/main/domain/lib" : "src/main/app/lib", fileToCopy,
				project);
	}

	/**
	 * The label is project-relative when filePath lies inside the project, absolute otherwise, and
	 * null when filePath is null.
	 */
	@Override
	public ValidationResult buildSuccessResult(IMuleProject muleProject, String filePath)
	{
		return new ValidationResult(true, absoluteLocationToLabel(filePath, muleProject));
	}

	/**
	 * A failure shows the requirement's empty-location label together with its error message.
	 */
	@Override
	public ValidationResult buildFailureResult(Requirement requirement)
	{
		return new ValidationResult(false, requirement.getEmptyLocationLabel(), requirement.getErrorMesssage());
	}

}
