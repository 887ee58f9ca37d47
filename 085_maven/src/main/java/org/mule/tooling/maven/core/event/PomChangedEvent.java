/*
 * Event-bus event for a changed pom.xml, built through two factory methods that each set a kind.
 * fileChanged carries the project and postFileChanged carries the Maven decorator. dispatch reads
 * the kind to call the matching handler method.
 */
package org.mule.tooling.maven.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomChangedEvent implements IEvent<PomChangedEventHandler> {
	/**
	 * Kind values set by the factories and read by dispatch.
	 */
	public static final int FILE_CHANGED = 0;
	public static final int POST_CHANGE = 1;
	private IResource resource;
	private IProject project;
	private int kind;
	private MavenMuleProjectDecorator mavenProject;
	
	/**
	 * Constructors stay private so each event gets a kind together with the field that kind needs;
	 * the other field stays null.
	 */
	private PomChangedEvent(IResource resource,IProject project,int kind){
		this.resource =resource;
		this.project = project;
		this.kind = kind;
	}
	private PomChangedEvent(IResource resource,MavenMuleProjectDecorator mavenProject,int kind){
		this.resource =resource;
		this.mavenProject = mavenProject;
		this.kind = kind;
	}
	public static PomChangedEvent fileChanged(IResource resource,IProject project){
		return new PomChangedEvent(resource,project,FILE_CHANGED);
	}
	public static PomChangedEvent postFileChanged(IResource resource,MavenMuleProjectDecorator mavenMuleProjectDecorator){
		return new PomChangedEvent(resource,mavenMuleProjectDecorator,POST_CHANGE);
	}
	@Override
	public EventType<PomChangedEventHandler> getAssociatedType() {
		return MavenCoreEventTypes.POM_CHANGED;
	}

	@Override
	public void dispatch(PomChangedEventHandler handler) {
		// For example, fileChanged gives kind 0, which reaches onPomChanged with the project; the
		// null decorator is not passed.
		switch(kind){
		case FILE_CHANGED: 
			handler.onPomChanged(resource,project);
			break;
		case POST_CHANGE:
			handler.postPomChanged(resource,mavenProject);
			break;
		default:
			// Reachable only if kind held a value other than the two constants, which neither
			// factory sets.
			throw new IllegalArgumentException("Unknown event kind "+kind);
		}
	}

}
