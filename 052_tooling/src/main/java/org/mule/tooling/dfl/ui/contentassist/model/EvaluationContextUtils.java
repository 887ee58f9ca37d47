/*
 * Builds the map from names to IDFLType that content assist uses to type an expression at a given
 * model node. Constant types come first. These are the top-level variables and functions of the
 * core module, then of the modules the root document imports, then of the root document itself,
 * each typed by a resolver. createVariableContext then walks up from the node and collects
 * enclosing closures, functions, filter selectors and using blocks. It adds their parameters,
 * outermost scope first. WeaveModulesManager supplies the parsed module documents, and newContext
 * wraps a finished map in an EvaluationContext.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.ImportedElement;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.dFL.StarImportedElement;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolver;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.DefaultDFLContextPopulator;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class EvaluationContextUtils {
    
   
    /**
     * Returns every name visible at currentModel with its type: the constant types, the name
     * "error", and the parameters of each enclosing scope up to the nearest Content ancestor.
     */
    public static Map<String, IDFLType> createVariableContext(EObject currentModel, 
            IMetaDataProvider inputMetadata) {
        
        var constTypes = loadConstantTypes(currentModel, inputMetadata);
        var lamdas = new Stack<EObject>();
        // Because "error" is put after the constant types, a top-level definition named "error" is
        // replaced here; scope parameters added below can still replace it.
        constTypes.put("error", DFLTypeFactory.ERROR);
        // With a null node, only the constant types and "error" are returned.
        if (currentModel != null) {
            var eContainer = currentModel.eContainer();
            // The walk stops at the first Content ancestor or at the root, so nothing at or above
            // Content adds scope names.
            while (!(eContainer instanceof Content) && eContainer != null) {
                if (eContainer instanceof ClojureOperatorOrOrExpression ||
                        eContainer instanceof FunctionDirective ||
                        eContainer instanceof FilterSelector) {
                    // Closures, functions and filter selectors are scopes in themselves, so the
                    // ancestor itself is recorded.
                    lamdas.push(eContainer);
                } else {
                    
                    // Using blocks are found as direct children of an ancestor, not as ancestors,
                    // so the siblings along the path are scanned for them.
                    EList<EObject> eContents = eContainer.eContents();
                    for(EObject eObject : eContents) {
                        if(eObject instanceof Using){
                            lamdas.push(eObject);
                        }
                    }
                }
                eContainer = eContainer.eContainer();
            }
        }
        
        // The walk pushed the innermost scope first, so popping handles the outermost first. Each
        // inner scope is therefore typed with the outer names already in the map, and its own
        // parameters then overwrite outer ones of the same name.
        while(!lamdas.isEmpty()){
            EObject pop = lamdas.pop();
            if(pop instanceof ClojureOperatorOrOrExpression) {
                // Each step builds a new context over the current map, so types added by earlier
                // pops are visible when this lambda and its operand are typed.
                var lambdaType = DFLTypeFactory.lambdaOf(EvaluationContextUtils.newContext(constTypes,
                        inputMetadata), (ClojureOperatorOrOrExpression) pop);
                var operator = pop.eContainer();
                EList<EObject> eContents = operator.eContents();
                // The operand whose type drives the lambda's parameters is the first child of the
                // closure's container, the operator expression, not a child of the closure.
                var left = eContents.get(0);
                IDFLType leftType = DFLModelTypeResolverImpl.create(EvaluationContextUtils.newContext(constTypes,
                        inputMetadata)).getReturnType(left);
                // The populator derives the parameter names and types from the operand type and
                // the lambda type, and they are merged over any existing entries.
                constTypes.putAll(new DefaultDFLContextPopulator().populate(leftType, lambdaType));
            } else if(pop instanceof Using) {
                EList<VariableDefinition> parameters = ((Using) pop).getParameters();
                for(VariableDefinition variableDefinition : parameters) {
                    // A new context is built for every definition, so a later definition's initial
                    // value can use an earlier one; with duplicate names, the last one wins.
                    var type = DFLModelTypeResolverImpl.create(EvaluationContextUtils.newContext(constTypes,
                            inputMetadata)).getReturnType(variableDefinition.getInitialValue());
                    constTypes.put(variableDefinition.getName(), type);
                }
            } else if(pop instanceof FunctionDirective){
                EList<FunctionParameter> parameters = ((FunctionDirective) pop).getFunction().getFParameters();
                for(FunctionParameter variableDefinition : parameters) {
                    // Function parameters are typed from their initial value, the same way as
                    // using definitions.
                    var type = DFLModelTypeResolverImpl.create(EvaluationContextUtils.newContext(constTypes,
                            inputMetadata)).getReturnType(variableDefinition.getInitialValue());
                    constTypes.put(variableDefinition.getName(), type);
                }
            } else if(pop instanceof FilterSelector) {
                var lambdaType = DFLTypeFactory.lambdaOf(EvaluationContextUtils.newContext(constTypes,
                        inputMetadata), (FilterSelector) pop);
                EList<EObject> eContents = pop.eContents();
                // Unlike the closure case, the filter selector's operand is its own first child.
                var left = eContents.get(0);
                IDFLType leftType = DFLModelTypeResolverImpl.create(EvaluationContextUtils.newContext(constTypes,
                        inputMetadata)).getReturnType(left);
                constTypes.putAll(new DefaultDFLContextPopulator().populate(leftType, lambdaType));
            }
        }
        
        return constTypes;
    }
    
    /**
     * Wraps the given map as it is, with no scope processing.
     */
    public static EvaluationContext newContext(Map<String, IDFLType> constTypes,
            IMetaDataProvider inputMetadata) {
        return new EvaluationContext(inputMetadata, constTypes);
    }
    
    /**
     * Wraps the full variable context computed for the model node.
     */
    public static EvaluationContext newContext(EObject model, IMetaDataProvider inputMetadata) {
        return new EvaluationContext(inputMetadata, createVariableContext(model, inputMetadata));
    }
    
    /**
     * Collects the top-level names that are visible anywhere in the document of currentModel.
     */
    public static Map<String,IDFLType> loadConstantTypes(EObject currentModel, IMetaDataProvider inputMetadata) {
        final Map<String,IDFLType> constTypes = new HashMap<String,IDFLType>();
        // One resolver is created over this same map object, which is filled below, and it is
        // reused for every module.
        final DFLModelTypeResolver typeResolver = DFLModelTypeResolverImpl.create(EvaluationContextUtils.newContext(constTypes, inputMetadata));
        final Document rootDocument = DFLModelHelper.getRootDocument(currentModel);
        
        Document core = WeaveModulesManager.getInstance().getModule(WeaveModulesManager.CORE_MODULE_PATH);
        // Core definitions go in under their bare names, with an empty prefix and a star import,
        // so any later definition with the same name replaces them.
        processModule(core, constTypes, typeResolver, "", EvaluationContextUtils.starImport());
        // The root document is processed last, so its imports and then its own definitions take
        // precedence over core names.
        processMainModule(rootDocument, constTypes, typeResolver);
        
        
        return constTypes;
    }
    
    /**
     * A lookup of any element name in the returned map gives null. The callers then fall through
     * to the star branch and keep the element's own name.
     */
    private static Map<String, String> starImport() {
        // "*" marks that every element of the module is imported under its own name
        Map<String, String> map = new HashMap<>();
        map.put("*", null);
        
        return map;
    }
    
    private static void processMainModule(Document rootDocument, Map<String,IDFLType> constTypes,
                                           DFLModelTypeResolver typeResolver) {
        // Imports are processed before the document's own definitions, so a local definition
        // overwrites an imported one with the same name.
        EvaluationContextUtils.processImports(rootDocument, constTypes, typeResolver);
        EvaluationContextUtils.processModule(rootDocument, constTypes, typeResolver, "", EvaluationContextUtils.starImport());
    }

    private static void processModule(Document document, Map<String,IDFLType> constTypes,
            DFLModelTypeResolver typeResolver, String prefix, Map<String, String> elementsToBeImported) {
        // Functions are stored after variables, so a function overwrites a variable of the same
        // name and prefix.
        processVariables(constTypes, typeResolver, document, prefix, elementsToBeImported);
        processFunctions(constTypes, typeResolver, document, prefix, elementsToBeImported);
    }

    private static void processVariables(Map<String, IDFLType> constTypes, 
            DFLModelTypeResolver typeResolver,
            Document rootDocument, String prefix, Map<String, String> elementsToBeImported) {
        List<VariableDirective> varDirectives = DFLModelHelper.getVarDirectives(rootDocument);
        boolean starImport = elementsToBeImported.containsKey("*");
        for(VariableDirective varDirective : varDirectives) {
            // A non-null value is the name to store under. For example, an import of foo as bar
            // maps "foo" to "bar", so var foo is stored as prefix + "bar". Names missing from the
            // map are kept only under a star import.
            var resolvedName = elementsToBeImported.get(varDirective.getName());
            if (resolvedName != null) {
                constTypes.put(prefix + resolvedName, typeResolver.getReturnType(varDirective.getExpression()));
            } else if (starImport) {
                constTypes.put(prefix + varDirective.getName(), typeResolver.getReturnType(varDirective.getExpression()));
            }
        }
    }
    
    private static void processFunctions(Map<String, IDFLType> constTypes, 
            DFLModelTypeResolver typeResolver,
            Document rootDocument, String prefix, Map<String, String> elementsToBeImported) {
        List<FunctionDirective> functionDirectives = DFLModelHelper.getFunctionDirectives(rootDocument);
        boolean starImport = elementsToBeImported.containsKey("*");
        for(FunctionDirective functionDirective : functionDirectives) {
            var resolvedName = elementsToBeImported.get(functionDirective.getName());
            if (resolvedName != null) {
                // Functions follow the same renaming rules as variables; the whole directive is
                // typed, not an expression.
                constTypes.put(prefix + resolvedName, typeResolver.getReturnType(functionDirective));
            } else if (starImport) {
                constTypes.put(prefix + functionDirective.getName(), typeResolver.getReturnType(functionDirective));
            }
        }
    }
    
    /**
     * Handles two import forms. Imports that list elements bring in only those elements, under
     * their alias or own name. Module-only imports bring in every element, qualified by the alias
     * or source path plus "::".
     */
    private static void processImports(Document rootDocument, Map<String, IDFLType> constTypes,
            DFLModelTypeResolver typeResolver) {
        List<ImportWithSubElements> importsWithSubElements = DFLModelHelper.getImportsWithSubElements(rootDocument);
        for(ImportWithSubElements importWithSubElements : importsWithSubElements) {
            var elements = importWithSubElements.getElements();
            // Each import gets its own map, so the renames of one import do not apply to another.
            Map<String, String> elementsToBeImported = new HashMap<>();
            for(ImportedElement importedElement : elements) {
                if (importedElement instanceof SingleImportedElement) {
                    var singleImportedElement = (SingleImportedElement) importedElement;
                    var originalName = singleImportedElement.getName();
                    var alias = singleImportedElement.getAlias();
                    // A blank alias keeps the original name. For example, an element f with alias
                    // g is stored as "g", and one with no alias as "f".
                    var resolvedName = StringUtils.isBlank(alias)
                                ? originalName
                                : alias;
                    if (elementsToBeImported != null)
                        elementsToBeImported.put(originalName, resolvedName);        
                } else if (importedElement instanceof StarImportedElement) {
                    // When "*" sits next to single elements, the listed ones are renamed and all
                    // others keep their own names.
                    elementsToBeImported.put("*", null);                    
                }
            }
            Document module = WeaveModulesManager.getInstance().getModule(importWithSubElements.getSource());
            // A module that cannot be found or parsed is skipped, and its names are not added.
            if (module != null) {
                EvaluationContextUtils.processModule(module, constTypes, typeResolver, "", elementsToBeImported);
            }
        }
        
        List<ImportModuleOnly> importedModules = DFLModelHelper.getImportsModuleOnly(rootDocument);
        for(ImportModuleOnly importedModule : importedModules) {
            var alias = importedModule.getAlias();
            var prefix = StringUtils.isBlank(alias)
                        ? importedModule.getSource()
                        : alias;
            // The prefix itself is bound to ANY, so the module name resolves as an identifier.
            constTypes.put(prefix, DFLTypeFactory.ANY);
            Document module = WeaveModulesManager.getInstance().getModule(importedModule.getSource());
            if (module != null) {
                // Members are stored qualified. For example, with alias S, a function f of the
                // module becomes "S::f".
                EvaluationContextUtils.processModule(module, constTypes, typeResolver, prefix + "::", EvaluationContextUtils.starImport());
            }
        }
    }
    
}
