/*
 * Resolves the type of each member-access step in a script expression by reflecting over a Java
 * class. Visiting an identifier looks up a field by name, and visiting a method call looks up a
 * method by name and argument count. On a match it builds a new resolver for the field's type or
 * the method's return type and stores it as the next resolver, so an expression like a.b.c() walks
 * one resolver per step. Each resolver holds both a MetadataType and a MetaDataModel, so the chain
 * can answer in either form. When nothing matches, next keeps its previous value, which is null if
 * it was never set, and that ends the chain.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.mule.common.metadata.MetaDataModel;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.utils.reflect.ReflectionUtils;

public class ObjectMetaDataScriptResolver extends MetaDataScriptResolverAdapter  {

    /**
     * Despite its name this holds the Class itself, and every field and method lookup searches it.
     */
    private Class<?> className;
    private MetadataType metadataType;
    private MetaDataModel metaDataModel;
    private IMetaDataScriptResolver next;

    /**
     * Loads the class by name from the project's classpath; the parameter named metaDataModel is
     * actually the MetadataType.
     */
    public ObjectMetaDataScriptResolver(String className, IMuleProject muleProject, MetadataType metaDataModel) {
        this(ProjectClasspathUtils.loadClass(className, muleProject), metaDataModel);
    }

    public ObjectMetaDataScriptResolver(Class<?> className, MetadataType metadataType) {
        // A null class is tolerated here by leaving the MetaDataModel null.
        this(className, metadataType, className != null ? MetadataUtils.getMetadataFromType(className) : null);
    }

    /**
     * For an expression resolved against a message's MetaData: the class's model is the given one.
     */
    public ObjectMetaDataScriptResolver(Class<?> className, MetaDataModel metaDataModel) {
        // Here the caller's MetaDataModel is kept and the MetadataType is derived from the class;
        // getClassLoader() means a null class throws NullPointerException.
        this(className, MetadataUtils.getMetadataFromType(className, className.getClassLoader()), metaDataModel);
    }

    /**
     * The class with both its metadata type and its MetaData model, so that the chain answers in
     * either form.
     */
    public ObjectMetaDataScriptResolver(Class<?> className, MetadataType metadataType, MetaDataModel metaDataModel) {
        this.className = className;
        this.metadataType = metadataType;
        this.metaDataModel = metaDataModel;
    }

    @Override
    public void visitIdentifier(IdentifierNode expression) {
        String fieldName = expression.getContent();
        Field field = ReflectionUtils.searchFieldByName(className, fieldName);
        if(field != null) {
            // The generic type (for example List<String> rather than List) feeds the metadata so
            // type arguments survive, while the raw field type supplies the class loader and the
            // class for the next reflective step.
            java.lang.reflect.Type declaringClass = field.getGenericType();
            MetadataType metadataType = MetadataUtils.getMetadataFromType(declaringClass, field.getType().getClassLoader());
            this.next = new ObjectMetaDataScriptResolver(field.getType(), metadataType, MetadataUtils.getMetadataFromType(declaringClass));
        }
    }

    @Override
    public void visitMethodCall(MethodCallNode expression) {
        String methodName = expression.getContent();
        int numberOfArguments = expression.getNumberOfArguments();
        // Overloads are told apart only by argument count, not by argument types.
        Method method = ReflectionUtils.searchMethod(className, methodName, numberOfArguments);
        if(method != null) {
            java.lang.reflect.Type returnType = method.getGenericReturnType();
            // The return type's loader is used so types from the project classpath resolve against
            // the loader that defined them.
            MetadataType metadataType = MetadataUtils.getMetadataFromType(returnType, method.getReturnType().getClassLoader());
            this.next = new ObjectMetaDataScriptResolver(method.getReturnType(), metadataType, MetadataUtils.getMetadataFromType(returnType));
        }
    }

    @Override
    public IMetaDataScriptResolver getNextResolver() {
        return next;
    }

    @Override
    public MetadataType getMetadataType() {
        return metadataType;
    }

    @Override
    public MetaDataModel getMetaDataModel() {
        return metaDataModel;
    }
}
