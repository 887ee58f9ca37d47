/*
 * Shared helpers for the application model factories: entry-name constants and the two-step
 * conversion from a Mule XML config stream to a runtime ApplicationModel. A subclass first calls
 * loadConfigLines on the config's stream, then passes the resulting ConfigLine to
 * loadApplicationModel.
 */
package org.mule.tooling.client.internal;

import java.io.InputStream;
import java.util.Collections;
import java.util.Optional;

import org.mule.datasense.api.metadataprovider.XmlConfigurationDocumentLoader;
import org.mule.runtime.api.app.declaration.ArtifactDeclaration;
import org.mule.runtime.config.spring.dsl.model.ApplicationModel;
import org.mule.runtime.config.spring.dsl.processor.ArtifactConfig;
import org.mule.runtime.config.spring.dsl.processor.ConfigFile;
import org.mule.runtime.config.spring.dsl.processor.ConfigLine;
import org.mule.runtime.config.spring.dsl.processor.xml.XmlApplicationParser;
import org.mule.runtime.core.api.registry.ServiceRegistry;
import org.mule.runtime.core.registry.SpiServiceRegistry;
import org.w3c.dom.Document;

public abstract class BaseApplicationModelFactory implements ApplicationModelFactory {

  protected static final String MULE_DEPLOY_PROPERTIES = "mule-deploy.properties";
  protected static final String CONFIG_RESOURCES = "config.resources";
  protected static final String APP_TYPES_DATA = "application-types.xml";

  protected Optional<ConfigLine> loadConfigLines(final InputStream inputStream) {
    // A new SPI service registry and parser are built on every call, so nothing is shared between
    // parses.
    ServiceRegistry serviceRegistry = new SpiServiceRegistry();
    XmlApplicationParser xmlApplicationParser = new XmlApplicationParser(serviceRegistry);
    XmlConfigurationDocumentLoader xmlConfigurationDocumentLoader = new XmlConfigurationDocumentLoader();
    Document document = xmlConfigurationDocumentLoader.loadDocument(inputStream);
    // Only the document's root element is parsed; an empty Optional here makes the callers return
    // no model.
    return xmlApplicationParser.parse(document.getDocumentElement());
  }

  protected ApplicationModel loadApplicationModel(final ConfigLine configLine) throws Exception {
    final ArtifactConfig artifactConfig = new ArtifactConfig.Builder()
        .addConfigFile(new ConfigFile("", Collections.singletonList(configLine))).build();
    ApplicationModel applicationModel = new ApplicationModel(artifactConfig, new ArtifactDeclaration());
    return applicationModel;
  }

}
