/*
 * Builds a chain of DFL dot selectors over the model of the first child generator, with one
 * selector for each QName of the path given at construction; the last step uses the ".*"
 * multi-value selector. A name with a namespace URI gets a string selector carrying a namespace
 * prefix, and a name without one gets a simple selector. The reported type is the one passed to
 * the constructor, not one derived from the path.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.StringSelector;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class AstericDotSelectorModelGenerator implements IDFLModelGenerator {

	private QName[] path;
	private MigrationDataType returnType;
	private List<IDFLModelGenerator> children;
	private Document doc;

	public AstericDotSelectorModelGenerator(Document doc, MigrationDataType returnType, QName... name) {
		this.doc = doc;
		this.path = name;
		this.returnType = returnType;
		this.children = new ArrayList<>();
	}

	@Override
	public EObject get() {
		// At least one child must have been added or this throws IndexOutOfBoundsException; any
		// children after the first are ignored.
		Expression from = (Expression) children.get(0).get();
		List<QName> pathList = Arrays.asList(path);
		// An empty path returns the first child's model unchanged.
		if (!pathList.isEmpty()) {
			// All names but the last use "." and the last uses ".*": path (a, b, c) yields
			// from.a.b.*c.
			if (pathList.size() > 1) {
				List<QName> valueSelection = pathList.subList(0, pathList.size() - 1);
				for (QName name : valueSelection) {
					from = generateSelector(from, name, ".");
				}
			}

			QName lastPathElement = pathList.get(pathList.size() - 1);
			from = generateSelector(from, lastPathElement, ".*");
		}

		return from;
	}

	private Expression generateSelector(Expression from, QName name, String type) {
		DotSelector valueSelector = DFLFactory.eINSTANCE.createDotSelector();
		valueSelector.setData(from);

		Selector selector = null;
		// The prefix is the name of the namespace directive that ScaffoldingHelper returns for
		// this URI and document, wrapped in a new DeclaredNamespace.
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
		valueSelector.setType(type);
		// The local part goes through adjustWithQuotes before it becomes the selector name, for
		// both selector kinds.
		selector.setName(ScaffoldingHelper.adjustWithQuotes(name.getLocalPart()));
		valueSelector.setSelector((SelectorOrFunction) selector);
		from = valueSelector;
		return from;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		children.add(generator);
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

}
