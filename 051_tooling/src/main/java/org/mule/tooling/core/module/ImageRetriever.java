/*
 * Resolves an image URI to an image of type T through the module manager.
 */
package org.mule.tooling.core.module;

public interface ImageRetriever<T> {

  T getImage(IMuleModuleManager moduleLibraryManager, String imageUri);
}
