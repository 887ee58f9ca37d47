/*
 * Contract for building a reader for one extension point type from its ExtensionPoint annotation
 * and the enclosing reading context.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;

public interface IExtensionPointReaderFactory {

	public <T> IExtensionPointReader<T> create(
			Class<T> type, 
			ExtensionPoint extensionPointAnnotation, 
			IExtensionReadingContext<?> context);

}
