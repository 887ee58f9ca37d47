/*
 * Gives every LibraryContainer element the same explorer position, LIBRARY_CONTAINER_INDEX,
 * regardless of what it contains.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.jdt.internal.ui.packageview.LibraryContainer;

public class LibraryContainerOrderProvider implements IMuleExplorerElementOrderProvider {

	public Integer getOrder(Object element)
	{
		return LIBRARY_CONTAINER_INDEX;
	}

	public boolean handler(Object element)
	{
		return element instanceof LibraryContainer;
	}
}
