/*
 * Supplies an Eclipse workspace IFile through a single getter.
 */
package org.mule.tooling.utils;

import org.eclipse.core.resources.IFile;

public interface IFileProvider {
    IFile getFile();
}
