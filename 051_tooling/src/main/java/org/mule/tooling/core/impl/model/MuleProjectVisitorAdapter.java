/*
 * Provides a no-op body for both visit overloads, domain and application project, so a subclass
 * overrides only the one it needs.
 */
package org.mule.tooling.core.impl.model;

import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProjectVisitor;

public class MuleProjectVisitorAdapter implements IMuleProjectVisitor {

	@Override
	public void visit(IMuleDomainProject muleDomain) {

	}

	@Override
	public void visit(IMuleApplicationProject muleProject) {

	}
}
