/*
 * Gathers the resources of leaf deltas while a resource delta tree is walked; getResources returns
 * the same growing list, which is never cleared.
 */
package org.mule.tooling.utils.resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class ResourceCollectorVisitor implements IResourceDeltaVisitor {
	
	private List<IResource> members = new ArrayList<>();

	public List<IResource> getResources() {
		return members;
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		if (delta == null)
			return true;
		IResourceDelta[] affectedChildren = delta.getAffectedChildren();
		// Only deltas without affected children add their resource; returning true below still
		// lets the walk descend into children.
		if (affectedChildren.length == 0 && delta.getResource() != null) {
			members.add(delta.getResource());
		}
		return true;
	}

}
