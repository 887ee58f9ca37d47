/*
 * Decides which output paths are hidden or roots, and builds the name selection that reads an
 * input path from the current input context.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;

public interface IXPathHandler {

	public Selection generateArraySelection(Optional<InputContext> inputContext,
			XPath xPath);

	public Selection generateSelection(Optional<InputContext> inputContext,
			XPath xPath);

	public abstract boolean isRoot(XPath xPath);

	public abstract boolean isHiddenXPath(XPath metadataXPath);

}
