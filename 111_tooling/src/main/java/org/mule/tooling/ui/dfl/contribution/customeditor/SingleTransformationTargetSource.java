/*
 * Keeps a script in a SimpleContentHandler seeded with the initial content and exposes it as an
 * in-memory IFile in the Mule project's underlying project. The file is named after the property
 * with a .dwl suffix, so the property expression gives expression.dwl. The source is always
 * inline: the resource queries return false and null, and the calls that would switch to or set a
 * resource do nothing.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTargetSource;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.SimpleContentHandler;

public class SingleTransformationTargetSource implements ITransformationTargetSource {

    private SimpleContentHandler contentHandler;
    private IFile inMemoryFile;

    public SingleTransformationTargetSource(IMuleProject muleProject, String initialContent, String propertyName) {
        this.contentHandler = new SimpleContentHandler(initialContent);  
        this.inMemoryFile = InMemoryFile.createInMemoryFile(propertyName + ".dwl", contentHandler, muleProject.getProject());
    }


    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public boolean isResource() {
        return false;
    }

    @Override
    public String getResource() {
        return null;
    }

    @Override
    public void asInline() {
        
    }

    @Override
    public void asResource(String resourceName) {
        
    }

    @Override
    public void setResource(String name) {
    }

    @Override
    public IFile getFile() {
        return inMemoryFile;
    }

 

}
