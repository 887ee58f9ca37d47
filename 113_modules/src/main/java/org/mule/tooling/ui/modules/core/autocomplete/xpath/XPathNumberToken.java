/*
 * Token for a numeric XPath literal, dispatched to visitors through acceptNumberToken.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathNumberToken extends XPathToken {

	public XPathNumberToken(Object data) {
		super(data);
	}

	@Override
	public void accept(XPathTokenVisitor visitor) {
		visitor.acceptNumberToken(this);		
	}
}
