/*
 * Decides whether an already open flow editor should be reused for an input that is being opened,
 * so the same configuration file does not open twice. Jar entries match on file name plus owning
 * project. XML-storage editors match on the storage path, or on the temp path for XmlStorage. All
 * other inputs match only when both sides adapt to an IFile in the same project with equal full
 * paths. Every unmatched case, and any PartInitException or CoreException, ends in false.
 */
package org.mule.tooling.messageflow;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.runtime.launch.XmlInput;
import org.mule.tooling.runtime.launch.XmlStorage;
import org.mule.tooling.utils.InMemoryConfigurationFile;

/**
 * Decides whether an open MultiPageMessageFlowEditor matches a given editor input
 */
public class MultiPageMessageFlowEditorMatchingStrategy implements IEditorMatchingStrategy
{

    public boolean matches(IEditorReference editorRef, IEditorInput input)
    {
        try
        {
            IEditorInput editorInput = editorRef.getEditorInput();
            if (editorInput == null)
            {
                // An editor reference without an input can never match, so the check stops before
                // any cast.
                return false;
            }

            // a JarEntryEditorInput is matched by comparing the jar entry's name and
            // project against the current editor's input file
            if (input instanceof JarEntryEditorInput) {
                IFile currentInputFile = (IFile) editorInput.getAdapter(IFile.class);
                // With no IFile adapter the name and project comparison below cannot run, so the
                // jar entry is rejected.
                if (currentInputFile == null && (currentInputFile instanceof InMemoryConfigurationFile == false)) {
                    return false;
                }
                IStorage storage = ((JarEntryEditorInput) input).getStorage();
                // Only JDT jar entry files expose the package fragment root needed to find the
                // owning project.
                if (!(storage instanceof JarEntryFile)) {
                    return false;
                }
                JarEntryFile jarEntryFile = (JarEntryFile) storage;
                IProject project = jarEntryFile.getPackageFragmentRoot().getJavaProject().getProject();
                // Both the simple name and the project must agree, so a file named "a.xml" in
                // another project is not a match.
                if (currentInputFile.getName().equals(jarEntryFile.getName()) &&
                        currentInputFile.getProject().equals(project)) {
                    return true;
                }
                return false;
            }

            // Past this point only workspace file inputs can match; other non-jar inputs are
            // rejected.
            if (!(input instanceof IFileEditorInput))
            {
                return false;
            }

            IFile inputFile = (IFile) input.getAdapter(IFile.class);

            if (inputFile == null)
            {
                return false;
            }

            // an editor opened on XML storage matches by the storage's (temp) path
            if (editorInput instanceof XmlInput)
            {
                IStorage storage = ((XmlInput) editorInput).getStorage();
                // XmlStorage is compared by its temp path rather than getFullPath.
                if (storage instanceof XmlStorage)
                {
                    return inputFile.getFullPath().equals(((XmlStorage) storage).getTempPath());
                }

                return inputFile.getFullPath().equals(storage.getFullPath());
            }

            IFile currInputFile = (IFile) editorInput.getAdapter(IFile.class);
            if (currInputFile == null)
            {
                return false;
            }

            // Comparing projects first lets equal-looking paths from different projects fail
            // early.
            if (!inputFile.getProject().equals(currInputFile.getProject()))
            {
                return false;
            }

            IPath fullPath = inputFile.getFullPath();
            IPath fullPath2 = currInputFile.getFullPath();
            // A null path on the new input counts as a mismatch.
            if (fullPath != null && fullPath.equals(fullPath2))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (PartInitException e)
        {
            // do nothing
        }
        catch (CoreException e)
        {
            // do nothing
        }

        // Reached only after a caught exception, so failure to read either input means no match.
        return false;
    }
}
