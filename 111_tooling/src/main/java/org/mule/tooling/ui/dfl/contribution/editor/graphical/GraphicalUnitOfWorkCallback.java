/*
 * Receives the mapping list that GraphicalUnitOfWork builds from the script.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;

import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;

public interface GraphicalUnitOfWorkCallback {

	void processMappings(List<IGraphicalMapping> mappings);

}
