/*
 * Callback interface whose one method receives an LSP publish-diagnostics notification's
 * parameters.
 */
package org.mule.alsp.testapi;

import org.eclipse.lsp4j.PublishDiagnosticsParams;

public interface OnClientValidation {

    void run(PublishDiagnosticsParams params);
}
