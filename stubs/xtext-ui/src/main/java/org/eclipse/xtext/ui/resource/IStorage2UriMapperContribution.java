// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.IStorage2UriMapperContribution: maps storages of a kind to
// resource URIs.
package org.eclipse.xtext.ui.resource;

public interface IStorage2UriMapperContribution {
}
