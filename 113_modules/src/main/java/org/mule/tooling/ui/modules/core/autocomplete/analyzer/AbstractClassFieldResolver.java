/*
 * Base for resolvers that offer completions from a Java class in the user's project. The class is
 * found through JDT in the Java project taken from the configuration reference, looked up once by
 * its qualified name, and cached. getMethods walks the superclass chain and merges the methods of
 * every level, dropping inherited methods that a subclass already declares in similar form.
 * Subclasses choose which fields and methods become proposals.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.IOUtils;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.utils.JDTUtils;

public abstract class AbstractClassFieldResolver implements FieldResolver {

    /**
     * Cached result of the lookup by fullQualifiedClassName; filled on the first call to getType.
     */
    private IType type;
    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;
    private String fullQualifiedClassName;

    public AbstractClassFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef, String fullQualifiedClassName) {
        setConfigurationRef(configurationRef);
        this.fullQualifiedClassName = fullQualifiedClassName;
    }

    /**
     * Reads the Java project through the configuration reference on every call, so the reference
     * must hold a configuration with a project before any lookup.
     */
    protected IType getClassType(final String className) {
        IJavaProject javaProject = getConfigurationRef().get().getProject().getJavaProject();
        return JDTUtils.searchType(javaProject,className);
    }


    /**
     * Returns null when JDT has no Javadoc content for the member, and also when reading that
     * content fails.
     */
    protected String getJavadoc(final IMember member) throws JavaModelException {
        Reader htmlContentReader = JavadocContentAccess.getHTMLContentReader(member, true, true);
        if (htmlContentReader != null) {
            return getString(htmlContentReader);
        }
        return null;
    }

    /**
     * Any IOException becomes null, and the reader is closed whether or not reading succeeds.
     */
    private static String getString(Reader reader){
        try{
            return IOUtils.toString(reader);
        }catch (IOException e){
            return null;
        }finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * A null lookup result is not cached, so each call retries the search until the type is found.
     */
    public IType getType() {
        if (type == null) {
            type = getClassType(fullQualifiedClassName);
        }
        return type;
    }

    /**
     * Set key for methods: two wrappers are equal when JDT considers their methods similar,
     * meaning the same name, the same number of parameters and the same simple parameter type
     * names. A subclass method and the superclass method it overrides therefore collapse to one
     * entry.
     */
    private final class MethodWrapper {

        private final IMethod method;

        public MethodWrapper(final IMethod method) {
            this.method = method;
        }

        /**
         * Uses only the name and parameter count, which similar methods share, so equal wrappers
         * always produce equal hash codes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((method.getElementName() == null) ? 0 : method.getElementName().hashCode());
            result = prime * result + method.getNumberOfParameters();
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final MethodWrapper other = (MethodWrapper) obj;
            if (method == null) {
                if (other.method != null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (other.method == null) {
                    if (method != null) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return method.isSimilar(other.method);
                }
            }
        }

        public IMethod getMethod() {
            return method;
        }

        private AbstractClassFieldResolver getOuterType() {
            return AbstractClassFieldResolver.this;
        }

    }

    private Collection<MethodWrapper> wrap(final IMethod[] methods) {
        final ArrayList<MethodWrapper> wrapped = new ArrayList<MethodWrapper>();
        if (methods != null) {
            for (final IMethod method : methods) {
                wrapped.add(new MethodWrapper(method));
            }
        }
        return wrapped;
    }

    private Collection<IMethod> unwrap(final Collection<MethodWrapper> wrappedMethods) {
        final ArrayList<IMethod> unwrapped = new ArrayList<IMethod>();
        for (final MethodWrapper wrapper : wrappedMethods) {
            unwrapped.add(wrapper.getMethod());
        }
        return unwrapped;
    }

    /**
     * Subclass methods are added before superclass ones, and HashSet.addAll keeps an element that
     * is already present, so an overriding method wins over the one it hides. The order of the
     * returned collection is not defined.
     */
    protected Collection<IMethod> getMethods() throws JavaModelException {
        final Collection<MethodWrapper> wrappedMethods = new HashSet<MethodWrapper>();
        IType methodContainer = getType();
        while (methodContainer != null) {
            wrappedMethods.addAll(wrap(methodContainer.getMethods()));
            // The walk ends when the superclass name can no longer be found in the project.
            methodContainer = getClassType(methodContainer.getSuperclassName());
        }
        final Collection<IMethod> unwrapped = unwrap(wrappedMethods);
        return unwrapped;
    }

    public IObjectRef<EvaluatorExtensionConfiguration> getConfigurationRef() {
        return configurationRef;
    }

    public void setConfigurationRef(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        this.configurationRef = configurationRef;
    }
}
