/*
 * Builds one key-value pair of an object. The key comes from a qualified name, attribute
 * generators add attributes to that key, and one other child supplies the value. When the name has
 * a namespace URI, a namespace directive for that URI is obtained from ScaffoldingHelper for the
 * given document, and its name becomes the key's namespace.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dm.migrator.MigrationDataType;

final class KeyValuePairModelGenerator implements IDFLModelGenerator {
	private QName name;
	private IDFLModelGenerator value;
	private List<AttributeValuePairModelGenerator> attrs = new ArrayList<AttributeValuePairModelGenerator>();
	private Document document;
	public KeyValuePairModelGenerator(Document document,QName name) {
		this.document = document;
		this.name = name;
	}
	
	@Override
	public void addChild(IDFLModelGenerator generator) {
		// Attribute generators accumulate in the order they are added; any other generator
		// replaces the stored value, so the last such child wins.
		if(generator instanceof AttributeValuePairModelGenerator){
			attrs.add((AttributeValuePairModelGenerator) generator);
		}
		else{
			value = (IDFLModelGenerator) generator;
		}
	}
	
	@Override
	public EObject get() {
		Key key = DFLFactory.eINSTANCE.createKey();
		StringLiteral keyName = DFLFactory.eINSTANCE.createStringLiteral();
		// The local part goes through adjustWithQuotes before it becomes the key's string literal.
		String localPart = ScaffoldingHelper.adjustWithQuotes(name.getLocalPart());
		keyName.setValue(localPart);
		// A blank or empty namespace URI leaves the key without a namespace.
		if (StringUtils.isNotBlank(name.getNamespaceURI())){
			DeclaredNamespace namespace = DFLFactory.eINSTANCE.createDeclaredNamespace();
			NamespaceDirective nameSpaceDirective = ScaffoldingHelper.buildNamespaceDirective(document,name.getNamespaceURI());
			namespace.setName(nameSpaceDirective.getName());
			key.setNamespace(namespace);
		}
		key.setValue(keyName);
		// The attributes node is created only when there is at least one attribute generator.
		if(!attrs.isEmpty()){
			Attributes attributes = DFLFactory.eINSTANCE.createAttributes();
			key.setAttributes(attributes);
			for (AttributeValuePairModelGenerator attributeValuePairModelGenerator : attrs) {
				attributes.getAttributes().add(attributeValuePairModelGenerator.get());
			}
		}
		KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
		// Without a value child, the pair is returned with its key only and no value set.
		if(value != null){
			keyValuePair.setValue((Expression) value.get());
		}
		keyValuePair.setKey(key);
		return keyValuePair;
	}


	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.KEY_VALUE_PAIR;
	}
}
