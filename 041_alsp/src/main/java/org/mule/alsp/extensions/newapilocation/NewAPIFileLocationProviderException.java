/*
 * Runtime exception, built on the editor's common exception base, that wraps the cause of a
 * failure to load the new API file location provider.
 */
package org.mule.alsp.extensions.newapilocation;

import org.mule.alsp.exception.APIEditorException;

public class NewAPIFileLocationProviderException extends APIEditorException {
    private static final long serialVersionUID = 1587206282156868209L;

    public NewAPIFileLocationProviderException(String message, Throwable cause) {
        super(message, cause);
    }
 
}
