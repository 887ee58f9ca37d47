/*
 * Holds the context an attribute editor works in: the Mule project, the configuration being
 * edited, its decorator, the XML config file and that file's parent folder. The constructors fill
 * these fields from their arguments and, when running on the UI thread, from the active multi-page
 * message flow editor. getMuleConfiguration resolves the configuration lazily, first from the
 * project's configuration cache and otherwise from the active page on the display thread. The flow
 * and global-entry queries collect the project's deployable configurations, keep each one that
 * shares the current configuration's visibility scope or is not LOCAL, and map it to its flows or
 * global entries.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.Scope;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class AttributeContext {
	protected final IMuleProject muleProject;
	/**
	 * May stay null after construction; getMuleConfiguration fills it on first use and reuses it
	 * afterwards.
	 */
	private MuleConfiguration muleConfiguration;
	private MuleConfigurationDecorator decorator;
	/**
	 * Folder of the config file; getGlobalEntriesWithConfig returns nothing while this is null.
	 */
	private IContainer parent;
	private IFile xmlConfigFile;

	@SuppressWarnings("restriction")
	public AttributeContext(IMuleProject project) {
		this.muleProject = project;
		this.xmlConfigFile = null;

		if (Display.getCurrent() != null) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage != null) {
					IEditorPart activeEditor = activePage.getActiveEditor();
					if (activeEditor != null && activeEditor instanceof MultiPageMessageFlowEditor) {
						final MultiPageMessageFlowEditor muleEditor = (MultiPageMessageFlowEditor) activeEditor;
						this.muleConfiguration = muleEditor.getMuleConfiguration();
						this.decorator = muleEditor.getMuleConfigurationDecorator();
						IEditorInput editorInput = muleEditor.getEditorInput();
						if (editorInput != null && editorInput instanceof IFileEditorInput && parent == null) {
							IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
							this.xmlConfigFile = fileEditorInput.getFile();
							this.parent = fileEditorInput.getFile().getParent();
						}
					}
				}
			}
		}
	}

	/**
	 * The configuration and file come from the caller, but the decorator can only come from the
	 * active editor, and that editor's input file, when present, replaces the parent derived from
	 * actualXmlConfigFile.
	 */
	public AttributeContext(IMuleProject project, MuleConfiguration config, IFile actualXmlConfigFile) {
		this.xmlConfigFile = actualXmlConfigFile;
		this.muleProject = project;
		this.muleConfiguration = config;
		this.parent = actualXmlConfigFile != null ? actualXmlConfigFile.getParent() : null;
		if (Display.getCurrent() != null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage != null) {
					IEditorPart activeEditor = activePage.getActiveEditor();
					if (activeEditor != null && activeEditor instanceof MultiPageMessageFlowEditor) {
						final MultiPageMessageFlowEditor muleEditor = (MultiPageMessageFlowEditor) activeEditor;
						this.decorator = muleEditor.getMuleConfigurationDecorator();
						IEditorInput editorInput = muleEditor.getEditorInput();
						if (editorInput != null && editorInput instanceof IFileEditorInput) {
							IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
							this.parent = fileEditorInput.getFile().getParent();
						}
					}
				}
			}
		}
		else if (actualXmlConfigFile != null) {
			this.parent = actualXmlConfigFile.getParent();
		}

	}

	/**
	 * Must run on the UI thread; everything, including the project, is derived from the active
	 * editor, and the cast fails with ClassCastException if that editor is not a
	 * MultiPageMessageFlowEditor.
	 */
	public AttributeContext() {
		if (Display.getCurrent() != null) {
			MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			this.muleConfiguration = activeEditor != null ? activeEditor.getMuleConfiguration() : null;
			this.decorator = activeEditor != null ? activeEditor.getMuleConfigurationDecorator() : null;
			IFile configFile = (IFile) activeEditor.getEditorInput().getAdapter(IFile.class);
			this.xmlConfigFile = configFile;
			this.muleProject = MuleRuntime.create(configFile.getProject());
			// MuleRuntime.create gives null when the file's project cannot be resolved as a Mule
			// project.
			if (this.muleProject == null) {
				throw new IllegalStateException("Null Mule project at attribute context");
			}
			this.parent = configFile.getParent();
		}
		else {
			throw new IllegalStateException("Should be used from GUI Thread only");
		}
	}

	public MuleConfigurationDecorator getDecorator() {
		return decorator;
	}

	public void setDecorator(MuleConfigurationDecorator decorator) {
		this.decorator = decorator;
	}

	public void setMuleConfiguration(MuleConfiguration muleConfiguration) {
		this.muleConfiguration = muleConfiguration;
	}

	public List<IMessageFlowEntity> getGlobalEntries() {
		// Flattens the per-configuration lists into one; their order follows HashMap iteration, so
		// it is not stable across configurations.
		return Lists.newArrayList(Iterables.concat(getGlobalEntriesWithConfig().values()));
	}

	public Map<MuleConfiguration, List<IMessageFlowEntity>> getGlobalEntriesWithConfig() {
		HashMap<MuleConfiguration, List<IMessageFlowEntity>> configWithEntities = new HashMap<MuleConfiguration, List<IMessageFlowEntity>>();
		if (parent != null) {
			List<MuleConfiguration> configurations = collectMuleConfigurations();
			for (MuleConfiguration muleConfiguration : configurations) {
				// Configurations in the same visibility scope as the current one are always kept;
				// others only when their visibility does not parse to LOCAL. For example, a LOCAL
				// configuration outside the current scope is skipped.
				if (!CoreUtils.belongToSameVisibilityScope(getMuleConfiguration(), muleConfiguration)) {
					Scope.Visibility configVisibility = Scope.Visibility.parse(muleConfiguration.getVisibility());
					if (configVisibility != Scope.Visibility.LOCAL) {
						configWithEntities.put(muleConfiguration, muleConfiguration.getGlobalEntries());
					}
					else {
						continue;
					}
				}
				else {
					configWithEntities.put(muleConfiguration, muleConfiguration.getGlobalEntries());
				}
			}
			return configWithEntities;
		}
		else
			return configWithEntities;
	}

	public List<Container> getFlows() {
		return Lists.newArrayList(Iterables.concat(getConfigWithFlows().values()));
	}

	/**
	 * Unlike getGlobalEntriesWithConfig, this does not require a parent folder before collecting
	 * configurations.
	 */
	public Map<MuleConfiguration, List<Container>> getConfigWithFlows() {
		Map<MuleConfiguration, List<Container>> configsWithFlows = new HashMap<MuleConfiguration, List<Container>>();
		List<MuleConfiguration> entries = collectMuleConfigurations();
		for (MuleConfiguration muleConfiguration : entries) {
			if (!CoreUtils.belongToSameVisibilityScope(getMuleConfiguration(), muleConfiguration)) {
				Scope.Visibility configVisibility = Scope.Visibility.parse(muleConfiguration.getVisibility());
				if (configVisibility != Scope.Visibility.LOCAL) {
					configsWithFlows.put(muleConfiguration, muleConfiguration.getFlows());
				}
				else {
					continue;
				}
			}
			else {
				configsWithFlows.put(muleConfiguration, muleConfiguration.getFlows());
			}
		}
		return configsWithFlows;
	}

	private List<MuleConfiguration> collectMuleConfigurations() {
		List<MuleConfiguration> deployableConfigs = new ArrayList<MuleConfiguration>();
		try {
			MuleConfiguration muleConfiguration = getMuleConfiguration();
			// Both the file and its configuration must be known before the current file is
			// excluded from collection and then added back below.
			boolean configPresent = getXmlConfigFile() != null && muleConfiguration != null;
			deployableConfigs = CoreUtils.collectDeployableMuleConfigurationsFromProjectExcluding(getProject(),
			// Exclude the current file
					configPresent ? getXmlConfigFile() : null,
					// If there is no config I get all the projects configs
					getXmlConfigFile() == null);

			// Add the current configuration if it was not collected
			if (configPresent && !deployableConfigs.contains(muleConfiguration)) {
				deployableConfigs.add(muleConfiguration);
			}
		}
		catch (CoreException e) {
			// When collection fails the empty list created above is returned, so callers see no
			// configurations rather than an exception.
			MuleCorePlugin.logError("Error getting MuleConfigurations...", e);
		}
		return deployableConfigs;
	}

	public boolean isTestConfigFile() {
		// Only application projects can classify a file as a test resource; every other project
		// kind reports false.
		if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
			return ((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject)).isTestResource(getXmlConfigFile());
		}
		else {
			return false;
		}
	}

	private IFile getXmlConfigFile() {
		return xmlConfigFile;
	}

	public MuleConfiguration getMuleConfiguration() {
		// Once resolved, the configuration is cached in the field; a null result leaves it unset,
		// so the next call tries again.
		if (muleConfiguration == null) {
			if (muleProject != null && xmlConfigFile != null) {
				muleConfiguration = this.muleProject.getConfigurationsCache().getConfiguration(xmlConfigFile);
			}
			else {
				// syncExec runs the lookup on the UI thread and blocks the caller until it
				// finishes, so the assignment is visible when the method returns.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();
					}

				});
			}
		}
		return muleConfiguration;
	}

	public IMuleProject getProject() {
		return muleProject;
	}

	/**
	 * Null when there is no project or the project has no server definition.
	 */
	public String getVersion() {
		if (getProject() != null && getProject().getServerDefinition() != null)
			return getProject().getServerDefinition().getVersionWithEESign();
		else
			return null;
	}
}
