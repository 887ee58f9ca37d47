// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.IStorage2UriMapperJdtExtensions: the storage mapper's Java
// classpath side.
package org.eclipse.xtext.ui.resource;

public interface IStorage2UriMapperJdtExtensions {
}
