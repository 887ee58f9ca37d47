/*
 * Defines the abstract JDT classpath container for a Mule runtime, plus static helpers that build,
 * detect and parse its container paths. A path is either the bare "MULE_RUNTIME" or
 * "MULE_RUNTIME/<runtimeId>", and the runtime id sits in segment 1. addMuleClasspathContainer
 * checks the project's raw classpath before adding, so an exact match is never added twice.
 * getClasspathContainer looks a container up by the project's server id and falls back to the bare
 * path. Subclasses supply the entry array and the server definition that
 * getClasspathEntries(ClasspathEntryKind) uses to filter it.
 */
package org.mule.tooling.core.runtime;

import com.google.common.base.Optional;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryKind;
import org.mule.tooling.core.utils.CoreUtils;

abstract public class MuleClasspathContainer implements IClasspathContainer {

	/**
	 * Position of the runtime id in a container path; segment 0 is always the container id.
	 */
	protected static final int RUNTIME_ID_SEGMENT_INDEX = 1;
	/**
	 * hasVersion treats a path with at least this many segments as one that carries a runtime id.
	 */
	public static final int SIGNIFICANT_SEGMENTS_COUNT = 2;
	/**
	 * Root of every Mule runtime container path; isMuleRuntime(IPath) matches any path that starts
	 * with it.
	 */
	protected static IPath CONTAINER_ID= new Path("MULE_RUNTIME");
	
	/**
	 * Keeps, in their original order, only those entries of getClasspathEntries() that entryKind
	 * classifies under this container's server definition.
	 */
	public IClasspathEntry[] getClasspathEntries(ClasspathEntryKind entryKind) {
		IClasspathEntry[] classpathEntries = getClasspathEntries();
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(classpathEntries.length) ;
		for (IClasspathEntry entry : classpathEntries) {
			if(entryKind.classifies(getServerDefinition(), entry.getPath())){
				entries.add(entry);
			}
		}
		return entries.toArray(new IClasspathEntry[entries.size()]);
	}

	public abstract IServerDefinition getServerDefinition();
	
	/**
	 * For example, "MULE_RUNTIME/abc" has two segments and gives true, while the bare
	 * "MULE_RUNTIME" gives false.
	 */
	static boolean hasVersion(IPath containerPath) {
		if(containerPath.segmentCount() >= SIGNIFICANT_SEGMENTS_COUNT){
			return true;
		}
		return false;
	}
	
	

	public static IPath getContainerPath() {
		return CONTAINER_ID;
	}
	
	/**
	 * The IPath argument is formatted through its string form, so runtimeId "abc" yields
	 * "MULE_RUNTIME/abc"; a null id is formatted as the text "null".
	 */
	public static IPath buildContainerPath(String runtimeId) {
		return new Path(MessageFormat.format("{0}/{1}",CONTAINER_ID,runtimeId));
	}
	
	/**
	 * Returns early when an entry with exactly this runtime id already exists; otherwise it
	 * appends a container entry created with the exported flag set to true.
	 */
	public static void addMuleClasspathContainer(IJavaProject javaProject, String runtimeId) throws CoreException {
		if (hasMuleClasspathContainer(javaProject, runtimeId)) {
			return;
		}
		IClasspathEntry newContainerEntry = JavaCore.newContainerEntry(buildContainerPath(runtimeId), true);
		ProjectClasspathUtils.addNewClasspathEntry(javaProject, newContainerEntry, new NullProgressMonitor());
	}
	/**
	 * Scans the raw, unresolved classpath and returns false for a null project or an inaccessible
	 * one; a null or empty beforeId matches only the bare container path.
	 */
	public static boolean hasMuleClasspathContainer(IJavaProject javaProject, String beforeId) throws CoreException {
		if (javaProject == null || !javaProject.getProject().isAccessible()) {
			return false;
		}
		IClasspathEntry[] entries = javaProject.getRawClasspath();
		boolean isMuleRuntime = false;
		for (IClasspathEntry entry : entries) {
			isMuleRuntime |= isExactMuleRuntime(entry, beforeId);
		}
		return isMuleRuntime;
	}
	
	/**
	 * True if any entry is a Mule runtime container, whatever its runtime id; an empty list gives
	 * false.
	 */
	public static boolean hasAnyMuleClasspathContainer(List<IClasspathEntry> entries)  {
		boolean isMuleRuntime = false;
		for (IClasspathEntry entry : entries) {
			isMuleRuntime |= isMuleRuntime(entry);
		}
		return isMuleRuntime;
	}



	/**
	 * The empty id restricts the match to the one-segment "MULE_RUNTIME" entry, so versioned
	 * entries do not count.
	 */
	public static boolean hasGenericMuleClasspathContainer(IJavaProject javaProject) throws CoreException{
		return hasMuleClasspathContainer(javaProject, "");
	}

	/**
	 * With no id, only a one-segment path matches; otherwise segment 1 must equal beforeId
	 * exactly, so "MULE_RUNTIME/abc" matches "abc" but the bare path does not.
	 */
	public static boolean isExactMuleRuntime(IClasspathEntry entry, String beforeId) {
		if ((beforeId == null || beforeId.isEmpty())){
			if (isMuleRuntime(entry) && entry.getPath().segmentCount() == 1) {
				return true;
			} 
			return false;
		} else{
			if (isMuleRuntime(entry) && entry.getPath().segmentCount() > RUNTIME_ID_SEGMENT_INDEX
					&& entry.getPath().segment(RUNTIME_ID_SEGMENT_INDEX).equals(beforeId)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Only CPE_CONTAINER entries qualify, so a library entry whose path starts with MULE_RUNTIME
	 * is rejected.
	 */
	public static boolean isMuleRuntime(IClasspathEntry entry) {
		boolean isMuleRuntime = false;
		IPath entryPath = entry.getPath();
		if ((entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) && isMuleRuntime(entryPath)) {
			isMuleRuntime = true;
		}
		return isMuleRuntime;
	}
	public static boolean isMuleRuntime(IPath entryPath) {
		return CONTAINER_ID.isPrefixOf(entryPath);
	}
	
	public static String getRuntimeId(IClasspathEntry entry) {
		IPath path = entry.getPath();
		return getRuntimeId(path);
	}

	/**
	 * When the path has no segment 1, CoreUtils' default server runtime id is used instead.
	 */
	public static String getRuntimeId(IPath path) {
		return getRuntimeIdIfPresent(path).or(CoreUtils.getDefaultServerRuntimeId());
	}

	public static Optional<String> getRuntimeIdIfPresent(IPath path) {
		// IPath.segment returns null for an out-of-range index, so the bare path gives an absent
		// Optional.
		return Optional.fromNullable(path.segment(RUNTIME_ID_SEGMENT_INDEX));
	}
	
	/**
	 * The cast expects the container JDT registers under these paths to be a
	 * MuleClasspathContainer; the result is absent when neither the id-specific path nor the bare
	 * path resolves.
	 */
	public static Optional<MuleClasspathContainer> getClasspathContainer(IMuleProject muleProject) throws JavaModelException {
		String serverId = muleProject.getServerDefinition().getId();
		IPath pathWithId = buildContainerPath(serverId);
		MuleClasspathContainer classpathContainer = (MuleClasspathContainer) JavaCore.getClasspathContainer(pathWithId, muleProject.getJavaProject());
		if(classpathContainer == null){
			// Fall back to the container path without a runtime id
			classpathContainer = (MuleClasspathContainer) JavaCore.getClasspathContainer(getContainerPath(), muleProject.getJavaProject());
		}
		return Optional.fromNullable(classpathContainer);
	}
}
