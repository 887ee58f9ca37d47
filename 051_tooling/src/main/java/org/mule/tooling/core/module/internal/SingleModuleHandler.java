/*
 * Loads one Mule module declared by a plugin extension point, and does all of it inside the
 * constructor. The contributing bundle is found by the contributor's name. The XML file named by
 * the element's "path" attribute is read from that bundle and parsed with a secure document
 * builder. The parsed document then goes through the template processor and is used to initialize
 * a MuleModule with the given id. After construction, getModules exposes that single module, and
 * mode operation overrides are ignored.
 */
package org.mule.tooling.core.module.internal;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.ModuleInitializationException;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.core.module.templates.TemplateManager;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.internal.core.module.BundleBasedArtifact;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

public class SingleModuleHandler implements IModuleHandler<MuleModule> {

    public static final String SINGLE_HANDLER_ID = "id";
    private MuleModule muleModule;
    private DocumentBuilder documentBuilder;

    public SingleModuleHandler(final IConfigurationElement element, String id) throws ModuleInitializationException {
        init(element, id);
    }

    /**
     * Every failure becomes a ModuleInitializationException carrying the id. This includes the
     * IllegalArgumentException for a missing resource, because it is thrown inside the outer try.
     */
    private void init(final IConfigurationElement element, final String id) throws ModuleInitializationException {
        final String contributorName = element.getContributor().getName();
        final Bundle bundle = Platform.getBundle(contributorName);
        final Artifact muleArtifact = new BundleBasedArtifact(bundle);
        try {
            final String path = element.getAttribute("path");
            final URL resource = bundle.getResource(path);
            if (resource == null) {
                throw new IllegalArgumentException("can not find resource with path:" + path + " in bundle " + bundle);
            } else {
                // The try-with-resources closes the stream after parsing, whether or not parsing
                // and initialization succeed.
                try (final InputStream stream = resource.openStream()) {
                    // The builder is created only when the field is still empty. Init runs once
                    // per instance, so in practice this is the first use.
                    if (documentBuilder == null) {
                        documentBuilder = XmlFactoryUtils.createSecureDocumentBuilder();
                    }

                    final Document parse = documentBuilder.parse(stream);
                    // Templates are expanded before the module sees the document, so the module is
                    // built from the processed tree and not from the raw file.
                    final Document processedDocument = TemplateManager.process(parse);
                    muleModule = new MuleModule(id);
                    muleModule.initialize(muleArtifact, processedDocument);
                }
            }
        } catch (Exception e) {
            throw new ModuleInitializationException(id, e);
        }
    }

    @Override
    public List<MuleModule> getModules() {
        List<MuleModule> modules;
        // Returns a fixed-size one-element list when a module is held, and an empty list
        // otherwise.
        if (this.muleModule != null) {
            modules = Arrays.asList(muleModule);
        } else {
            modules = Collections.emptyList();
        }
        return modules;
    }

    ;


    @Override
    public void registerModeOperationOverride(NodeDefinition nodeDefinition, String operationName) {
        // Ignored
    }

    @Override
    public String getUniqueIdentifier() {
        // Delegates to the module, so it depends on init having assigned muleModule.
        return this.muleModule.getId();
    }

}
