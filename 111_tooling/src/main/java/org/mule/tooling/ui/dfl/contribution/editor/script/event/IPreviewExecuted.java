/*
 * Functional handler that receives a preview result string, its MIME type and a map of writer
 * properties.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import java.util.Map;

import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface IPreviewExecuted extends IEventHandler {

    void onPreviewExecuted(String resultContent, String mimeType, Map<String,Object> writerProperties);
}
