/*
 * Supplies a transformation target's script text from one of two places. An inline script lives in
 * the text property of its property collection, and a resource script lives in a workspace file
 * named by the resource property. Inline scripts are also exposed as an in-memory .dwl file, built
 * on first use, whose content handler reads through getSourceContent and writes back into the text
 * property. asInline and asResource switch modes by removing one property and setting the other.
 * getFile resolves the resource file, or creates it along with any missing folders.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Scanner;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.LazyVal;

public class MessageTransformTransformationTargetSource implements
    ITransformationTargetSource {

    private PropertyCollection transformationProperties;
    private IMuleProject muleProject;
    /**
     * The random UUID name keeps each source's in-memory file distinct. Nothing is created until
     * getFile needs the file in inline mode.
     */
    private LazyVal<IFile> memoryFile;

    private MessageTransformTransformationTargetSource(final IMuleProject muleProject,
        PropertyCollection transformationProperties) {
        this.transformationProperties = transformationProperties;
        this.muleProject = muleProject;
        this.memoryFile = new LazyVal<IFile>() {

            @Override
            protected IFile doGet() {
                return InMemoryFile.createInMemoryFile(UUID.randomUUID()
                    .toString() + ".dwl",
                    new PropertyCollectionBasedContentProvider(),
                    muleProject.getProject());
            }
        };

    }

    /**
     * Inline sources read the text property, giving an empty string when it is absent. Resource
     * sources read the whole file.
     */
    @Override
    public String getSourceContent() {
        if (isResource()) {
            return getFileContent();
        } else {
            return PropertiesUtils.getPropertyValue(transformationProperties,
                "text", "");
        }
    }

    /**
     * Writes through getFile in both modes, so inline content goes to the in-memory file and
     * resource content goes to the workspace file. getBytes uses the platform default charset, and
     * any failure is rethrown as an unchecked exception.
     */
    @Override
    public void setSourceContent(String newContent) {
        try {
            getFile().setContents(new ByteArrayInputStream(newContent.getBytes()),
                false,
                true, new NullProgressMonitor());
        } catch (Exception e) {
            throw new RuntimeException("Error saving resource", e);
        }
    }

    @Override
    public boolean isInline() {
        return !isResource();
    }

    /**
     * The mode depends only on whether the resource property is present. Any text left in the
     * collection is ignored once resource is set.
     */
    @Override
    public boolean isResource() {
        if (this.transformationProperties.getProperty("resource") != null) {
            return true;
        }
        return false;
    }

    /**
     * Precondition: isResource is true. Otherwise getProperty returns null and the getValue call
     * fails.
     */
    @Override
    public String getResource() {
        return this.transformationProperties.getProperty("resource")
            .getValue();
    }

    @Override
    public String getFileName() {
        return CoreUtils.toFileName(getResource());
    }

    /**
     * The \\A delimiter matches only at the start of input, so next returns the whole stream as
     * one token. An empty file throws NoSuchElementException and a read error throws
     * CoreException, and both yield an empty string. The try block closes the scanner and its
     * stream.
     */
    private String getFileContent() {
        String content = null;
        try (Scanner scanner = new Scanner(getFile().getContents())) {
            content = scanner.useDelimiter("\\A")
                .next();
        } catch (NoSuchElementException | CoreException e) {
            content = "";
        }
        return content;
    }

    /**
     * Removes the resource property and sets a marker property whose key names it. The text
     * property is not restored here.
     */
    @Override
    public void asInline() {
        this.transformationProperties.removeProperty("resource");
        this.transformationProperties.setProperty("auxiliary;erased;resource",
            "true");
    }

    /**
     * Clears the inline text, sets the same kind of marker for it, and then records the resource
     * name, after which isResource returns true.
     */
    @Override
    public void asResource(String resourceName) {
        this.transformationProperties.removeProperty("text");
        this.transformationProperties.setProperty("auxiliary;erased;text",
            "true");
        setResource(resourceName);
    }

    @Override
    public void setResource(String name) {
        this.transformationProperties.setProperty("resource", name);
    }

    /**
     * A resource name the project can resolve is returned as found. Otherwise the file name is
     * taken inside the resources folder of the current editing scope.
     */
    @Override
    public IFile getFile() {
        if (isResource()) {
            Optional<IFile> resource = CoreUtils.getResource(getResource(),
                this.muleProject);
            if (resource.isPresent()) {
                return resource.get();
            } else {
                // not found as a resource, so resolve it relative to the
                // resources folder of the current editing scope
                EditingScope editingScope = MuleCorePlugin.getDesignContext()
                    .getEditingScope();
                IFile result = this.muleProject.getMuleResourcesFolder(editingScope)
                    .getFile(getFileName());
                // A missing file is created empty, with any missing folders created first. A
                // CoreException is only printed, and the handle is returned even if creation
                // failed.
                if (!result.exists()) {
                    try {

                        IFolder folderHandle = (IFolder) result.getParent();
                        if (!folderHandle.exists()) {
                            IPath path = folderHandle.getFullPath();
                            IWorkspaceRoot root = ResourcesPlugin.getWorkspace()
                                .getRoot();
                            // Example: for folder /p/a/b/c, with four segments and /p/a/b missing,
                            // i runs 2 then 1, creating /p/a and then /p/a/b before c itself.
                            // Paths of two or fewer segments skip the loop, since their parent is
                            // the project.
                            int numSegments = path.segmentCount();
                            if (numSegments > 2
                                && !root.getFolder(path.removeLastSegments(1))
                                    .exists()) {
                                // the folder's parent is missing, so create the
                                // missing ancestors first
                                for (int i = numSegments - 2; i > 0; i--) {
                                    IFolder folder = root.getFolder(path.removeLastSegments(i));
                                    if (!folder.exists()) {
                                        folder.create(false, true, new NullProgressMonitor());
                                    }
                                }
                            }
                            // finally we create the folder
                            folderHandle.create(false, true, new NullProgressMonitor());
                        }
                        result.create(new ByteArrayInputStream("".getBytes()),
                            true, new NullProgressMonitor());
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        } else {
            // Inline mode returns the lazily built in-memory file.
            return memoryFile.get();
        }

    }

    public static MessageTransformTransformationTargetSource wrap(IMuleProject muleProject,
                                                                  PropertyCollection properties) {
        return new MessageTransformTransformationTargetSource(muleProject,
            properties);
    }

    /**
     * Content handler for the in-memory file. Reads go through the enclosing source's
     * getSourceContent, and writes go to its text property, so editing the file changes the
     * property collection directly.
     */
    class PropertyCollectionBasedContentProvider
        implements
        InMemoryFile.IContentHandler {

        @Override
        public String getContent() {
            return getSourceContent();
        }

        @Override
        public void setContent(String content) {
            transformationProperties.setProperty("text", content);
        }

        /**
         * Resolves through getFile, so in inline mode this is the in-memory file's path.
         */
        @Override
        public File getContentFile() {
            return getFile().getFullPath()
                .toFile();
        }
    }

}
