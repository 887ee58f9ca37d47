/*
 * Builds a DFL attribute from a qualified name given at construction and a value taken from one
 * child generator added later.
 */
package org.mule.tooling.dfl.contribution.migrator;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

final class AttributeValuePairModelGenerator implements IDFLModelGenerator {

	private QName name;
	private IDFLModelGenerator value;

	public AttributeValuePairModelGenerator(QName name) {
		this.name = name;
	}

	@Override
	public void addChild(IDFLModelGenerator writer) {
		// Each call replaces the previous value, so only the last child added is used.
		this.value = writer;
	}

	@Override
	public Attribute get() {
		Attribute attr = DFLFactory.eINSTANCE.createAttribute();
		attr.setName(name.getLocalPart());
		// Only the prefix is copied as the declared namespace name; the namespace URI is not used,
		// and a blank prefix leaves the attribute without a namespace.
		if (StringUtils.isNotBlank(name.getPrefix())) {
			DeclaredNamespace namespace = DFLFactory.eINSTANCE.createDeclaredNamespace();
			namespace.setName(name.getPrefix());
			attr.setNamespace(namespace);
		}
		// A child must be added before get, or value is null here and this throws
		// NullPointerException.
		attr.setValue((Expression) value.get());
		return attr;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.KEY_VALUE_PAIR;
	}

}
