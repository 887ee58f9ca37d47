/*
 * Represents the Mule runtime container of one server definition, with the path
 * "MULE_RUNTIME/<server id>". When entries are passed at construction, each entry without a source
 * attachment gets one looked up from the server, and each entry without access rules is rebuilt
 * with restricted access. Otherwise the entries are built lazily on the first getClasspathEntries
 * call. Library-folder paths come first, then the server's classpath elements, each as a
 * restricted library entry with its source attachment. The lazy build uses double-checked locking
 * on a volatile field, so concurrent callers build the array once.
 */
package org.mule.tooling.core.runtime.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.ClasspathElementDefinition;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.utils.ClasspathEntryUtils;

public class DefaultMuleClasspathContainer extends MuleClasspathContainer {

	/**
	 * Guards only the lazy build of entries.
	 */
	private final Object lock = new Object();
	
	private final IPath path;
	private final IServerDefinition serverDefinition;
	/**
	 * Volatile, so a thread that reads it outside the lock and sees non-null also sees the fully
	 * built array.
	 */
	private volatile IClasspathEntry[] entries;

	public DefaultMuleClasspathContainer(IServerDefinition serverDefinition) {
		this.serverDefinition = serverDefinition;
		// The server id is read here, so serverDefinition must be non-null.
		this.path = buildContainerPath(this.serverDefinition.getId());
	}
	
	/**
	 * The passed array is rewritten in place, so the caller's array ends up holding the
	 * replacement entries.
	 */
	public DefaultMuleClasspathContainer(IServerDefinition serverDefinition, IClasspathEntry[] classpathEntries) {
		this(serverDefinition);
		entries = classpathEntries;
		// Runs after this(serverDefinition) has set the field, which the source lookup needs.
		initializeDefaultEntriesAttributes();
	}

	private void initializeDefaultEntriesAttributes() {
		for(int i = 0; i < entries.length; i++) {
			// The source step runs first, so the access-rule step can carry the new attachment
			// over through getSourceAttachmentPath.
			IClasspathEntry newEntry = getEntryWithSourceAttachmentIfMissing(entries[i]); // sources
			newEntry = getEntryWithAccessRulesIfMissing(newEntry);
			entries[i] = newEntry;
		}
	}

	private IClasspathEntry getEntryWithAccessRulesIfMissing(IClasspathEntry entry) {
		IClasspathEntry newEntry;
		// A null or empty rule set triggers a rebuild that keeps only the path and source
		// attachment; entries that already have rules are kept as they are.
		if(entry.getAccessRules() == null || entry.getAccessRules().length == 0) {
			newEntry = ClasspathEntryUtils.newLibraryEntryWithRestrictAccess(entry.getPath(), entry.getSourceAttachmentPath());
		} else {
			newEntry = entry;
		}
		return newEntry;
	}

	private IClasspathEntry getEntryWithSourceAttachmentIfMissing(IClasspathEntry entry) {
		IClasspathEntry newEntry;
		// The lookup happens only when no attachment is set; if it finds none, the entry is
		// returned unchanged.
		if(entry.getSourceAttachmentPath() == null) {
			IPath sourceAttachment = ProjectClasspathUtils.getSourceAttachment(getServerDefinition(), entry.getPath());
			if(sourceAttachment != null) {
				// The rebuilt entry also comes from the restricted-access helper, so its access
				// rules are replaced here as well.
				newEntry = ClasspathEntryUtils.newLibraryEntryWithRestrictAccess(entry.getPath(), sourceAttachment);
			} else {
				newEntry = entry;
			}
		} else {
			newEntry = entry;
		}
		return newEntry;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		// The first read is done without the lock, and the re-read under the lock keeps two
		// threads from both building. entries is never reset, so every later call returns the same
		// internal array.
		IClasspathEntry[] result = entries;
		if (result == null) {
			synchronized (lock) {
				result = entries;
				if (result == null) {
					entries = result = initializeEntries();
				}
			}
		}
		return result;
	}

	private IClasspathEntry[] initializeEntries() {
		IServerDefinition server = getServerDefinition();
		List<IClasspathEntry> matches = new ArrayList<IClasspathEntry>();
		// Library-folder entries come before classpath-element entries, and duplicate paths are
		// not removed.
		collectEntriesFromLibraryFolders(server, matches);
		collectEntriesFromClasspathElements(server, matches);

		return matches.toArray(new IClasspathEntry[0]);
	}

	private void collectEntriesFromClasspathElements(IServerDefinition server, List<IClasspathEntry> matches) {
		List<ClasspathElementDefinition> classpathElements = server.getClasspathElements();
		for (ClasspathElementDefinition classpathElementDefinition : classpathElements) {
			// Each element's absolute path string becomes an Eclipse Path.
			Path entryPath = new Path(classpathElementDefinition.getAbsolutePath());
			IClasspathEntry newLibraryEntry = createEntry(server, entryPath);
			matches.add(newLibraryEntry);
		}
	}

	private void collectEntriesFromLibraryFolders(IServerDefinition server, List<IClasspathEntry> matches) {
		List<LibraryFolderDefinition> libs = server.getLibraryFolders();
		for (LibraryFolderDefinition lib : libs) {
			List<IPath> paths = lib.getClasspathContainerPaths();
			for (IPath path : paths) {
				IClasspathEntry entry = createEntry(server, path);
				matches.add(entry);
			}
		}
	}

	private IClasspathEntry createEntry(IServerDefinition server, IPath path) {
		IPath sourceAttachmentPath = ProjectClasspathUtils.getSourceAttachment(server, path);
		return ClasspathEntryUtils.newLibraryEntryWithRestrictAccess(path, sourceAttachmentPath);
	}

	@Override
	public String getDescription() {
		IServerDefinition server = getServerDefinition();
		if (server != null) {
			return server.getLabel();
		}
		// The fixed label used when no server definition is present.
		return "Mule Runtime";
	}

	@Override
	public int getKind() {
		// K_APPLICATION makes JDT treat these entries as application libraries rather than as a
		// system library.
		return IClasspathContainer.K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public IServerDefinition getServerDefinition() {
		return serverDefinition;
	}

	@Override
	public String toString() {
		return "MuleClasspathContainer [path=" + path + ", serverDefinition=" + serverDefinition + "]";
	}
}
