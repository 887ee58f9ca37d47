/*
 * Checks a Mule domain project's domain configuration file and marks the cached configuration
 * read-only when the root element is wrong. A valid root is the expected domain tag with the Mule
 * namespace as default and mappings for both the domain and the documentation namespaces. evaluate
 * parses the XML held by the project's configurations cache and hands the root element to the
 * private checks. Each check appends one sentence per problem to the shared message buffer, after
 * the generic text. getMessage returns that buffer, and matches recognizes existing markers by the
 * generic prefix alone.
 */
package org.mule.tooling.core.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.sax.SAXUtils;

/**
 * This class is responsible for Validating the domain project configuration resources having an incorrect root element/namspaces that are incompatible with Studio
 */
public class ValidateDomainRootElement extends BaseErrorMarkerRule {

    private String genericMessage = "Domain project configuration file has a root element incompatible with Studio.";
    /**
     * Starts as the generic text and grows by one sentence for each failed check, so the marker
     * message begins with genericMessage.
     */
    private StringBuffer messageStrBuff = new StringBuffer(genericMessage);

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        boolean isValid = true;

        if (MuleProjectKind.DOMAIN.classifies(project)) {

            IPath domainConfigurationFilePath = IMuleResources.MULE_DOMAIN_FOLDER_PATH.append(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME);

            // Projects that lack the domain configuration file are left untouched.
            if (project.findMember(domainConfigurationFilePath) != null) {

                IMuleDomainProject domainProject = MuleProjectKind.DOMAIN.adapt(project);
                IFile file = project.getFile(domainConfigurationFilePath);

                IXmlConfigurationProvider xmlConfiguration = domainProject.getConfigurationsCache().getXmlConfigurationProvider(file);
                try {

                    // Parse or fetch failures go to the catches below, which only log, so isValid
                    // stays true and the read-only flag is not touched.
                    isValid = validateRootNameAndNamespaces(SAXUtils.parseXML(xmlConfiguration.getXml()).getRootElement());
                    // Setting read-only to !isValid also clears the flag once the root is
                    // corrected and the rule runs again.
                    domainProject.getConfigurationsCache().getConfiguration(file).setReadOnly(!isValid);

                } catch (DocumentException e) {
                    MuleCorePlugin.logError("There was a problem parsing xml configuration " + file.getName(), e);
                } catch (Exception e) {
                    MuleCorePlugin.logError("There was a problem fetching xml configuration " + file.getName(), e);
                }
            }
        }
        // Returns true whatever the checks found, so their outcome shows only through the
        // read-only flag and the message text.
        return true;

    }

    @Override
    protected String getMarkerType() {
        return "org.mule.tooling.core.muleDomainError";
    }

    @Override
    protected String getMessage() {
        return messageStrBuff.toString();
    }

    @Override
    public IResource getTargetResource(IProject project) {
        return project.findMember(IMuleResources.MULE_DOMAIN_FOLDER_PATH.append(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME));
    }

    @Override
    protected boolean matches(IMarker marker) throws CoreException {
        // Uses startsWith because the stored message carries the appended details after the
        // generic text.
        return ((String) marker.getAttribute(IMarker.MESSAGE)).startsWith(genericMessage);
    }

    private boolean validateRootNameAndNamespaces(Element rootElement) {

        // The && short-circuits: if the tag name or default namespace is wrong, the mapping check
        // does not run and adds no text.
        if (hasDefaultNameAndDefaultNamespace(rootElement) && hasDefaultDomainMappings(rootElement)) {
            return true;
        }

        return false;
    }

    private boolean hasDefaultDomainMappings(Element rootElement) {
        boolean isValid = true;
        // Copies into a new list before adding the element's own namespace, so the list returned
        // by additionalNamespaces is not modified.
        List<Namespace> definedNamespaces = new ArrayList<Namespace>(rootElement.additionalNamespaces());
        definedNamespaces.add(rootElement.getNamespace());

        final List<Namespace> defaultDomainNamespaces = Arrays.asList(new Namespace[] { IMuleNamespaces.NS_DOMAIN, IMuleNamespaces.NS_MULE_DOC });

        // Checks every required namespace instead of stopping at the first, so a file missing both
        // gets two sentences appended.
        for (Namespace ns : defaultDomainNamespaces) {

            if (!definedNamespaces.contains(ns)) {
                messageStrBuff.append(" ").append(ns.getURI()).append(" namespace is missing.");
                isValid = false;
            }
        }
        return isValid;
    }

    private boolean hasDefaultNameAndDefaultNamespace(Element rootElement) {

        boolean isValid = true;

        // Compares the qualified name, so a prefixed tag fails even when its local part matches.
        if (!(MuleProjectKind.DOMAIN.getXmlRootNodeName()).equals(rootElement.getQualifiedName())) {
            messageStrBuff.append(" The tag name must be " + MuleProjectKind.DOMAIN.getXmlRootNodeName() + ".");
            isValid = false;
        }

        // The empty prefix gives the namespace of the default xmlns declaration, which must be the
        // Mule namespace.
        if (!IMuleNamespaces.NS_MULE.equals(rootElement.getNamespaceForPrefix(""))) {
            messageStrBuff.append(" The default namespaces must be " + IMuleNamespaces.NS_MULE.getURI() + ".");
            isValid = false;
        }

        return isValid;

    }

}
