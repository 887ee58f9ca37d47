/*
 * Builds a chain of dot selectors over one data expression. The first child generator supplies the
 * data, and each QName in path wraps the current expression in one more selector, so path a then b
 * over data x yields x.a.b. Names with a namespace URI get a namespace directive in doc and a
 * string selector that refers to it by name, and local names starting with @ select an attribute.
 * With no child, the result is a null literal.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.StringSelector;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class DotSelectorModelGenerator implements IDFLModelGenerator {

	private QName[] path;
	private MigrationDataType returnType;
	private List<IDFLModelGenerator> children;
	private Document doc;


	public DotSelectorModelGenerator(Document doc, MigrationDataType returnType, QName... path) {
		this.doc = doc;
		this.path = path;
		this.returnType = returnType;
		this.children = new ArrayList<IDFLModelGenerator>();
	}

	@Override
	public EObject get() {
		// Without a data source there is nothing to select from, so a null literal is returned.
		if (children.isEmpty()) {
			NullLiteral createNullLiteral = DFLFactory.eINSTANCE.createNullLiteral();
			createNullLiteral.setValue("null");
			return createNullLiteral;
		}
		// Only the first child is used; any further children are ignored.
		Expression from = (Expression) children.get(0).get();
		for (QName name : path) {
			DotSelector valueSelector = DFLFactory.eINSTANCE.createDotSelector();
			valueSelector.setData(from);
			Selector selector = null;
			// An empty namespace URI gives a simple selector; a set one goes through
			// buildNamespaceDirective, and the selector refers to the directive by its name.
			if (StringUtils.isNotEmpty(name.getNamespaceURI())) {
				StringSelector stringSelector = DFLFactory.eINSTANCE.createStringSelector();
				NamespaceDirective nameSpace = ScaffoldingHelper.buildNamespaceDirective(doc, name.getNamespaceURI());
				DeclaredNamespace declaredNameSpace = DFLFactory.eINSTANCE.createDeclaredNamespace();
				declaredNameSpace.setName(nameSpace.getName());
				stringSelector.setNamespace(declaredNameSpace);
				selector = stringSelector;
			} else {
				selector = DFLFactory.eINSTANCE.createSimpleSelector();
			}
			String selectorName = name.getLocalPart();
			// A leading @ switches the selector type to .@ and is dropped from the name, so @id
			// selects id as an attribute.
			if (selectorName.startsWith("@")) {
				valueSelector.setType(".@");
				selectorName=selectorName.substring(1);
			}
			else
			{
				valueSelector.setType(".");
			}
			selector.setName(ScaffoldingHelper.adjustWithQuotes(selectorName));
			valueSelector.setSelector((SelectorOrFunction) selector);
			// The new selector becomes the data of the next step, building the chain from the
			// inside out.
			from = valueSelector;
		}
		return from;
	}

	@Override
	public void addChild(IDFLModelGenerator child) {
		children.add(child);
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

}
