/*
 * Creates a string helper for a file location, validated by PSValidator and drawn with the file
 * icon. When an extension is given it uses a ResourceFactory for that extension as its value
 * factory; otherwise it uses a generic FileFactory. It sets relativeToProject only when that
 * attribute is present.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.FileFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.ResourceFactory;
import org.w3c.dom.Element;

public class FileAttributeCreator implements AttributeCreator
{

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        AttributeHelper fileHelper = gr.addStringHelper(name, element.getAttribute("caption"), decription, required, new AttributeReader.PSValidator(), null);
        String relativeToProject = element.getAttribute("relativeToProject");
        // An empty or missing attribute leaves the helper's relative-to-project setting untouched.
        if (relativeToProject.length() > 0) {
            fileHelper.setRelativeToProject(Boolean.parseBoolean(relativeToProject));
        }
        String extension = element.getAttribute("extension");
        // The extension is passed to ResourceFactory exactly as written in the element.
        if (extension.length() > 0) {
            ResourceFactory resourceFactory = new ResourceFactory("Location", "project", "file", extension);
            fileHelper.setValueFactory(resourceFactory);
        } else {
            fileHelper.setValueFactory(new FileFactory());
        }
        fileHelper.setImage(AttributeReader.fileAtr);
        gr.add(fileHelper);
        return fileHelper;
    }
}
