/*
 * Walks every resource in the project and merges the key/value pairs of each file whose name ends
 * in ".properties" into a single map.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;

public class SubstitutionExpressionsComputer {

	private IProject prj;

	public SubstitutionExpressionsComputer(IProject prj) {
		this.prj = prj;

	}

	/**
	 * Collects the substitution expressions defined in the project's .properties files.
	 * 
	 * @return All substitutions expressions defined in the project.
	 */
	public HashMap<String, String> expressions() {
		final HashMap<String, String> result = new HashMap<String, String>();
		try {
			prj.accept(new IResourceVisitor() {

				@Override
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IFile) {
						IFile file = (IFile) resource;
						if (file.getName().endsWith(".properties")) {
							Properties properties = new Properties();
							InputStream contents = file.getContents(true);
							try {
								properties.load(contents);
								for (String key : properties.stringPropertyNames()) {
									// When the same key appears in several files, the value from
									// the file visited last is kept.
									result.put(key, properties.getProperty(key));
								}
							} catch (IOException e) {
								// If load fails, no key from that file is copied, because the loop
								// never runs, and the walk goes on to the next resource.
								MuleCorePlugin.logError(e.getMessage(), e);
							} finally {
								try {
									contents.close();
								} catch (IOException e) {
									MuleCorePlugin.logError(e.getMessage(), e);
								}
							}
						}
					}
					// Returning true makes the walk descend into folders as well.
					return true;
				}
			});
		} catch (CoreException e) {
			// A CoreException thrown from visit, for example by getContents, stops the walk, is
			// logged, and the map built so far is returned.
			MuleCorePlugin.getLog().log(e.getStatus());
		}
		return result;
	}
}
