/*
 * Loads module contributions declared through Eclipse extension elements and keeps them for later
 * use. The constructor walks the given elements once. For each one, initContribution resolves the
 * declaring bundle, parses the XML resource named by its path attribute and copies the element's
 * attributes onto a new ExternalContributionMuleModule. It then initializes the module with the
 * bundle, document and path and adds it to the module list. Each module gets a
 * MuleModule.ModeOperationOverrideModuleLoaderHandler built on this handler, whose
 * registerModeOperationOverride records into the shared overridesMap. A contribution that fails is
 * logged and skipped, and loading goes on with the next one.
 */
package org.mule.tooling.core.module;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ExternalModuleHandler implements IOverrideHandler {

	public static final String EXTERNAL_CONTRIBUTION_ID = "externalContribution";
	private DocumentBuilder documentBuilder;
	/**
	 * Filled only through addModule, in contribution order; getModules returns this live list, so
	 * callers see and can change it directly.
	 */
	private List<ExternalContributionMuleModule> externalModules = new ArrayList<ExternalContributionMuleModule>();
	/**
	 * Holds every override recorded through registerModeOperationOverride;
	 * getModeOperationOverrides hands out this same instance rather than a copy.
	 */
	private ModeOperationOverrides overridesMap = new ModeOperationOverrides();
	
	/**
	 * All contributions are parsed during construction, so the module list is complete when the
	 * constructor returns.
	 */
	public ExternalModuleHandler(List<IConfigurationElement> externalContributions)  {
		init(externalContributions);
	}

	private void init(List<IConfigurationElement> elements) {
		for (IConfigurationElement element : elements) {
			initContribution(element);
		}
	}

	private void initContribution(IConfigurationElement element) {
		String contributorName = element.getContributor().getName();
		// Resources are looked up in the bundle that declared the element, so the path attribute
		// is relative to that bundle.
		Bundle bundle = Platform.getBundle(contributorName);
	
		InputStream stream = null;
		try {
			String path = element.getAttribute("path");
			URL resource = bundle.getResource(path);
			if (resource == null) {
				// This exception is not among the parse-related types caught below, so the general
				// catch logs it together with the contributor name.
				throw new IllegalArgumentException("can not find resource with path:" + path + " in bundle " + bundle);
			}
			stream = resource.openStream();
			// The builder is created on first use and then reused for each later contribution
			// handled by this instance.
			if (this.documentBuilder == null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// external entities are never resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				documentBuilder = factory.newDocumentBuilder();
			}
			Document parse = this.documentBuilder.parse(stream);
			
			ExternalContributionMuleModule externalContributionMuleModule = new ExternalContributionMuleModule(new MuleModule.ModeOperationOverrideModuleLoaderHandler(this));
			String nsPrefix = element.getAttribute("contributionNamespacePrefix");
			externalContributionMuleModule.setContributionNamespacePrefix(nsPrefix);
			String ns = element.getAttribute("contributionNamespace");
			externalContributionMuleModule.setContributionNamespace(ns);
			String nsFile = element.getAttribute("contributionNamespaceFile");
			externalContributionMuleModule.setContributionNamespaceFile(nsFile);
			String libs = element.getAttribute("contributionLibs");
			externalContributionMuleModule.setContributionLibs(libs);
			String jar = element.getAttribute("contributionJar");
			externalContributionMuleModule.setContributionJar(jar);
			String libsPathInMule = element.getAttribute("contributionLibPathInMule");
			externalContributionMuleModule.setContributionLibPathInMule(libsPathInMule);
			String type = element.getAttribute("contributionType");
			externalContributionMuleModule.setContributionType(type);
			String name = element.getAttribute("name");
			externalContributionMuleModule.setName(name);
			String version = element.getAttribute("version");
			externalContributionMuleModule.setVersion(version);
			String contributionVersion = element.getAttribute("contributionVersion");
			externalContributionMuleModule.setContributionVersion(contributionVersion);
			String minimumVersion = element.getAttribute("minimumVersion");
			externalContributionMuleModule.setMinimumVersion(minimumVersion);
			String maximumVersion = element.getAttribute("maximumVersion");
			// An absent maximumVersion attribute falls back to
			// ExternalContributionMuleModule.MAX_VERSION_DEFAULT; the other version attributes are
			// passed on even when null.
			externalContributionMuleModule.setMaximumVersion(maximumVersion == null ? ExternalContributionMuleModule.MAX_VERSION_DEFAULT : maximumVersion);
			String icon = element.getAttribute("icon");
			// Icon, sources and javadoc paths are set only when non-empty, so a null or empty
			// attribute leaves the module's own value in place.
			if(!StringUtils.isEmpty(icon)){
				externalContributionMuleModule.setIconPath(icon);
			}
			String sourcesJar = element.getAttribute("contributionSources");
			if(!StringUtils.isEmpty(sourcesJar)){
				externalContributionMuleModule.setContributionSources(sourcesJar);
			}
			String javaDocs = element.getAttribute("contributionJavaDocs");
			if(!StringUtils.isEmpty(javaDocs)){
				externalContributionMuleModule.setContributionJavaDocs(javaDocs);
			}
			
			String includeInDesignTimeClasspath = element.getAttribute("includeDesignTimeClasspath");
			if (StringUtils.isNotEmpty(includeInDesignTimeClasspath)) {
				// Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or
				// "1" gives false; a missing or empty attribute leaves the setting untouched.
				externalContributionMuleModule.setIncludeInDesignedTimeClasspath(Boolean.parseBoolean(includeInDesignTimeClasspath));
			}
			
			// Initialization runs after all setters, so it sees the copied attributes; if it
			// throws, the module is never added.
			externalContributionMuleModule.initialize(bundle, parse, path);
			addModule(externalContributionMuleModule.getId(), externalContributionMuleModule);
		} catch (IOException | ParserConfigurationException| SAXException e) {
			MuleCorePlugin.logError("Unable to access component contribution", e);
		} catch(Exception e){
			MuleCorePlugin.logError("Unexpected error loading contribution from bundle: " + contributorName, e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}


	/**
	 * Only an ExternalContributionMuleModule may be passed here; any other MuleModule makes the
	 * cast throw ClassCastException.
	 */
	public void addModule(String id, MuleModule muleModule) {
		this.externalModules.add((ExternalContributionMuleModule) muleModule);
	}

	public List<ExternalContributionMuleModule> getModules() {
		return externalModules;
	}

	@Override
	public void registerModeOperationOverride(NodeDefinition nodeDefinition, String operationName) {
		this.overridesMap.registerModeOperationOverride(nodeDefinition, operationName);
	}
	
	@Override
	public ModeOperationOverrides getModeOperationOverrides() {
		return this.overridesMap;
	}

}
