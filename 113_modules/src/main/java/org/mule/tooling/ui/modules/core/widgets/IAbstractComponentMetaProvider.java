package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;

/**
 * Meta Info for an XML element / Mule message processor.
 */
public interface IAbstractComponentMetaProvider {

	/**
	 * Gives the metadata describing this XML element or message processor.
	 */
	AbstractComponentMeta getAbstractComponentMeta();
}
