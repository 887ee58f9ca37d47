/*
 * Runtime exception, built on the editor's common exception base, that carries a message together
 * with the cause of a failed directory-resolver load.
 */
package org.mule.alsp.extensions.directoryresolver;

import org.mule.alsp.exception.APIEditorException;

public class DirectoryResolverException extends APIEditorException {
    private static final long serialVersionUID = 9192605823260235979L;

    public DirectoryResolverException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
