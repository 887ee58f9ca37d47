/*
 * Receives VALUE_PROVIDER_EVENT outcomes per editor id: an error notification for a failed
 * request, or success.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import org.mule.tooling.client.ToolingValueProviderErrorNotification;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ValueProviderEventHandler extends IEventHandler {

    void onError(String editorId, ToolingValueProviderErrorNotification error);

    void onSuccess(String editorId);

}
