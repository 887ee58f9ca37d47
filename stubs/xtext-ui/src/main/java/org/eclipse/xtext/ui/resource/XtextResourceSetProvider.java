// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.XtextResourceSetProvider: the resource set of a project,
// here the same as the simple provider's.
package org.eclipse.xtext.ui.resource;

public class XtextResourceSetProvider extends SimpleResourceSetProvider {
}
