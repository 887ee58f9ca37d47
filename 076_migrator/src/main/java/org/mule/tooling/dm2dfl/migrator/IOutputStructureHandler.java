/*
 * Callbacks for a traversal of the output mapping tree, in start/end pairs for objects,
 * collections, fields, XPath nodes and aggregations. Implementations such as
 * DefaultStructureMigrator open scopes and contexts in a start call that only the matching end
 * call closes, so each start needs its end.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.garletia.mule.datamapper.ui.graph.service.impl.Node;

import java.util.List;

public interface IOutputStructureHandler
{

    public void handleStartObject(Node<?> node);

    public void handleEndObject(Node<?> node);

    public void handleStartCollection(Node<?> node, boolean insideAggregator);

    public void handleEndCollection(Node<?> node, boolean insideAggregator);

    public void handleStartField(Node<?> node);

    public void handleEndField(Node<?> node);

    public void handleStartXPath(Node<?> node);

    public void handleEndXPath(Node<?> node);

    public void handleStartAggregation(Node<List<Node<?>>> node);

    public void handleEndAggregation(Node<List<Node<?>>> node);

    public void handleInnerAgrregationStart(Node<?> inner,int index,int total);

    public void handleInnerAgrregationEnd(Node<?> inner,int index,int total);

}
