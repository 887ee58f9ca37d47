/*
 * Supplies the attribute definitions for the poll element in the core namespace, read from
 * poll.xml each time an instance is constructed.
 */
package org.mule.tooling.ui.modules.core.multisource.poll;

import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractEndpointAttributes;

public class PollAttributes extends AbstractEndpointAttributes implements INodeXmlGenerator {

	public PollAttributes() {
		super(IMuleNamespaces.NS_CORE);
        read("poll.xml", "poll.xml");
	}
}
