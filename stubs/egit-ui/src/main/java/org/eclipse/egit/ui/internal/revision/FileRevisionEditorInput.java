// Stand-in for outside code (EGit UI): the editor input of a file revision from the history; type only, no Git behind it.
package org.eclipse.egit.ui.internal.revision;

public class FileRevisionEditorInput {
}
