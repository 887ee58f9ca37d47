package org.mule.tooling.ui.modules.core.metadata.explorer;

/**
 * Maps a model object to the children provider that will expand its node.
 */
public interface IGraphicalChildrenProviderFactory {
	IGraphicalChildrenProvider getProvider(Object model);
}
