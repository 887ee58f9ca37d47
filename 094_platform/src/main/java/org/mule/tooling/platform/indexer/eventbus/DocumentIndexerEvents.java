/*
 * Declares the four event types the document indexer publishes. Each is typed by the listener
 * interface that receives it, so each event class's getAssociatedType stays type-checked against
 * its dispatch target.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.mule.tooling.utils.eventbus.EventType;

public class DocumentIndexerEvents {

  public static final EventType<IPreIndexEventListener> PRE_INDEX = EventType.id("PRE_INDEX");
  public static final EventType<IPostIndexEventListener> POST_INDEX = EventType.id("POST_INDEX");
  public static final EventType<IIndexesRemovedEventListener> INDEXES_REMOVED = EventType.id("INDEX_REMOVED");
  public static final EventType<IPostJarIndexEventListener> POST_JAR_INDEX = EventType.id("POST_JAR_INDEX");

}
