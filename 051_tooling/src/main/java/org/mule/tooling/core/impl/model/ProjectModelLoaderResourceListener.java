package org.mule.tooling.core.impl.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;

final class ProjectModelLoaderResourceListener implements IResourceChangeListener {

	private BaseMuleProject muleProject;

	public ProjectModelLoaderResourceListener(BaseMuleProject baseMuleProject) {
		this.muleProject = baseMuleProject;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			IResourceDelta delta = event.getDelta();
			// Events that carry no delta, such as pre-close or pre-delete, are ignored.
			if (delta != null) {
				ProjectModelDeltaVisitor visitor = new ProjectModelDeltaVisitor();
				delta.accept(visitor);
				if (visitor.pomFile != null) {
					// If we found the pom file as an altered resource, we have
					// to unregister this listener, and then reload the Mule
					// Project Model.
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
					muleProject.getMuleProjectModel();
				}
			}
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was an error processing workspace events: " + e.getMessage(), e);
		}
	}

	/**
	 * The comparison uses the project-relative path, so pom.xml at the root of any project in the
	 * delta matches. If several match, the last one visited is kept.
	 */
	private static final class ProjectModelDeltaVisitor implements IResourceDeltaVisitor {

		private static final IPath PROJECT_MODEL_FILE_PATH = new Path("pom.xml");
		public IResource pomFile;

		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {

			if (delta.getAffectedChildren().length != 0) {
				// Keep the visiting until the affected children is not
				// available. This means that the change is on each leaved
				// resource on the delta.
				return true;
			}

			// When the children are not affected, we have accessed a leaved
			// resource. So let's give a try to find the pom.xml file.
			if (delta.getResource() != null
					&& delta.getResource().getProjectRelativePath().equals(PROJECT_MODEL_FILE_PATH)) {
				this.pomFile = delta.getResource();
			}

			return false;
		}
	}
}
