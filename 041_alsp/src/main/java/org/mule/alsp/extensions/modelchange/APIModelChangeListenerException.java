/*
 * Runtime exception, built on the editor's common exception base, for model-change listener
 * failures; it takes either a message and a cause or a cause alone.
 */
package org.mule.alsp.extensions.modelchange;

import org.mule.alsp.exception.APIEditorException;

public class APIModelChangeListenerException extends APIEditorException {
    private static final long serialVersionUID = -7406349716289402814L;

    public APIModelChangeListenerException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public APIModelChangeListenerException(Throwable cause) {
        super(cause);
    }

}
