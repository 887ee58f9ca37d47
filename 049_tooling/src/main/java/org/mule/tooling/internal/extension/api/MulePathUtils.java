/*
 * Maps a stereotype model to the path segment used in an element's path expression. Sources map to
 * source, flows and module configs to the ${name} placeholder, processors and on-error to
 * processors, and error handlers to errorHandler. Any other stereotype is logged at INFO level and
 * falls back to processors. The checks run in a fixed order, so a model matching several
 * predicates gets the first match.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Collection;
import java.util.Objects;

import org.eclipse.core.runtime.Status;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.editor.model.Activator;

class MulePathUtils {

    public static final String NAME_PATH = "${name}";
    public static final String PROCESSORS_PATH = "processors";
    public static final String SOURCE_PATH = "source";
    public static final String ERROR_HANDLER_PATH = "errorHandler";

    public static final String MULE_NAMESPACE = "MULE";


    private MulePathUtils() {
    }


    /**
     * Uses only the first element in iteration order; an empty collection makes next() throw
     * NoSuchElementException.
     */
    public static String getPathExpressionFor(Collection<StereotypeModel> stereotypeModel) {
        return getPathExpressionFor(stereotypeModel.iterator().next());
    }

    public static String getPathExpressionFor(StereotypeModel stereotypeModel) {
        Objects.requireNonNull(stereotypeModel, "stereotypeModel must not be null");
        if (stereotypeModel.isSource()) {
            return SOURCE_PATH;
        }
        if (stereotypeModel.isFlow()) {
            return NAME_PATH;
        }
        if (stereotypeModel.isProcessor()) {
            return PROCESSORS_PATH;
        }
        if (stereotypeModel.isModuleConfig()) {
            return NAME_PATH;
        }
        // Error handler and on-error are recognised by comparing namespace and type strings rather
        // than by a boolean predicate on the model.
        if (isErrorHandler(stereotypeModel)) {
            return ERROR_HANDLER_PATH;
        }
        if (isOnError(stereotypeModel)) {
            return PROCESSORS_PATH;
        }
        Activator.getDefault().getLog()
                .log(new Status(Status.INFO,
                                "org.mule.tooling.editor.model",
                                "Unknow Stereotype [" + stereotypeModel + "]. Element path will be associated to processors" +
                                        "This may affect how debugger works."));
        return PROCESSORS_PATH;
    }

    /**
     * Namespace and type must both match exactly, case-sensitively. A null namespace or type
     * yields false, because the constant is the receiver of equals.
     */
    public static boolean isOnError(StereotypeModel stereotypeModel) {
        if (MULE_NAMESPACE.equals(stereotypeModel.getNamespace())) {
            if ("ON_ERROR".equals(stereotypeModel.getType())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isErrorHandler(StereotypeModel stereotypeModel) {
        if (MULE_NAMESPACE.equals(stereotypeModel.getNamespace())) {
            if ("ERROR_HANDLER".equals(stereotypeModel.getType())) {
                return true;
            }
        }
        return false;
    }
}
