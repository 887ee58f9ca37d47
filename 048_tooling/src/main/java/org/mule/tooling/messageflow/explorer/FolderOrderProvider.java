/*
 * Ranks folders in the explorer. A folder named exactly "mappings" gets MAPPINGS_FOLDER_INDEX, and
 * every other IFolder gets FOLDER_INDEX.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.core.resources.IFolder;

public class FolderOrderProvider implements IMuleExplorerElementOrderProvider
{

	public Integer getOrder(Object element)
	{
		IFolder folder = (IFolder) element;
		return folder.getName().equals("mappings") ? MAPPINGS_FOLDER_INDEX : FOLDER_INDEX;
	}

	public boolean handler(Object element)
	{
		return element instanceof IFolder;
	}
}
