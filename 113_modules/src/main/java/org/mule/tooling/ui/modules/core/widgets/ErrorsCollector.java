package org.mule.tooling.ui.modules.core.widgets;

import java.util.List;

import org.mule.tooling.core.validation.Message;

/**
 * Gathers the validation messages of the editors that a host (T) shows.
 */
public interface ErrorsCollector<T> {

	List<Message> getErrorsFrom(T host);
}
