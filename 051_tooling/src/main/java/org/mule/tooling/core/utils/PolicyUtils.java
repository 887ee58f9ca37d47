/*
 * Answers questions about custom policy projects: whether a project carries the custom policy
 * nature, which .xml or .yaml files sit under a Mule project's apps folder, and whether a policy
 * XML declares itself offline. Every member is static, and the offline check streams each file
 * through one shared StAX factory built when the class loads.
 */
package org.mule.tooling.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Util methods for custom policy projects
 */
public final class PolicyUtils {

    private PolicyUtils() {
    }

    /**
     * Built once during class initialization and reused by every isOfflinePolicy call, with
     * namespace awareness and DTD support switched off.
     */
    private static XMLInputFactory inputFactory = PolicyUtils.getInputFactory();

    public static boolean hasCustomPolicyNature(IProject project) throws CoreException {
        return hasNature(project, "org.mule.tooling.core.muleCustomPolicyNature");
    }

    public static boolean hasNature(IProject project, String natureId) throws CoreException {
        // A null or inaccessible project yields false without reading its description, while a
        // CoreException from getDescription goes to the caller; ids are compared exactly and
        // case-sensitively.
        if (project != null && project.isAccessible()) {
            IProjectDescription pio = project.getDescription();
            String[] ids = pio.getNatureIds();
            for (String id : ids) {
                if (natureId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<IFile> getPolicyProjectXmls(IMuleProject project) {
        return getFiles(project, ".xml");
    }

    public static List<IFile> getPolicyProjectYamls(IMuleProject project) {
        return getFiles(project, ".yaml");
    }

    private static List<IFile> getFiles(IMuleProject project, String pattern) {
        try {
            // The visitor is built with the suffix, walked over the apps folder, then asked for
            // the files it collected.
            FindResourceTypeVisitor findResourceTypeVisitor = new FindResourceTypeVisitor(pattern);
            project.getMuleAppsFolder().accept(findResourceTypeVisitor);
            return findResourceTypeVisitor.getFiles();
        } catch (CoreException e) {
            MuleCorePlugin.logError("Couldn't retrieve xml policy files from project", e);
            // Callers get null, not an empty list, when the walk fails, so they must check for it.
            return null;
        }
    }


    public static boolean isOfflinePolicy(IFile xmlFile) {
        InputStream contents = null;
        try {
            contents = xmlFile.getContents();

            XMLEventReader eventReader = inputFactory.createXMLEventReader(contents);
            // The loop reads through the whole document until a match is found, so a policy
            // element without online="false" does not end the search.
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals("policy")) {
                        Attribute onlineAtt = startElement.getAttributeByName(new QName("online"));
                        // Offline only when the attribute value is exactly false; a missing
                        // attribute, "FALSE" or "true" leaves the scan running.
                        if (onlineAtt != null && onlineAtt.getValue().equals("false")) {
                            return true;
                        }
                    }
                }

            }
        } catch (CoreException | XMLStreamException e) {
            e.printStackTrace();
            MuleCorePlugin.logError("Cannot read attribute 'online' from XML", e);
        } finally {
            // Runs on every path, including the early return true, so the file stream is always
            // closed.
            if (contents != null) {
                try {
                    contents.close();
                } catch (IOException e) {
                    MuleCorePlugin.logError("Failed to close InputStream", e);
                    e.printStackTrace();
                }
            }
        }
        // Reached when no offline policy element was found or when reading or parsing failed, so
        // errors count as an online policy.
        return false;
    }

    private static XMLInputFactory getInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty("javax.xml.stream.isNamespaceAware", Boolean.FALSE);
        factory.setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);
        return factory;
    }
}
