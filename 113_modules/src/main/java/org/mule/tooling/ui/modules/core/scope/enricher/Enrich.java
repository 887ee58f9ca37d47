package org.mule.tooling.ui.modules.core.scope.enricher;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * One enrich operation of an enricher: the expression read from the enricher's result (source)
 * and the expression it is written to (target), kept in a nested property map.
 */
public class Enrich {

	public static final String ENRICH_SOURCE = "source";
	public static final String ENRICH_TARGET = "target";

	private String source;
	private String target;

	public void loadFrom(PropertyCollectionMap props) {
		setSource(props.getProperty(ENRICH_SOURCE, ""));
		setTarget(props.getProperty(ENRICH_TARGET, ""));
	}

	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(ENRICH_SOURCE, getSource());
		props.addProperty(ENRICH_TARGET, getTarget());
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
