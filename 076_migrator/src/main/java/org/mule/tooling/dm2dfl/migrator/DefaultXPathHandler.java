/*
 * Converts an input metadata path into the list of names to select relative to the current input
 * context, and names the variable the selection starts from. Subclasses change the result by
 * overriding isHiddenXPath.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class DefaultXPathHandler implements IXPathHandler {

	public Selection generateSelection(Optional<InputContext> inputContext, XPath metadataXPath) {

		List<QName> selection = new ArrayList<QName>();

		toSelectionPath(selection, metadataXPath,
				inputContext.transform(new Function<InputContext, XPath>() {

					@Override
					public XPath apply(InputContext arg0) {

						return XPathHelper.getMetadataXPath(arg0.getMetadata());
					}
				}));

		// The variable is "payload" when there is no context; otherwise it is the context's name.
		String variable = !inputContext.isPresent() ? "payload" : inputContext
				.get().getName();
		return new Selection(variable, selection);
	}

	/**
	 * Walks up from the path, inserting each name at the front, until it reaches a hidden path or
	 * the context's own path. Function steps add no name, but the walk continues past them. For
	 * example, item under order under root, with context order, gives [item]; with no context it
	 * gives [root, order, item].
	 */
	protected void toSelectionPath(List<QName> result, XPath metadataXPath,
			Optional<XPath> parentPath) {
		if (!isHiddenXPath(metadataXPath)
				&& !metadataXPath.equals(parentPath.orNull())) {
			if (!metadataXPath.isFunction()) {
				if (metadataXPath.isAttribute()) {
					result.add(0, QNameHelper
							.unescapeAttributeQName(metadataXPath
									.getNameWithPrefix()));

				} else {
					result.add(0, QNameHelper.unescapeQName(metadataXPath
							.getNameWithPrefix()));

				}
			}
			toSelectionPath(result, metadataXPath.getParentPath(), parentPath);
		}

	}

	@Override
	public boolean isHiddenXPath(XPath metadataXPath) {

		if (metadataXPath == null) {
			return true;
		}
		return false;
	}

	public boolean isRoot(XPath xPath) {
		if (xPath != null && xPath.getParentPath() == null) {
			return true;
		}

		return false;
	}

	@Override
	public Selection generateArraySelection(Optional<InputContext> inputContext,
			XPath xPath) {

		return generateSelection(inputContext, xPath);
	}

}
