/*
 * Contributes actions to a context menu for a Mule project, given an optional selection of type E.
 */
package org.mule.tooling.messageflow.editor;

import java.util.Optional;

import org.eclipse.jface.action.IMenuManager;
import org.mule.tooling.core.model.IMuleProject;

public interface IContextMenuProvider<E> {
	void addActions(IMenuManager pluginArtifactContextMenuManager, IMuleProject muleProject, Optional<E> selection);
}
