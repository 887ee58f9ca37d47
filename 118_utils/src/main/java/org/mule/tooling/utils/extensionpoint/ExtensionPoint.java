package org.mule.tooling.utils.extensionpoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.mule.tooling.utils.extensionpoint.features.ExtensionPointCollectorFeature;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;

/**
 * <p>
 * This annotation is the key part for the new extension points used in the new MuleStudio. In order to take advantage
 * of this annotation, the type which extends {@link IExtensionPointReader} should be final and should be annotated with
 * this annotation.
 * 
 * <p>
 * The rest of kwowledge needed to create extensions points is provided by the following interfaces:
 * <ul>
 * <li> {@link ObjectReaderFeature}: when using custom features with an extension point. This interface allows the
 * implementation of objects that deals with the changes needed to populate the given bean or the context.
 * <li> {@link ExtensionPointCollectorFeature}: allows the implementation of custom extension points for specific
 * behavior regarding to the collection of objects after when all the beans were populated and the final list of results
 * should be calculated.
 * </ul>
 * 
 * 
 */
@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtensionPoint {

    /**
     * The fully qualified extension point ID to read from.
     * 
     * @return
     */
    String extensionPointId();

    /**
     * Optional name to lookup for the configuration element node in the plugin.xml file.
     * 
     * For example, in the following files, the element name is <transportGenerator>
     * <p>
     * <blockquote>
     * 
     * <pre>
     * <extension point="org.mule.tooling.mule3.runtime.core.versionHandler">
     * 		<versionHandler version="3.1.1" runtimeId="311" 
     * 						versionHandler="org.mule.tooling.mule3.runtime.core.runtime.Runtime311Handler"/>
     * 		<transportGenerator version="3.1.1" 
     * 			baseProjectGeneratorClass="org.mule.tooling.mule3.runtime.core.transport.BaseTransportProjectGeneratorImpl" 
     * 			baseValidatorClass="org.mule.tooling.mule3.runtime.core.transport.TransportProjectValidatorImpl"
     * 			snippetGeneratorClass="org.mule.tooling.mule3.runtime.core.transport.DefaultTransportMuleSnippetGeneratorImpl"/>
     * </extension>
     *             
     * </pre>
     * 
     * </blockquote>
     * 
     * If this property is empty, the default behavior is use the annotated type name.
     */
    String elementName() default "";

    /**
     * The type of the result elements that compose the extension point. When arriving to the leaf of the type hierarchy,
     * fields bounding this extension point types could be left blank.
     */
    Class<?> type() default Void.class;

    /**
     * Caches the result for the current extension point. It could be used, for example, to avoid reading file contents
     * every time the service is called.
     * 
     * @return true if the service or object calculated by the service may be reentrant (read: keep memory)
     */
    boolean cacheable() default false;

    /**
     * 
     * <p>
     * Set of features to be applied to the object created by the extension point. This features allow post processing
     * of the managed extensions regarding a particular behavior. This is useful for quickly augment the behaviors like
     * post injection to complex configurations.
     * <p>
     * There is a set of internal features (classes starting with internal prefix) which the behavior is automatically
     * added by the {@link IExtensionPointReader} framework when detected. There is no need to annotate the type or
     * fields for having this features.
     * 
     */
    Class<? extends ObjectReaderFeature>[] readerFeatures() default {};

    /**
     * Collector features applied to the whole set of contributions once all of them were read.
     * 
     * @return
     */
    Class<? extends ExtensionPointCollectorFeature>[] collectorFeatures() default {};

}
