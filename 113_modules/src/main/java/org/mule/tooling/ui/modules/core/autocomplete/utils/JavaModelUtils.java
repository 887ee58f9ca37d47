package org.mule.tooling.ui.modules.core.autocomplete.utils;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Helpers over the JDT Java model.
 */
public class JavaModelUtils {

    /**
     * Turns a type signature, as IMethod.getReturnType gives it, into a fully qualified name,
     * resolving a simple name against the declaring type's imports. Array and generic parts are
     * dropped, so "QList<QString;>;" becomes "java.util.List"; primitives and void keep their
     * names, and a name that cannot be resolved is returned as written.
     */
    public static String getResolvedTypeName(String typeSignature, IType declaringType) throws JavaModelException {
        String erasure = Signature.getTypeErasure(Signature.getElementType(typeSignature));
        String name = Signature.toString(erasure);
        if (erasure.charAt(0) != Signature.C_UNRESOLVED) {
            return name;
        }
        String[][] resolved = declaringType.resolveType(name);
        if (resolved == null || resolved.length == 0) {
            return name;
        }
        return resolved[0][0].isEmpty() ? resolved[0][1] : resolved[0][0] + "." + resolved[0][1];
    }
}
