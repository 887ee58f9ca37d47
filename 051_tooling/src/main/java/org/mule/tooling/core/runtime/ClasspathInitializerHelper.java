/*
 * Reopens the open editors that show files inside jars belonging to a given classpath container,
 * so they pick up the rebuilt container. refreshRelatedEditors queues the work on the SWT display
 * thread. doRefresh scans the active page's editor references and keeps those whose jar root path
 * matches an entry of the container. reopen then closes and reopens each match with its original
 * input and editor id. Editors holding a NullEditorInput are closed during the scan and are not
 * reopened.
 */
package org.mule.tooling.core.runtime;

import java.util.Arrays;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;

public class ClasspathInitializerHelper {

	/**
	 * Does nothing when no workbench is running, as in headless use. Otherwise the refresh is
	 * queued on the UI thread and this call returns without waiting for it.
	 */
	public static void refreshRelatedEditors(IMuleProject muleProject, IPath containerPath) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display.getDefault().asyncExec(() -> doRefresh(muleProject, containerPath));
	}
	
	
	private static void doRefresh(IMuleProject muleProject, IPath containerPath) {
		  IEditorReference[] editorRefs = PlatformUI.getWorkbench()
				  					.getActiveWorkbenchWindow()
				  					.getActivePage()
				  					.getEditorReferences();

	        Arrays.stream(editorRefs)
	        .filter(editorRef->{
	        	// Passing true restores editors that are not yet materialized, so their inputs can
	        	// be inspected. The later map step asks with false and receives the part restored
	        	// here.
	        	IEditorPart editor = editorRef.getEditor(true);
	        	IEditorInput editorInput = editor.getEditorInput();
				if ( editorInput instanceof IStorageEditorInput ) {
	        		try {
						IStorageEditorInput entry = (IStorageEditorInput) editorInput;
						IStorage storage = entry.getStorage();
						if(storage instanceof JarEntryFile) {
							IPackageFragmentRoot packageFragmentRoot = ((JarEntryFile)storage).getPackageFragmentRoot();
	        				try {
	        					// The container is looked up once per editor. An editor matches
	        					// when its jar's package fragment root path equals the path of
	        					// some container entry. A null or empty entry array, or a
	        					// JavaModelException or CoreException, leaves the editor
	        					// unmatched.
	        					IClasspathContainer classpathContainer = JavaCore.getClasspathContainer(containerPath, muleProject.getJavaProject());
	        					IClasspathEntry[] classpathEntries = classpathContainer.getClasspathEntries();
		        				if (classpathEntries != null && classpathEntries.length > 0) 
		        					return Arrays.stream(classpathEntries).anyMatch(classpathEntry -> packageFragmentRoot.getPath().equals(classpathEntry.getPath()));
	        				} catch (JavaModelException e) {
	        				}
	        			}
	        		} catch (CoreException e1) {
	        		}
	        		
	        	}else {
	        		// Editors whose input is a NullEditorInput are closed without saving and
	        		// filtered out, so they are not reopened.
	        		if(editorInput instanceof NullEditorInput) {
        				editor.getSite().getPage().closeEditor(editor, false);
	        		}
	        	}
	    		return false;
	        })
	  		.map(editorRef -> new OpenEditor(editorRef.getId(), editorRef.getEditor(false)))
	  		.forEach(ClasspathInitializerHelper::reopen);
	}
	
    /**
     * Closes the given editor and then reopens it.
     *
     * @param openedEditor the editor to close and reopen
     */
    public static void reopen(final OpenEditor openedEditor)
    {
    	if(openedEditor.getEditor() == null) {
    		//Editor removed
    		return;
    	}
    	
        // The site and input are read before the runnable closes the part, because both are needed
        // afterwards to reopen it.
        final IWorkbenchPartSite site = openedEditor.getEditor().getSite();
        final IEditorInput editorInput = openedEditor.getEditor().getEditorInput();
        final String id = openedEditor.getId();

        site.getShell().getDisplay().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IWorkbenchPage page = site.getPage();

                if (page != null)
                {
                    // Unsaved changes are discarded. A PartInitException while reopening is logged
                    // and leaves the editor closed.
                    page.closeEditor(openedEditor.getEditor(), false);
                    try
                    {
                        page.openEditor(editorInput, id);
                    }
                    catch (PartInitException e)
                    {
						MuleCorePlugin.logError("Failed to reopen file", e);
                    }
                }
            }
        });
    }

    private static class OpenEditor {
    	private final String id;
    	private final IEditorPart editor;
        
        public OpenEditor(String id, IEditorPart editor) {
        	this.id = id;
        	this.editor = editor;
		}
        
        public IEditorPart getEditor() {
			return editor;
		}
        
        public String getId() {
			return id;
		}
    }
}
