/*
 * Keeps one shared registry from an editor url to its DataSense provider and Mule project. Callers
 * register a context with setContext and drop it with removeContext, and lookups then read the
 * same map. An unknown url gets an undefined provider. Project lookup falls back from the
 * registered project to the design context project, then to any open Mule project.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;

public final class DataSenseHolder {

	private Map<String, DataSenseContext> context = new HashMap<>();
	private static DataSenseHolder instance = new DataSenseHolder();

	private DataSenseHolder() {
	};

	public static IDataSenseProvider getCurrentDataSenseProvider(String url) {
    // An unknown url gets a new UndefinedDataSenseProvider on each call, not null.
    return getContext(url).map(context -> context.getDataSenseProvider()).orElse(new UndefinedDataSenseProvider());
	}

	public static Map<String, MetadataType> getFunctionBindings(IMuleProject muleProject) {
    // Projects are compared by identity. With several matching contexts, HashMap order decides
    // which bindings come back, and an empty map is returned when none match.
    return instance.context.values().stream()
        .filter(context -> context.project == muleProject
        && context.dataSenseProvider instanceof AbstractMetadataTypeDataSenseProvider)
        .map(context -> ((AbstractMetadataTypeDataSenseProvider) context.dataSenseProvider).getInputMetadata().getFunctionBindings())
        .findFirst().orElse(new HashMap<String, MetadataType>());
  }

  private static Optional<DataSenseContext> getContext(String url) {
		return Optional.ofNullable(instance.context.get(url));
	}

  public static void setContext(String url, IDataSenseProvider currentDataSenseProvider, IMuleProject project) {
    // A second call with the same url replaces the earlier context.
    instance.context.put(url, new DataSenseContext(currentDataSenseProvider, project));
	}

	public static void removeContext(String url) {
		instance.context.remove(url);
	}

	public static IMuleProject getProject(String url) {
		Optional<IMuleProject> project = getContext(url).map(context -> context.getProject());
    if (!project.isPresent()) {
      IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
      if (muleProject == null) {
       // Reached only when neither a registered context nor the design context has a project.
       return getAnyMuleProject();
      }
      return muleProject;
		}
		return project.get();
  }

  public static IMuleProject getAnyMuleProject() {
    try {
      IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
      IProject[] projects = workspaceRoot.getProjects();
      for (int i = 0; i < projects.length; i++) {
        IProject project = projects[i];
        // Takes the first open project, in workspace array order, that carries the Mule Studio
        // nature.
        if (project.isOpen() && project.hasNature("org.mule.tooling.core.muleStudioNature")) {
          return MuleRuntime.create(project);
        }
      }
    } catch (CoreException ce) {
      // A CoreException is printed and the method falls through to return null.
      ce.printStackTrace();
    }
    return null;
  }

	private static class DataSenseContext {

		private IDataSenseProvider dataSenseProvider;
		private IMuleProject project;

    public DataSenseContext(IDataSenseProvider dataSenseProvider, IMuleProject project) {
      this.dataSenseProvider = dataSenseProvider;
      this.project = project;
		}

		public IDataSenseProvider getDataSenseProvider() {
			return dataSenseProvider;
		}

    public IMuleProject getProject() {
      return project;
		}
	}

}
