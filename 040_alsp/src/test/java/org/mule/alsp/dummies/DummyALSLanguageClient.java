/*
 * Language client for tests whose init is overridden with an empty body, so the parent's
 * initialization never runs.
 */
package org.mule.alsp.dummies;

import org.mule.alsp.protocol.client.ALSLanguageClient;

public class DummyALSLanguageClient extends ALSLanguageClient{

	@Override
	public void init() {
		// Do nothing
	}

	
}
