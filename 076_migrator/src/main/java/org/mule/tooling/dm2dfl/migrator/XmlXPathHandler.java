/*
 * Builds input selections for XML metadata. Array selections reuse the default handler's result
 * with the multi-value flag set. Plain selections read from the context's variable, or from
 * "payload" when there is no context.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * XPath handler for XML metadata; array selections are always multi-valued.
 */
public class XmlXPathHandler extends DefaultXPathHandler {

	@Override
	public Selection generateArraySelection(Optional<InputContext> inputContext, final XPath xPath) {
		final Selection arraySelection = super.generateArraySelection(inputContext, xPath);
		arraySelection.setMultiValue(true);
		return arraySelection;
	}
	
	@Override
	public Selection generateSelection(final Optional<InputContext> inputContext, final XPath metadataXPath) {
		final List<QName> selection = new ArrayList<QName>();
		boolean rootContext = false;
		if (inputContext.isPresent()) {
			rootContext = inputContext.get().getName().equals("payload");
		}
		// A "payload" context or no context means the path is taken from the root. Otherwise the
		// context's metadata path is passed to toSelectionPath as the parent.
		final Optional<XPath> parentPath = rootContext ? Optional.<XPath> absent() : inputContext.transform(new Function<InputContext, XPath>(){
			@Override
			public XPath apply(final InputContext inputContextValue) {
				return XPathHelper.getMetadataXPath(inputContextValue.getMetadata());
			}});
		toSelectionPath(selection, metadataXPath, parentPath);
		final java.lang.String variable = !inputContext.isPresent() ? "payload" : inputContext.get().getName() ;
		return new Selection(variable, selection);
	}
	
}
