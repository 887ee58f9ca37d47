// Stand-in for outside code: org.mule.runtime.extension.api.dsql.Value.
package org.mule.runtime.extension.api.dsql;

/** A literal of a DSQL query; its text form is the literal as the query gives it. */
public interface Value<T> {

  T getValue();
}
