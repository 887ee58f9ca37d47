/*
 * Exposes an optional reference; the wildcard lets implementers narrow its type.
 */
package org.mule.tooling.dfl.ui.graphical.model.containers;

import java.util.Optional;

import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public interface IMappingReference {

	public Optional<? extends AbstractReference> getReference();
}
