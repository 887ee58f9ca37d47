/*
 * Supplies the directory resolvers that a composing resolver queries together.
 */
package org.mule.alsp.extensions.directoryresolver;

import java.util.List;

public interface IDirectoryResolverManager {
    List<IDirectoryResolver> getDirectoryResolvers();
}
