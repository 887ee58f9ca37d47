/*
 * Describes an artifact that callers query for its id and version, resolve IPath or string
 * resource paths against into URLs, locate on disk through its root and original file, and use to
 * instantiate named classes.
 */
package org.mule.tooling.core.module;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;

public interface Artifact {

	public String getId();

	public URL getResource(IPath path) throws MalformedURLException, IOException;

	public URL getResource(String path) throws MalformedURLException, IOException;

	public String getVersion();

	public File getRoot() throws MalformedURLException, IOException;

	public File getOriginalFile() throws IOException;

	public <T> T newInstance(String className)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException;
}
