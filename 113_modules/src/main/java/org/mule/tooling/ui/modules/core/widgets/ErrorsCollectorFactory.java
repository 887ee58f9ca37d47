package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.messageflow.dialog.ISimpleHost;

/**
 * Gives the attributes pages their errors collector.
 */
public final class ErrorsCollectorFactory {

	private ErrorsCollectorFactory() {
	}

	public static ErrorsCollector<ISimpleHost> newErrorsCollector() {
		return DefaultErrorCollector.newErrorCollector();
	}
}
