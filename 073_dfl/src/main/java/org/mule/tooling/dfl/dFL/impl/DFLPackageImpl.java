/*
 * Supplies the Ecore metadata for the DFL model by reading a serialized Ecore resource that ships
 * beside this class, rather than building classifiers in code. init() is the entry point: it
 * reuses or creates the single package instance, loads the resource into it, fills in missing
 * instance class names, freezes it and registers it under its namespace URI. The accessors then
 * return classifiers and structural features by fixed list position and cache each classifier on
 * first use. Their indices must match the order of the serialized model exactly. Every accessor
 * looks the package up in the global EPackage registry, so it depends on the registry entry for
 * the namespace URI holding this loaded package.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DFLPackageImpl extends EPackageImpl implements DFLPackage
{
  /**
   * Resource name handed to getClass().getResource, so a relative name like this one resolves
   * inside the runtime class's own package on the classpath. loadPackage throws a RuntimeException
   * if nothing is found there. The field is protected and not final, so a subclass can change it,
   * but only before loadPackage runs.
   */
  protected String packageFilename = "dFL.loadinitialization_ecore"; //$NON-NLS-1$

  /**
   * Cache for classifier position 0. Like every EClass field below, it stays null until its getter
   * first runs, and no code here ever resets it. The first lookup therefore fixes the value for
   * the life of this instance.
   */
  private EClass documentEClass = null;

  private EClass bodyEClass = null;

  private EClass headerEClass = null;

  private EClass headerSeparatorEClass = null;

  private EClass directiveEClass = null;

  private EClass annotatedDirectiveEClass = null;

  private EClass annotationDirectiveEClass = null;

  private EClass annotationParameterEClass = null;

  private EClass annotationEClass = null;

  private EClass importDirectiveEClass = null;

  private EClass importModuleOnlyEClass = null;

  private EClass importWithSubElementsEClass = null;

  private EClass importedElementEClass = null;

  private EClass versionDirectiveEClass = null;

  private EClass namespaceDirectiveEClass = null;

  private EClass variableDirectiveEClass = null;

  private EClass typeExpressionEClass = null;

  private EClass intersectionTypeExpressionEClass = null;

  private EClass basicTypeExpressionEClass = null;

  private EClass metadataInjectionEClass = null;

  private EClass literalTypeEClass = null;

  private EClass enclosedTypeExpressionEClass = null;

  private EClass functionTypeEClass = null;

  private EClass functionTypeParameterEClass = null;

  private EClass objectSimpleTypeEClass = null;

  private EClass keyValuePairTypeEClass = null;

  private EClass attributeTypesEClass = null;

  private EClass attributeTypeEClass = null;

  private EClass typeReferenceEClass = null;

  private EClass arrayTypeEClass = null;

  private EClass inputDirectiveEClass = null;

  private EClass outputDirectiveEClass = null;

  private EClass typeDirectiveEClass = null;

  private EClass functionDirectiveEClass = null;

  private EClass lambdaLiteralEClass = null;

  private EClass typeParameterListEClass = null;

  private EClass typeParameterTypeEClass = null;

  private EClass schemaEClass = null;

  private EClass schemaElementEClass = null;

  private EClass simpleSchemaElementEClass = null;

  private EClass conditionalSchemaElementEClass = null;

  private EClass optionsEClass = null;

  private EClass optionElementEClass = null;

  private EClass contentEClass = null;

  private EClass singleKeyValuePairObjEClass = null;

  private EClass expressionEClass = null;

  private EClass objectPatternEClass = null;

  private EClass objectElementEClass = null;

  private EClass keyValuePairEClass = null;

  private EClass enclosedObjectElementEClass = null;

  private EClass keyEClass = null;

  private EClass keyExpressionEClass = null;

  private EClass declaredNamespaceEClass = null;

  private EClass attributesEClass = null;

  private EClass attributeElementEClass = null;

  private EClass attributeEClass = null;

  private EClass conditionalAttributeEClass = null;

  private EClass updateCaseEClass = null;

  private EClass updateSelectorExpressionEClass = null;

  private EClass clojureOperatorOrOrExpressionEClass = null;

  private EClass namedPatternEClass = null;

  private EClass reifiedIdentifierEClass = null;

  private EClass clojureOperatorEClass = null;

  private EClass selectorOrFunctionEClass = null;

  private EClass selectorEClass = null;

  private EClass selectorWithNameSpaceEClass = null;

  private EClass keywordSelectorEClass = null;

  private EClass stringSelectorEClass = null;

  private EClass functionCallEClass = null;

  private EClass functionCallArgsEClass = null;

  private EClass patternEClass = null;

  private EClass deconstructPatternEClass = null;

  private EClass literalValuePatternEClass = null;

  private EClass variableEClass = null;

  private EClass variableReferenceEClass = null;

  private EClass dollarVariableEClass = null;

  private EClass functionParameterEClass = null;

  private EClass variableDefinitionEClass = null;

  private EClass literalValueEClass = null;

  private EClass arrayEClass = null;

  private EClass arrayPatternEClass = null;

  private EClass arrayElementEClass = null;

  private EClass conditionalArrayElementEClass = null;

  private EClass starImportedElementEClass = null;

  private EClass singleImportedElementEClass = null;

  private EClass metadataInjectionExpressionEClass = null;

  private EClass literalTypeExpressionEClass = null;

  private EClass closedObjectSimpleTypeEClass = null;

  private EClass closedOrderedObjectSimpleTypeEClass = null;

  private EClass orderedObjectSimpleTypeEClass = null;

  private EClass multipleKeyValuePairObjEClass = null;

  private EClass closedSimpleMultipleKeyValuePairObjEClass = null;

  private EClass closedOrderedMultipleKeyValuePairObjEClass = null;

  private EClass orderedMultipleKeyValuePairObjEClass = null;

  private EClass objectElementsEClass = null;

  private EClass stringLiteralEClass = null;

  private EClass realLiteralEClass = null;

  private EClass integerLiteralEClass = null;

  private EClass booleanLiteralEClass = null;

  private EClass anyDateLiteralEClass = null;

  private EClass nullLiteralEClass = null;

  private EClass annotatedExpressionEClass = null;

  private EClass updateExpressionEClass = null;

  private EClass patternMatchingExpressionEClass = null;

  private EClass defaultValueExpressionEClass = null;

  private EClass binaryFunctionEClass = null;

  private EClass propertyUpdateSelectorEClass = null;

  private EClass arrayIndexSelectorEClass = null;

  private EClass namedRegexPatternEClass = null;

  private EClass namedLiteralPatternEClass = null;

  private EClass namedTypePatternEClass = null;

  private EClass namedExpressionPatternEClass = null;

  private EClass orEClass = null;

  private EClass andEClass = null;

  private EClass equalEClass = null;

  private EClass notEqualEClass = null;

  private EClass similarEClass = null;

  private EClass lessThanEClass = null;

  private EClass lessThanEqualEClass = null;

  private EClass greaterThanEClass = null;

  private EClass greaterThanEqualEClass = null;

  private EClass isEClass = null;

  private EClass plusEClass = null;

  private EClass minusEClass = null;

  private EClass rightShiftEClass = null;

  private EClass leftShiftEClass = null;

  private EClass multiplyEClass = null;

  private EClass divisionEClass = null;

  private EClass asEClass = null;

  private EClass undefinedExpressionEClass = null;

  private EClass unaryMinusEClass = null;

  private EClass negatedEClass = null;

  private EClass usingEClass = null;

  private EClass ifEClass = null;

  private EClass unlessEClass = null;

  private EClass doBlockEClass = null;

  private EClass descendantSelectorEClass = null;

  private EClass dotSelectorEClass = null;

  private EClass bracketSelectorEClass = null;

  private EClass dynamicSelectorEClass = null;

  private EClass filterSelectorEClass = null;

  private EClass valueSelectorEClass = null;

  private EClass enclosedExpressionEClass = null;

  private EClass simpleSelectorEClass = null;

  private EClass typePatternEClass = null;

  private EClass regexPatternEClass = null;

  private EClass literalPatternEClass = null;

  private EClass arrayEmptyPatternEClass = null;

  private EClass arrayDeconstructPatternEClass = null;

  private EClass objectEmptyPatternEClass = null;

  private EClass objectDeconstructPatternEClass = null;

  private EClass defaultPatternEClass = null;

  private EClass quotedStringLiteralEClass = null;

  private EClass anyRegexLiteralEClass = null;

  private EClass arrayTailEClass = null;

  /**
   * Last of the classifier caches. Its getter reads position 155, the highest index used in this
   * class, so the registered package must hold at least 156 classifiers for every getter to
   * succeed.
   */
  private EClass arrayElementsEClass = null;

  /**
   * Creates an instance of the model <b>Package</b>, registered with
   * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the
   * package URI value.
   * <p>Note: the correct way to create the package is via the static
   * factory method {@link #init init()}, which also performs
   * initialization of the package, or returns the registered package,
   * if one already exists.
   * @see org.eclipse.emf.ecore.EPackage.Registry
   * @see #init()
   */
  private DFLPackageImpl()
  {
    // The factory passed here becomes this package's factory instance, which getDFLFactory later
    // casts back to DFLFactory. The string is the namespace URI that init, loadPackage and all the
    // accessors use to find this package again.
    super("http://www.mule.org/tooling/dfl/DFL", DFLFactory.eINSTANCE);
  }

  /**
   * Static, so it is shared by every caller in the same class loader. Once true, init skips
   * loading and only consults the registry. It is raised before the load steps run, so an init
   * call made from then on, including one made during loading, takes the early return.
   */
  private static boolean isInited = false;

  /**
   * Returns the registered package, loading, fixing and registering it on first use.
   */
  public static DFLPackage init()
  {
    // Repeat calls go through getEPackage, which resolves a registered descriptor to its package.
    // By then the entry holds the instance stored at the end of the first call.
    if (isInited) return (DFLPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL");

    // Obtain or create and register package
    Object registeredDFLPackage = EPackage.Registry.INSTANCE.get("http://www.mule.org/tooling/dfl/DFL");
    // Registry get returns the raw entry, which may be a lazy descriptor rather than a package.
    // Only an existing DFLPackageImpl is reused. Anything else, or nothing, leads to a fresh
    // instance built by the private constructor.
    DFLPackageImpl theDFLPackage = registeredDFLPackage instanceof DFLPackageImpl ? (DFLPackageImpl)registeredDFLPackage : new DFLPackageImpl();

    // Set before loading, fixing and freezing, so a nested init call during those steps returns
    // the registry entry instead of building a second instance and loading the resource twice.
    isInited = true;

    // Load packages
    theDFLPackage.loadPackage();

    // Fix loaded packages
    theDFLPackage.fixPackageContents();

    // Mark meta-data to indicate it can't be changed
    theDFLPackage.freeze();

    // Update the registry and return the package
    EPackage.Registry.INSTANCE.put("http://www.mule.org/tooling/dfl/DFL", theDFLPackage);
    // The steps run in a required order. Loading must fill the classifier list before
    // fixPackageContents can name them, and freeze runs last because it marks the metadata as
    // unchangeable. The put then replaces any descriptor registered under the URI with this
    // instance.
    return theDFLPackage;
  }


  /**
   * Classifier position 0. The lookup goes through the global registry, not through this instance,
   * and the cast assumes the classifier at that position is an EClass. The result is stored in
   * documentEClass and returned directly on later calls.
   */
  public EClass getDocument()
  {
    if (documentEClass == null)
    {
      documentEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(0);
    }
    return documentEClass;
  }

  public EReference getDocument_Body()
  {
    // getEStructuralFeatures lists only the features a class declares itself, not inherited ones,
    // so 0 is the first feature Document declares. The cast throws ClassCastException if the
    // serialized model places an attribute at that position.
    return (EReference)getDocument().getEStructuralFeatures().get(0);
  }

  /**
   * Classifier position 1. Its declared features are read positionally: 0 Content, 1 Header, 2
   * Separator, all cast to EReference. Reordering them in the serialized model would silently
   * shift which feature each accessor returns.
   */
  public EClass getBody()
  {
    if (bodyEClass == null)
    {
      bodyEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(1);
    }
    return bodyEClass;
  }

  public EReference getBody_Content()
  {
    return (EReference)getBody().getEStructuralFeatures().get(0);
  }

  public EReference getBody_Header()
  {
    return (EReference)getBody().getEStructuralFeatures().get(1);
  }

  public EReference getBody_Separator()
  {
    return (EReference)getBody().getEStructuralFeatures().get(2);
  }

  /**
   * Position 2. Exposes one declared reference, Directives, at feature index 0.
   */
  public EClass getHeader()
  {
    if (headerEClass == null)
    {
      headerEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(2);
    }
    return headerEClass;
  }

  public EReference getHeader_Directives()
  {
    return (EReference)getHeader().getEStructuralFeatures().get(0);
  }

  /**
   * Position 3. Its single declared feature, Separator, is read as an EAttribute rather than a
   * reference, so the serialized model must declare it as an attribute.
   */
  public EClass getHeaderSeparator()
  {
    if (headerSeparatorEClass == null)
    {
      headerSeparatorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(3);
    }
    return headerSeparatorEClass;
  }

  /**
   * First accessor in this class that casts to EAttribute. The attribute and reference accessors
   * differ only in this cast, so the kind chosen here must agree with the model.
   */
  public EAttribute getHeaderSeparator_Separator()
  {
    return (EAttribute)getHeaderSeparator().getEStructuralFeatures().get(0);
  }

  /**
   * Position 4. No accessor in this class reads any feature of Directive; only the classifier
   * itself is exposed.
   */
  public EClass getDirective()
  {
    if (directiveEClass == null)
    {
      directiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(4);
    }
    return directiveEClass;
  }

  /**
   * Position 5. Features are read as 0 Annotations and 1 Directive, both references.
   */
  public EClass getAnnotatedDirective()
  {
    if (annotatedDirectiveEClass == null)
    {
      annotatedDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(5);
    }
    return annotatedDirectiveEClass;
  }

  public EReference getAnnotatedDirective_Annotations()
  {
    return (EReference)getAnnotatedDirective().getEStructuralFeatures().get(0);
  }

  public EReference getAnnotatedDirective_Directive()
  {
    return (EReference)getAnnotatedDirective().getEStructuralFeatures().get(1);
  }

  /**
   * Position 6. Mixes kinds: feature 0 Name is an attribute and feature 1 Parameters is a
   * reference.
   */
  public EClass getAnnotationDirective()
  {
    if (annotationDirectiveEClass == null)
    {
      annotationDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(6);
    }
    return annotationDirectiveEClass;
  }

  public EAttribute getAnnotationDirective_Name()
  {
    return (EAttribute)getAnnotationDirective().getEStructuralFeatures().get(0);
  }

  public EReference getAnnotationDirective_Parameters()
  {
    return (EReference)getAnnotationDirective().getEStructuralFeatures().get(1);
  }

  /**
   * Position 7. Reads 0 Name as an attribute, then 1 Type and 2 InitialValue as references.
   */
  public EClass getAnnotationParameter()
  {
    if (annotationParameterEClass == null)
    {
      annotationParameterEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(7);
    }
    return annotationParameterEClass;
  }

  public EAttribute getAnnotationParameter_Name()
  {
    return (EAttribute)getAnnotationParameter().getEStructuralFeatures().get(0);
  }

  public EReference getAnnotationParameter_Type()
  {
    return (EReference)getAnnotationParameter().getEStructuralFeatures().get(1);
  }

  public EReference getAnnotationParameter_InitialValue()
  {
    return (EReference)getAnnotationParameter().getEStructuralFeatures().get(2);
  }

  /**
   * Position 8. Same layout as the annotation directive two classifiers earlier: 0 Name attribute,
   * 1 Parameters reference.
   */
  public EClass getAnnotation()
  {
    if (annotationEClass == null)
    {
      annotationEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(8);
    }
    return annotationEClass;
  }

  public EAttribute getAnnotation_Name()
  {
    return (EAttribute)getAnnotation().getEStructuralFeatures().get(0);
  }

  public EReference getAnnotation_Parameters()
  {
    return (EReference)getAnnotation().getEStructuralFeatures().get(1);
  }

  /**
   * Position 9. One declared attribute, Source, at index 0.
   */
  public EClass getImportDirective()
  {
    if (importDirectiveEClass == null)
    {
      importDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(9);
    }
    return importDirectiveEClass;
  }

  public EAttribute getImportDirective_Source()
  {
    return (EAttribute)getImportDirective().getEStructuralFeatures().get(0);
  }

  /**
   * Position 10. One declared attribute, Alias, at index 0. Inherited features such as Source do
   * not count toward that index.
   */
  public EClass getImportModuleOnly()
  {
    if (importModuleOnlyEClass == null)
    {
      importModuleOnlyEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(10);
    }
    return importModuleOnlyEClass;
  }

  public EAttribute getImportModuleOnly_Alias()
  {
    return (EAttribute)getImportModuleOnly().getEStructuralFeatures().get(0);
  }

  /**
   * Position 11. One declared reference, Elements, at index 0.
   */
  public EClass getImportWithSubElements()
  {
    if (importWithSubElementsEClass == null)
    {
      importWithSubElementsEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(11);
    }
    return importWithSubElementsEClass;
  }

  public EReference getImportWithSubElements_Elements()
  {
    return (EReference)getImportWithSubElements().getEStructuralFeatures().get(0);
  }

  /**
   * Position 12. No feature accessors exist for this classifier here.
   */
  public EClass getImportedElement()
  {
    if (importedElementEClass == null)
    {
      importedElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(12);
    }
    return importedElementEClass;
  }

  /**
   * Position 13. Version is read as the attribute at index 0.
   */
  public EClass getVersionDirective()
  {
    if (versionDirectiveEClass == null)
    {
      versionDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(13);
    }
    return versionDirectiveEClass;
  }

  public EAttribute getVersionDirective_Version()
  {
    return (EAttribute)getVersionDirective().getEStructuralFeatures().get(0);
  }

  /**
   * Position 14. Both features are attributes: 0 Name, 1 Value.
   */
  public EClass getNamespaceDirective()
  {
    if (namespaceDirectiveEClass == null)
    {
      namespaceDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(14);
    }
    return namespaceDirectiveEClass;
  }

  public EAttribute getNamespaceDirective_Name()
  {
    return (EAttribute)getNamespaceDirective().getEStructuralFeatures().get(0);
  }

  public EAttribute getNamespaceDirective_Value()
  {
    return (EAttribute)getNamespaceDirective().getEStructuralFeatures().get(1);
  }

  /**
   * Position 15. Reads 0 Name as an attribute, then 1 Type and 2 Expression as references.
   */
  public EClass getVariableDirective()
  {
    if (variableDirectiveEClass == null)
    {
      variableDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(15);
    }
    return variableDirectiveEClass;
  }

  public EAttribute getVariableDirective_Name()
  {
    return (EAttribute)getVariableDirective().getEStructuralFeatures().get(0);
  }

  public EReference getVariableDirective_Type()
  {
    return (EReference)getVariableDirective().getEStructuralFeatures().get(1);
  }

  public EReference getVariableDirective_Expression()
  {
    return (EReference)getVariableDirective().getEStructuralFeatures().get(2);
  }

  /**
   * Position 16. Three references in declared order: 0 Annotations, 1 Types, 2 Schema.
   */
  public EClass getTypeExpression()
  {
    if (typeExpressionEClass == null)
    {
      typeExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(16);
    }
    return typeExpressionEClass;
  }

  public EReference getTypeExpression_Annotations()
  {
    return (EReference)getTypeExpression().getEStructuralFeatures().get(0);
  }

  public EReference getTypeExpression_Types()
  {
    return (EReference)getTypeExpression().getEStructuralFeatures().get(1);
  }

  public EReference getTypeExpression_Schema()
  {
    return (EReference)getTypeExpression().getEStructuralFeatures().get(2);
  }

  /**
   * Position 17. One reference, Types, at declared index 0.
   */
  public EClass getIntersectionTypeExpression()
  {
    if (intersectionTypeExpressionEClass == null)
    {
      intersectionTypeExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(17);
    }
    return intersectionTypeExpressionEClass;
  }

  public EReference getIntersectionTypeExpression_Types()
  {
    return (EReference)getIntersectionTypeExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 18. One reference, Metadata, at declared index 0.
   */
  public EClass getBasicTypeExpression()
  {
    if (basicTypeExpressionEClass == null)
    {
      basicTypeExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(18);
    }
    return basicTypeExpressionEClass;
  }

  public EReference getBasicTypeExpression_Metadata()
  {
    return (EReference)getBasicTypeExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 19. No feature accessors read this classifier's features.
   */
  public EClass getMetadataInjection()
  {
    if (metadataInjectionEClass == null)
    {
      metadataInjectionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(19);
    }
    return metadataInjectionEClass;
  }

  /**
   * Position 20. Only the classifier is exposed; no feature getters follow.
   */
  public EClass getLiteralType()
  {
    if (literalTypeEClass == null)
    {
      literalTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(20);
    }
    return literalTypeEClass;
  }

  /**
   * Position 21. Returned as a bare classifier with no feature accessors in this class.
   */
  public EClass getEnclosedTypeExpression()
  {
    if (enclosedTypeExpressionEClass == null)
    {
      enclosedTypeExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(21);
    }
    return enclosedTypeExpressionEClass;
  }

  /**
   * Position 22. References 0 TypeParameters, 1 ReturnType, 2 Schema.
   */
  public EClass getFunctionType()
  {
    if (functionTypeEClass == null)
    {
      functionTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(22);
    }
    return functionTypeEClass;
  }

  public EReference getFunctionType_TypeParameters()
  {
    return (EReference)getFunctionType().getEStructuralFeatures().get(0);
  }

  public EReference getFunctionType_ReturnType()
  {
    return (EReference)getFunctionType().getEStructuralFeatures().get(1);
  }

  public EReference getFunctionType_Schema()
  {
    return (EReference)getFunctionType().getEStructuralFeatures().get(2);
  }

  /**
   * Position 23. No feature getters exist for this classifier here.
   */
  public EClass getFunctionTypeParameter()
  {
    if (functionTypeParameterEClass == null)
    {
      functionTypeParameterEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(23);
    }
    return functionTypeParameterEClass;
  }

  /**
   * Position 24. References 0 Pairs, 1 Schema.
   */
  public EClass getObjectSimpleType()
  {
    if (objectSimpleTypeEClass == null)
    {
      objectSimpleTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(24);
    }
    return objectSimpleTypeEClass;
  }

  public EReference getObjectSimpleType_Pairs()
  {
    return (EReference)getObjectSimpleType().getEStructuralFeatures().get(0);
  }

  public EReference getObjectSimpleType_Schema()
  {
    return (EReference)getObjectSimpleType().getEStructuralFeatures().get(1);
  }

  /**
   * Position 25. Three references: 0 Annotations, 1 Attributes, 2 Type.
   */
  public EClass getKeyValuePairType()
  {
    if (keyValuePairTypeEClass == null)
    {
      keyValuePairTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(25);
    }
    return keyValuePairTypeEClass;
  }

  public EReference getKeyValuePairType_Annotations()
  {
    return (EReference)getKeyValuePairType().getEStructuralFeatures().get(0);
  }

  public EReference getKeyValuePairType_Attributes()
  {
    return (EReference)getKeyValuePairType().getEStructuralFeatures().get(1);
  }

  public EReference getKeyValuePairType_Type()
  {
    return (EReference)getKeyValuePairType().getEStructuralFeatures().get(2);
  }

  /**
   * Position 26. One reference, Attributes, at index 0.
   */
  public EClass getAttributeTypes()
  {
    if (attributeTypesEClass == null)
    {
      attributeTypesEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(26);
    }
    return attributeTypesEClass;
  }

  public EReference getAttributeTypes_Attributes()
  {
    return (EReference)getAttributeTypes().getEStructuralFeatures().get(0);
  }

  /**
   * Position 27. Reads 0 Name as an attribute and 1 Type as a reference.
   */
  public EClass getAttributeType()
  {
    if (attributeTypeEClass == null)
    {
      attributeTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(27);
    }
    return attributeTypeEClass;
  }

  public EAttribute getAttributeType_Name()
  {
    return (EAttribute)getAttributeType().getEStructuralFeatures().get(0);
  }

  public EReference getAttributeType_Type()
  {
    return (EReference)getAttributeType().getEStructuralFeatures().get(1);
  }

  /**
   * Position 28. Four declared features: 0 FullQualifiedName as an attribute, then 1 Generics, 2
   * TypeSelectors and 3 Schema as references. Index 3 exists only if the model declares all four.
   */
  public EClass getTypeReference()
  {
    if (typeReferenceEClass == null)
    {
      typeReferenceEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(28);
    }
    return typeReferenceEClass;
  }

  public EAttribute getTypeReference_FullQualifiedName()
  {
    return (EAttribute)getTypeReference().getEStructuralFeatures().get(0);
  }

  public EReference getTypeReference_Generics()
  {
    return (EReference)getTypeReference().getEStructuralFeatures().get(1);
  }

  public EReference getTypeReference_TypeSelectors()
  {
    return (EReference)getTypeReference().getEStructuralFeatures().get(2);
  }

  public EReference getTypeReference_Schema()
  {
    return (EReference)getTypeReference().getEStructuralFeatures().get(3);
  }

  /**
   * Position 29. References 0 TypeExpression, 1 Schema.
   */
  public EClass getArrayType()
  {
    if (arrayTypeEClass == null)
    {
      arrayTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(29);
    }
    return arrayTypeEClass;
  }

  public EReference getArrayType_TypeExpression()
  {
    return (EReference)getArrayType().getEStructuralFeatures().get(0);
  }

  public EReference getArrayType_Schema()
  {
    return (EReference)getArrayType().getEStructuralFeatures().get(1);
  }

  /**
   * Position 30. Attribute and reference kinds alternate here: 0 Name attribute, 1 Type reference,
   * 2 MimeType attribute, 3 Options reference. A kind mismatch at any index shows up only as a
   * ClassCastException when that accessor is called.
   */
  public EClass getInputDirective()
  {
    if (inputDirectiveEClass == null)
    {
      inputDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(30);
    }
    return inputDirectiveEClass;
  }

  public EAttribute getInputDirective_Name()
  {
    return (EAttribute)getInputDirective().getEStructuralFeatures().get(0);
  }

  public EReference getInputDirective_Type()
  {
    return (EReference)getInputDirective().getEStructuralFeatures().get(1);
  }

  public EAttribute getInputDirective_MimeType()
  {
    return (EAttribute)getInputDirective().getEStructuralFeatures().get(2);
  }

  public EReference getInputDirective_Options()
  {
    return (EReference)getInputDirective().getEStructuralFeatures().get(3);
  }

  /**
   * Position 31. Reads 0 Type as a reference, 1 MimeType and 2 DataFormat as attributes, and 3
   * Options as a reference. The order differs from the input directive's layout.
   */
  public EClass getOutputDirective()
  {
    if (outputDirectiveEClass == null)
    {
      outputDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(31);
    }
    return outputDirectiveEClass;
  }

  public EReference getOutputDirective_Type()
  {
    return (EReference)getOutputDirective().getEStructuralFeatures().get(0);
  }

  public EAttribute getOutputDirective_MimeType()
  {
    return (EAttribute)getOutputDirective().getEStructuralFeatures().get(1);
  }

  public EAttribute getOutputDirective_DataFormat()
  {
    return (EAttribute)getOutputDirective().getEStructuralFeatures().get(2);
  }

  public EReference getOutputDirective_Options()
  {
    return (EReference)getOutputDirective().getEStructuralFeatures().get(3);
  }

  /**
   * Position 32. Reads 0 Name as an attribute, then 1 TypeParameters and 2 Type as references.
   */
  public EClass getTypeDirective()
  {
    if (typeDirectiveEClass == null)
    {
      typeDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(32);
    }
    return typeDirectiveEClass;
  }

  public EAttribute getTypeDirective_Name()
  {
    return (EAttribute)getTypeDirective().getEStructuralFeatures().get(0);
  }

  public EReference getTypeDirective_TypeParameters()
  {
    return (EReference)getTypeDirective().getEStructuralFeatures().get(1);
  }

  public EReference getTypeDirective_Type()
  {
    return (EReference)getTypeDirective().getEStructuralFeatures().get(2);
  }

  /**
   * Position 33. Reads 0 Name as an attribute and 1 Function as a reference.
   */
  public EClass getFunctionDirective()
  {
    if (functionDirectiveEClass == null)
    {
      functionDirectiveEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(33);
    }
    return functionDirectiveEClass;
  }

  public EAttribute getFunctionDirective_Name()
  {
    return (EAttribute)getFunctionDirective().getEStructuralFeatures().get(0);
  }

  public EReference getFunctionDirective_Function()
  {
    return (EReference)getFunctionDirective().getEStructuralFeatures().get(1);
  }

  /**
   * Position 34. Four references in declared order: 0 Types, 1 FParameters, 2 RetType, 3
   * Expression.
   */
  public EClass getLambdaLiteral()
  {
    if (lambdaLiteralEClass == null)
    {
      lambdaLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(34);
    }
    return lambdaLiteralEClass;
  }

  public EReference getLambdaLiteral_Types()
  {
    return (EReference)getLambdaLiteral().getEStructuralFeatures().get(0);
  }

  public EReference getLambdaLiteral_FParameters()
  {
    return (EReference)getLambdaLiteral().getEStructuralFeatures().get(1);
  }

  public EReference getLambdaLiteral_RetType()
  {
    return (EReference)getLambdaLiteral().getEStructuralFeatures().get(2);
  }

  public EReference getLambdaLiteral_Expression()
  {
    return (EReference)getLambdaLiteral().getEStructuralFeatures().get(3);
  }

  /**
   * Position 35. One reference, TypeParameters, at index 0.
   */
  public EClass getTypeParameterList()
  {
    if (typeParameterListEClass == null)
    {
      typeParameterListEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(35);
    }
    return typeParameterListEClass;
  }

  public EReference getTypeParameterList_TypeParameters()
  {
    return (EReference)getTypeParameterList().getEStructuralFeatures().get(0);
  }

  /**
   * Position 36. Reads 0 Name as an attribute and 1 Type as a reference.
   */
  public EClass getTypeParameterType()
  {
    if (typeParameterTypeEClass == null)
    {
      typeParameterTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(36);
    }
    return typeParameterTypeEClass;
  }

  public EAttribute getTypeParameterType_Name()
  {
    return (EAttribute)getTypeParameterType().getEStructuralFeatures().get(0);
  }

  public EReference getTypeParameterType_Type()
  {
    return (EReference)getTypeParameterType().getEStructuralFeatures().get(1);
  }

  /**
   * Position 37. One reference, Elements, at index 0.
   */
  public EClass getSchema()
  {
    if (schemaEClass == null)
    {
      schemaEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(37);
    }
    return schemaEClass;
  }

  public EReference getSchema_Elements()
  {
    return (EReference)getSchema().getEStructuralFeatures().get(0);
  }

  /**
   * Position 38. Reads 0 Name as an attribute and 1 Value as a reference.
   */
  public EClass getSchemaElement()
  {
    if (schemaElementEClass == null)
    {
      schemaElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(38);
    }
    return schemaElementEClass;
  }

  public EAttribute getSchemaElement_Name()
  {
    return (EAttribute)getSchemaElement().getEStructuralFeatures().get(0);
  }

  public EReference getSchemaElement_Value()
  {
    return (EReference)getSchemaElement().getEStructuralFeatures().get(1);
  }

  /**
   * Position 39. No feature accessors for this classifier.
   */
  public EClass getSimpleSchemaElement()
  {
    if (simpleSchemaElementEClass == null)
    {
      simpleSchemaElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(39);
    }
    return simpleSchemaElementEClass;
  }

  /**
   * Position 40. Condition is read at declared index 0. Because only declared features are listed,
   * features gained through any supertype do not shift this index.
   */
  public EClass getConditionalSchemaElement()
  {
    if (conditionalSchemaElementEClass == null)
    {
      conditionalSchemaElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(40);
    }
    return conditionalSchemaElementEClass;
  }

  public EReference getConditionalSchemaElement_Condition()
  {
    return (EReference)getConditionalSchemaElement().getEStructuralFeatures().get(0);
  }

  /**
   * Position 41. One reference at index 0, whose accessor is named Options like the class.
   */
  public EClass getOptions()
  {
    if (optionsEClass == null)
    {
      optionsEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(41);
    }
    return optionsEClass;
  }

  public EReference getOptions_Options()
  {
    return (EReference)getOptions().getEStructuralFeatures().get(0);
  }

  /**
   * Position 42. Reads 0 Name as an attribute and 1 Value as a reference.
   */
  public EClass getOptionElement()
  {
    if (optionElementEClass == null)
    {
      optionElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(42);
    }
    return optionElementEClass;
  }

  public EAttribute getOptionElement_Name()
  {
    return (EAttribute)getOptionElement().getEStructuralFeatures().get(0);
  }

  public EReference getOptionElement_Value()
  {
    return (EReference)getOptionElement().getEStructuralFeatures().get(1);
  }

  /**
   * Position 43. One reference, Element, at index 0.
   */
  public EClass getContent()
  {
    if (contentEClass == null)
    {
      contentEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(43);
    }
    return contentEClass;
  }

  public EReference getContent_Element()
  {
    return (EReference)getContent().getEStructuralFeatures().get(0);
  }

  /**
   * Position 44. One reference, ObjectElement, at index 0.
   */
  public EClass getSingleKeyValuePairObj()
  {
    if (singleKeyValuePairObjEClass == null)
    {
      singleKeyValuePairObjEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(44);
    }
    return singleKeyValuePairObjEClass;
  }

  public EReference getSingleKeyValuePairObj_ObjectElement()
  {
    return (EReference)getSingleKeyValuePairObj().getEStructuralFeatures().get(0);
  }

  /**
   * Position 45. Reads 0 FunctionCallArgs as a reference and 1 SelectorModifier as an attribute.
   */
  public EClass getExpression()
  {
    if (expressionEClass == null)
    {
      expressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(45);
    }
    return expressionEClass;
  }

  public EReference getExpression_FunctionCallArgs()
  {
    return (EReference)getExpression().getEStructuralFeatures().get(0);
  }

  public EAttribute getExpression_SelectorModifier()
  {
    return (EAttribute)getExpression().getEStructuralFeatures().get(1);
  }

  /**
   * Position 46. No feature accessors follow for this classifier.
   */
  public EClass getObjectPattern()
  {
    if (objectPatternEClass == null)
    {
      objectPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(46);
    }
    return objectPatternEClass;
  }

  /**
   * Position 47. References 0 Tail, 1 Value.
   */
  public EClass getObjectElement()
  {
    if (objectElementEClass == null)
    {
      objectElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(47);
    }
    return objectElementEClass;
  }

  public EReference getObjectElement_Tail()
  {
    return (EReference)getObjectElement().getEStructuralFeatures().get(0);
  }

  public EReference getObjectElement_Value()
  {
    return (EReference)getObjectElement().getEStructuralFeatures().get(1);
  }

  /**
   * Position 48. One reference, Key, at index 0.
   */
  public EClass getKeyValuePair()
  {
    if (keyValuePairEClass == null)
    {
      keyValuePairEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(48);
    }
    return keyValuePairEClass;
  }

  public EReference getKeyValuePair_Key()
  {
    return (EReference)getKeyValuePair().getEStructuralFeatures().get(0);
  }

  /**
   * Position 49. References 0 Expression, 1 Condition, 2 Attributes.
   */
  public EClass getEnclosedObjectElement()
  {
    if (enclosedObjectElementEClass == null)
    {
      enclosedObjectElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(49);
    }
    return enclosedObjectElementEClass;
  }

  public EReference getEnclosedObjectElement_Expression()
  {
    return (EReference)getEnclosedObjectElement().getEStructuralFeatures().get(0);
  }

  public EReference getEnclosedObjectElement_Condition()
  {
    return (EReference)getEnclosedObjectElement().getEStructuralFeatures().get(1);
  }

  public EReference getEnclosedObjectElement_Attributes()
  {
    return (EReference)getEnclosedObjectElement().getEStructuralFeatures().get(2);
  }

  /**
   * Position 50. Four references: 0 Annotations, 1 Namespace, 2 Value, 3 Attributes.
   */
  public EClass getKey()
  {
    if (keyEClass == null)
    {
      keyEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(50);
    }
    return keyEClass;
  }

  public EReference getKey_Annotations()
  {
    return (EReference)getKey().getEStructuralFeatures().get(0);
  }

  public EReference getKey_Namespace()
  {
    return (EReference)getKey().getEStructuralFeatures().get(1);
  }

  public EReference getKey_Value()
  {
    return (EReference)getKey().getEStructuralFeatures().get(2);
  }

  public EReference getKey_Attributes()
  {
    return (EReference)getKey().getEStructuralFeatures().get(3);
  }

  /**
   * Position 51. Exposed only as a classifier; no feature getters.
   */
  public EClass getKeyExpression()
  {
    if (keyExpressionEClass == null)
    {
      keyExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(51);
    }
    return keyExpressionEClass;
  }

  /**
   * Position 52. One attribute, Name, at index 0.
   */
  public EClass getDeclaredNamespace()
  {
    if (declaredNamespaceEClass == null)
    {
      declaredNamespaceEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(52);
    }
    return declaredNamespaceEClass;
  }

  public EAttribute getDeclaredNamespace_Name()
  {
    return (EAttribute)getDeclaredNamespace().getEStructuralFeatures().get(0);
  }

  /**
   * Position 53. One reference at index 0, whose accessor shares the class's name.
   */
  public EClass getAttributes()
  {
    if (attributesEClass == null)
    {
      attributesEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(53);
    }
    return attributesEClass;
  }

  public EReference getAttributes_Attributes()
  {
    return (EReference)getAttributes().getEStructuralFeatures().get(0);
  }

  /**
   * Position 54. Reads 0 Annotations and 1 Namespace as references, 2 Name as an attribute and 3
   * Value as a reference.
   */
  public EClass getAttributeElement()
  {
    if (attributeElementEClass == null)
    {
      attributeElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(54);
    }
    return attributeElementEClass;
  }

  public EReference getAttributeElement_Annotations()
  {
    return (EReference)getAttributeElement().getEStructuralFeatures().get(0);
  }

  public EReference getAttributeElement_Namespace()
  {
    return (EReference)getAttributeElement().getEStructuralFeatures().get(1);
  }

  public EAttribute getAttributeElement_Name()
  {
    return (EAttribute)getAttributeElement().getEStructuralFeatures().get(2);
  }

  public EReference getAttributeElement_Value()
  {
    return (EReference)getAttributeElement().getEStructuralFeatures().get(3);
  }

  /**
   * Position 55. One reference, Expression, at index 0.
   */
  public EClass getAttribute()
  {
    if (attributeEClass == null)
    {
      attributeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(55);
    }
    return attributeEClass;
  }

  public EReference getAttribute_Expression()
  {
    return (EReference)getAttribute().getEStructuralFeatures().get(0);
  }

  /**
   * Position 56. One reference, Condition, at index 0.
   */
  public EClass getConditionalAttribute()
  {
    if (conditionalAttributeEClass == null)
    {
      conditionalAttributeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(56);
    }
    return conditionalAttributeEClass;
  }

  public EReference getConditionalAttribute_Condition()
  {
    return (EReference)getConditionalAttribute().getEStructuralFeatures().get(0);
  }

  /**
   * Position 57. Has the most declared features read by any classifier in this class, five: 0 Arg
   * and 1 Index as attributes, then 2 Selector, 3 Condition and 4 Expression as references.
   */
  public EClass getUpdateCase()
  {
    if (updateCaseEClass == null)
    {
      updateCaseEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(57);
    }
    return updateCaseEClass;
  }

  public EAttribute getUpdateCase_Arg()
  {
    return (EAttribute)getUpdateCase().getEStructuralFeatures().get(0);
  }

  public EAttribute getUpdateCase_Index()
  {
    return (EAttribute)getUpdateCase().getEStructuralFeatures().get(1);
  }

  public EReference getUpdateCase_Selector()
  {
    return (EReference)getUpdateCase().getEStructuralFeatures().get(2);
  }

  public EReference getUpdateCase_Condition()
  {
    return (EReference)getUpdateCase().getEStructuralFeatures().get(3);
  }

  public EReference getUpdateCase_Expression()
  {
    // Index 4 is the highest feature position read in this class, so the model must declare all
    // five features of this classifier for the call to succeed.
    return (EReference)getUpdateCase().getEStructuralFeatures().get(4);
  }

  /**
   * Position 58. One reference, Selector, at index 0.
   */
  public EClass getUpdateSelectorExpression()
  {
    if (updateSelectorExpressionEClass == null)
    {
      updateSelectorExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(58);
    }
    return updateSelectorExpressionEClass;
  }

  public EReference getUpdateSelectorExpression_Selector()
  {
    return (EReference)getUpdateSelectorExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 59. References 0 ClojureOperator, 1 OrExpression.
   */
  public EClass getClojureOperatorOrOrExpression()
  {
    if (clojureOperatorOrOrExpressionEClass == null)
    {
      clojureOperatorOrOrExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(59);
    }
    return clojureOperatorOrOrExpressionEClass;
  }

  public EReference getClojureOperatorOrOrExpression_ClojureOperator()
  {
    return (EReference)getClojureOperatorOrOrExpression().getEStructuralFeatures().get(0);
  }

  public EReference getClojureOperatorOrOrExpression_OrExpression()
  {
    return (EReference)getClojureOperatorOrOrExpression().getEStructuralFeatures().get(1);
  }

  /**
   * Position 60. No feature accessors for this classifier.
   */
  public EClass getNamedPattern()
  {
    if (namedPatternEClass == null)
    {
      namedPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(60);
    }
    return namedPatternEClass;
  }

  /**
   * Position 61. One attribute, Value, at index 0.
   */
  public EClass getReifiedIdentifier()
  {
    if (reifiedIdentifierEClass == null)
    {
      reifiedIdentifierEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(61);
    }
    return reifiedIdentifierEClass;
  }

  public EAttribute getReifiedIdentifier_Value()
  {
    return (EAttribute)getReifiedIdentifier().getEStructuralFeatures().get(0);
  }

  /**
   * Position 62. References are read as 0 Param1, 1 Expression, 2 Param2, so Expression sits
   * between the two params in the declared order.
   */
  public EClass getClojureOperator()
  {
    if (clojureOperatorEClass == null)
    {
      clojureOperatorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(62);
    }
    return clojureOperatorEClass;
  }

  public EReference getClojureOperator_Param1()
  {
    return (EReference)getClojureOperator().getEStructuralFeatures().get(0);
  }

  public EReference getClojureOperator_Expression()
  {
    return (EReference)getClojureOperator().getEStructuralFeatures().get(1);
  }

  public EReference getClojureOperator_Param2()
  {
    return (EReference)getClojureOperator().getEStructuralFeatures().get(2);
  }

  /**
   * Position 63. One attribute, Name, at index 0.
   */
  public EClass getSelectorOrFunction()
  {
    if (selectorOrFunctionEClass == null)
    {
      selectorOrFunctionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(63);
    }
    return selectorOrFunctionEClass;
  }

  public EAttribute getSelectorOrFunction_Name()
  {
    return (EAttribute)getSelectorOrFunction().getEStructuralFeatures().get(0);
  }

  /**
   * Position 64. Only the classifier is returned; no feature getters.
   */
  public EClass getSelector()
  {
    if (selectorEClass == null)
    {
      selectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(64);
    }
    return selectorEClass;
  }

  /**
   * Position 65. One reference, Namespace, at index 0.
   */
  public EClass getSelectorWithNameSpace()
  {
    if (selectorWithNameSpaceEClass == null)
    {
      selectorWithNameSpaceEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(65);
    }
    return selectorWithNameSpaceEClass;
  }

  public EReference getSelectorWithNameSpace_Namespace()
  {
    return (EReference)getSelectorWithNameSpace().getEStructuralFeatures().get(0);
  }

  /**
   * Position 66. No feature accessors here.
   */
  public EClass getKeywordSelector()
  {
    if (keywordSelectorEClass == null)
    {
      keywordSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(66);
    }
    return keywordSelectorEClass;
  }

  /**
   * Position 67. No feature accessors here.
   */
  public EClass getStringSelector()
  {
    if (stringSelectorEClass == null)
    {
      stringSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(67);
    }
    return stringSelectorEClass;
  }

  /**
   * Position 68. References 0 TypeParameters, 1 Parameters.
   */
  public EClass getFunctionCall()
  {
    if (functionCallEClass == null)
    {
      functionCallEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(68);
    }
    return functionCallEClass;
  }

  public EReference getFunctionCall_TypeParameters()
  {
    return (EReference)getFunctionCall().getEStructuralFeatures().get(0);
  }

  public EReference getFunctionCall_Parameters()
  {
    return (EReference)getFunctionCall().getEStructuralFeatures().get(1);
  }

  /**
   * Position 69. One reference, Parameters, at index 0.
   */
  public EClass getFunctionCallArgs()
  {
    if (functionCallArgsEClass == null)
    {
      functionCallArgsEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(69);
    }
    return functionCallArgsEClass;
  }

  public EReference getFunctionCallArgs_Parameters()
  {
    return (EReference)getFunctionCallArgs().getEStructuralFeatures().get(0);
  }

  /**
   * Position 70. One reference, Expression, at index 0.
   */
  public EClass getPattern()
  {
    if (patternEClass == null)
    {
      patternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(70);
    }
    return patternEClass;
  }

  public EReference getPattern_Expression()
  {
    return (EReference)getPattern().getEStructuralFeatures().get(0);
  }

  /**
   * Position 71. One reference, Expression, at its own declared index 0.
   */
  public EClass getDeconstructPattern()
  {
    if (deconstructPatternEClass == null)
    {
      deconstructPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(71);
    }
    return deconstructPatternEClass;
  }

  public EReference getDeconstructPattern_Expression()
  {
    return (EReference)getDeconstructPattern().getEStructuralFeatures().get(0);
  }

  /**
   * Position 72. Exposed without feature accessors.
   */
  public EClass getLiteralValuePattern()
  {
    if (literalValuePatternEClass == null)
    {
      literalValuePatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(72);
    }
    return literalValuePatternEClass;
  }

  /**
   * Position 73. Exposed without feature accessors.
   */
  public EClass getVariable()
  {
    if (variableEClass == null)
    {
      variableEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(73);
    }
    return variableEClass;
  }

  /**
   * Position 74. One attribute, Reference, at index 0. It is read as an attribute even though its
   * name suggests otherwise.
   */
  public EClass getVariableReference()
  {
    if (variableReferenceEClass == null)
    {
      variableReferenceEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(74);
    }
    return variableReferenceEClass;
  }

  public EAttribute getVariableReference_Reference()
  {
    return (EAttribute)getVariableReference().getEStructuralFeatures().get(0);
  }

  /**
   * Position 75. One attribute, Tokens, at index 0.
   */
  public EClass getDollarVariable()
  {
    if (dollarVariableEClass == null)
    {
      dollarVariableEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(75);
    }
    return dollarVariableEClass;
  }

  public EAttribute getDollarVariable_Tokens()
  {
    return (EAttribute)getDollarVariable().getEStructuralFeatures().get(0);
  }

  /**
   * Position 76. Reads 0 Annotation as a reference, 1 Name as an attribute, and 2 Type and 3
   * InitialValue as references.
   */
  public EClass getFunctionParameter()
  {
    if (functionParameterEClass == null)
    {
      functionParameterEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(76);
    }
    return functionParameterEClass;
  }

  public EReference getFunctionParameter_Annotation()
  {
    return (EReference)getFunctionParameter().getEStructuralFeatures().get(0);
  }

  public EAttribute getFunctionParameter_Name()
  {
    return (EAttribute)getFunctionParameter().getEStructuralFeatures().get(1);
  }

  public EReference getFunctionParameter_Type()
  {
    return (EReference)getFunctionParameter().getEStructuralFeatures().get(2);
  }

  public EReference getFunctionParameter_InitialValue()
  {
    return (EReference)getFunctionParameter().getEStructuralFeatures().get(3);
  }

  /**
   * Position 77. Reads 0 Name as an attribute and 1 InitialValue as a reference.
   */
  public EClass getVariableDefinition()
  {
    if (variableDefinitionEClass == null)
    {
      variableDefinitionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(77);
    }
    return variableDefinitionEClass;
  }

  public EAttribute getVariableDefinition_Name()
  {
    return (EAttribute)getVariableDefinition().getEStructuralFeatures().get(0);
  }

  public EReference getVariableDefinition_InitialValue()
  {
    return (EReference)getVariableDefinition().getEStructuralFeatures().get(1);
  }

  /**
   * Position 78. No feature getters for this classifier.
   */
  public EClass getLiteralValue()
  {
    if (literalValueEClass == null)
    {
      literalValueEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(78);
    }
    return literalValueEClass;
  }

  /**
   * Position 79. References 0 Head, 1 Pattern.
   */
  public EClass getArray()
  {
    if (arrayEClass == null)
    {
      arrayEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(79);
    }
    return arrayEClass;
  }

  public EReference getArray_Head()
  {
    return (EReference)getArray().getEStructuralFeatures().get(0);
  }

  public EReference getArray_Pattern()
  {
    return (EReference)getArray().getEStructuralFeatures().get(1);
  }

  /**
   * Position 80. No feature getters.
   */
  public EClass getArrayPattern()
  {
    if (arrayPatternEClass == null)
    {
      arrayPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(80);
    }
    return arrayPatternEClass;
  }

  /**
   * Position 81. No feature getters.
   */
  public EClass getArrayElement()
  {
    if (arrayElementEClass == null)
    {
      arrayElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(81);
    }
    return arrayElementEClass;
  }

  /**
   * Position 82. References 0 Expression, 1 Condition. This is the reverse of the condition-first
   * order used by the conditional schema element.
   */
  public EClass getConditionalArrayElement()
  {
    if (conditionalArrayElementEClass == null)
    {
      conditionalArrayElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(82);
    }
    return conditionalArrayElementEClass;
  }

  public EReference getConditionalArrayElement_Expression()
  {
    return (EReference)getConditionalArrayElement().getEStructuralFeatures().get(0);
  }

  public EReference getConditionalArrayElement_Condition()
  {
    return (EReference)getConditionalArrayElement().getEStructuralFeatures().get(1);
  }

  /**
   * Position 83. No feature getters.
   */
  public EClass getStarImportedElement()
  {
    if (starImportedElementEClass == null)
    {
      starImportedElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(83);
    }
    return starImportedElementEClass;
  }

  /**
   * Position 84. Both features are attributes: 0 Name, 1 Alias.
   */
  public EClass getSingleImportedElement()
  {
    if (singleImportedElementEClass == null)
    {
      singleImportedElementEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(84);
    }
    return singleImportedElementEClass;
  }

  public EAttribute getSingleImportedElement_Name()
  {
    return (EAttribute)getSingleImportedElement().getEStructuralFeatures().get(0);
  }

  public EAttribute getSingleImportedElement_Alias()
  {
    return (EAttribute)getSingleImportedElement().getEStructuralFeatures().get(1);
  }

  /**
   * Position 85. One reference, Metadata, at index 0.
   */
  public EClass getMetadataInjectionExpression()
  {
    if (metadataInjectionExpressionEClass == null)
    {
      metadataInjectionExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(85);
    }
    return metadataInjectionExpressionEClass;
  }

  public EReference getMetadataInjectionExpression_Metadata()
  {
    return (EReference)getMetadataInjectionExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 86. One reference, Schema, at index 0.
   */
  public EClass getLiteralTypeExpression()
  {
    if (literalTypeExpressionEClass == null)
    {
      literalTypeExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(86);
    }
    return literalTypeExpressionEClass;
  }

  public EReference getLiteralTypeExpression_Schema()
  {
    return (EReference)getLiteralTypeExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 87. Exposed as a classifier only.
   */
  public EClass getClosedObjectSimpleType()
  {
    if (closedObjectSimpleTypeEClass == null)
    {
      closedObjectSimpleTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(87);
    }
    return closedObjectSimpleTypeEClass;
  }

  /**
   * Position 88. Exposed as a classifier only.
   */
  public EClass getClosedOrderedObjectSimpleType()
  {
    if (closedOrderedObjectSimpleTypeEClass == null)
    {
      closedOrderedObjectSimpleTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(88);
    }
    return closedOrderedObjectSimpleTypeEClass;
  }

  /**
   * Position 89. Exposed as a classifier only.
   */
  public EClass getOrderedObjectSimpleType()
  {
    if (orderedObjectSimpleTypeEClass == null)
    {
      orderedObjectSimpleTypeEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(89);
    }
    return orderedObjectSimpleTypeEClass;
  }

  /**
   * Position 90. One reference, Pattern, at index 0.
   */
  public EClass getMultipleKeyValuePairObj()
  {
    if (multipleKeyValuePairObjEClass == null)
    {
      multipleKeyValuePairObjEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(90);
    }
    return multipleKeyValuePairObjEClass;
  }

  public EReference getMultipleKeyValuePairObj_Pattern()
  {
    return (EReference)getMultipleKeyValuePairObj().getEStructuralFeatures().get(0);
  }

  /**
   * Position 91. Declares its own Pattern reference at index 0, separate from the one read on
   * position 90.
   */
  public EClass getClosedSimpleMultipleKeyValuePairObj()
  {
    if (closedSimpleMultipleKeyValuePairObjEClass == null)
    {
      closedSimpleMultipleKeyValuePairObjEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(91);
    }
    return closedSimpleMultipleKeyValuePairObjEClass;
  }

  public EReference getClosedSimpleMultipleKeyValuePairObj_Pattern()
  {
    return (EReference)getClosedSimpleMultipleKeyValuePairObj().getEStructuralFeatures().get(0);
  }

  /**
   * Position 92. Pattern reference at its own declared index 0.
   */
  public EClass getClosedOrderedMultipleKeyValuePairObj()
  {
    if (closedOrderedMultipleKeyValuePairObjEClass == null)
    {
      closedOrderedMultipleKeyValuePairObjEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(92);
    }
    return closedOrderedMultipleKeyValuePairObjEClass;
  }

  public EReference getClosedOrderedMultipleKeyValuePairObj_Pattern()
  {
    return (EReference)getClosedOrderedMultipleKeyValuePairObj().getEStructuralFeatures().get(0);
  }

  /**
   * Position 93. Pattern reference at its own declared index 0. The four Pattern accessors each
   * use a different classifier and so return distinct features.
   */
  public EClass getOrderedMultipleKeyValuePairObj()
  {
    if (orderedMultipleKeyValuePairObjEClass == null)
    {
      orderedMultipleKeyValuePairObjEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(93);
    }
    return orderedMultipleKeyValuePairObjEClass;
  }

  public EReference getOrderedMultipleKeyValuePairObj_Pattern()
  {
    return (EReference)getOrderedMultipleKeyValuePairObj().getEStructuralFeatures().get(0);
  }

  /**
   * Position 94. One reference, ObjectElements, at index 0.
   */
  public EClass getObjectElements()
  {
    if (objectElementsEClass == null)
    {
      objectElementsEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(94);
    }
    return objectElementsEClass;
  }

  public EReference getObjectElements_ObjectElements()
  {
    return (EReference)getObjectElements().getEStructuralFeatures().get(0);
  }

  /**
   * Position 95. One attribute, Value, at index 0.
   */
  public EClass getStringLiteral()
  {
    if (stringLiteralEClass == null)
    {
      stringLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(95);
    }
    return stringLiteralEClass;
  }

  public EAttribute getStringLiteral_Value()
  {
    return (EAttribute)getStringLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 96. One attribute, Value, at index 0.
   */
  public EClass getRealLiteral()
  {
    if (realLiteralEClass == null)
    {
      realLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(96);
    }
    return realLiteralEClass;
  }

  public EAttribute getRealLiteral_Value()
  {
    return (EAttribute)getRealLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 97. One attribute, Value, at index 0.
   */
  public EClass getIntegerLiteral()
  {
    if (integerLiteralEClass == null)
    {
      integerLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(97);
    }
    return integerLiteralEClass;
  }

  public EAttribute getIntegerLiteral_Value()
  {
    return (EAttribute)getIntegerLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 98. One attribute, Value, at index 0.
   */
  public EClass getBooleanLiteral()
  {
    if (booleanLiteralEClass == null)
    {
      booleanLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(98);
    }
    return booleanLiteralEClass;
  }

  public EAttribute getBooleanLiteral_Value()
  {
    return (EAttribute)getBooleanLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 99. One attribute, Value, at index 0.
   */
  public EClass getAnyDateLiteral()
  {
    if (anyDateLiteralEClass == null)
    {
      anyDateLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(99);
    }
    return anyDateLiteralEClass;
  }

  public EAttribute getAnyDateLiteral_Value()
  {
    return (EAttribute)getAnyDateLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 100. Even this literal reads a Value attribute at index 0, so the model must declare
   * one for the cast to succeed.
   */
  public EClass getNullLiteral()
  {
    if (nullLiteralEClass == null)
    {
      nullLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(100);
    }
    return nullLiteralEClass;
  }

  public EAttribute getNullLiteral_Value()
  {
    return (EAttribute)getNullLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 101. References 0 Annotations, 1 Expression.
   */
  public EClass getAnnotatedExpression()
  {
    if (annotatedExpressionEClass == null)
    {
      annotatedExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(101);
    }
    return annotatedExpressionEClass;
  }

  public EReference getAnnotatedExpression_Annotations()
  {
    return (EReference)getAnnotatedExpression().getEStructuralFeatures().get(0);
  }

  public EReference getAnnotatedExpression_Expression()
  {
    return (EReference)getAnnotatedExpression().getEStructuralFeatures().get(1);
  }

  /**
   * Position 102. References 0 Element, 1 Updates.
   */
  public EClass getUpdateExpression()
  {
    if (updateExpressionEClass == null)
    {
      updateExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(102);
    }
    return updateExpressionEClass;
  }

  public EReference getUpdateExpression_Element()
  {
    return (EReference)getUpdateExpression().getEStructuralFeatures().get(0);
  }

  public EReference getUpdateExpression_Updates()
  {
    return (EReference)getUpdateExpression().getEStructuralFeatures().get(1);
  }

  /**
   * Position 103. Reads 0 Element and 1 Patterns as references, and 2 Variable as an attribute.
   */
  public EClass getPatternMatchingExpression()
  {
    if (patternMatchingExpressionEClass == null)
    {
      patternMatchingExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(103);
    }
    return patternMatchingExpressionEClass;
  }

  public EReference getPatternMatchingExpression_Element()
  {
    return (EReference)getPatternMatchingExpression().getEStructuralFeatures().get(0);
  }

  public EReference getPatternMatchingExpression_Patterns()
  {
    return (EReference)getPatternMatchingExpression().getEStructuralFeatures().get(1);
  }

  public EAttribute getPatternMatchingExpression_Variable()
  {
    return (EAttribute)getPatternMatchingExpression().getEStructuralFeatures().get(2);
  }

  /**
   * Position 104. References 0 Element, 1 Default.
   */
  public EClass getDefaultValueExpression()
  {
    if (defaultValueExpressionEClass == null)
    {
      defaultValueExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(104);
    }
    return defaultValueExpressionEClass;
  }

  public EReference getDefaultValueExpression_Element()
  {
    return (EReference)getDefaultValueExpression().getEStructuralFeatures().get(0);
  }

  public EReference getDefaultValueExpression_Default()
  {
    return (EReference)getDefaultValueExpression().getEStructuralFeatures().get(1);
  }

  /**
   * Position 105. Four references: 0 Element, 1 FunctionName, 2 TypeParameters, 3 Function.
   */
  public EClass getBinaryFunction()
  {
    if (binaryFunctionEClass == null)
    {
      binaryFunctionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(105);
    }
    return binaryFunctionEClass;
  }

  public EReference getBinaryFunction_Element()
  {
    return (EReference)getBinaryFunction().getEStructuralFeatures().get(0);
  }

  public EReference getBinaryFunction_FunctionName()
  {
    return (EReference)getBinaryFunction().getEStructuralFeatures().get(1);
  }

  public EReference getBinaryFunction_TypeParameters()
  {
    return (EReference)getBinaryFunction().getEStructuralFeatures().get(2);
  }

  public EReference getBinaryFunction_Function()
  {
    return (EReference)getBinaryFunction().getEStructuralFeatures().get(3);
  }

  /**
   * Position 106. One reference, FieldName, at index 0.
   */
  public EClass getPropertyUpdateSelector()
  {
    if (propertyUpdateSelectorEClass == null)
    {
      propertyUpdateSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(106);
    }
    return propertyUpdateSelectorEClass;
  }

  public EReference getPropertyUpdateSelector_FieldName()
  {
    return (EReference)getPropertyUpdateSelector().getEStructuralFeatures().get(0);
  }

  /**
   * Position 107. One reference, Expression, at index 0.
   */
  public EClass getArrayIndexSelector()
  {
    if (arrayIndexSelectorEClass == null)
    {
      arrayIndexSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(107);
    }
    return arrayIndexSelectorEClass;
  }

  public EReference getArrayIndexSelector_Expression()
  {
    return (EReference)getArrayIndexSelector().getEStructuralFeatures().get(0);
  }

  /**
   * Position 108. Reads 0 Name as a reference, 1 Regex as an attribute and 2 Expression as a
   * reference.
   */
  public EClass getNamedRegexPattern()
  {
    if (namedRegexPatternEClass == null)
    {
      namedRegexPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(108);
    }
    return namedRegexPatternEClass;
  }

  public EReference getNamedRegexPattern_Name()
  {
    return (EReference)getNamedRegexPattern().getEStructuralFeatures().get(0);
  }

  public EAttribute getNamedRegexPattern_Regex()
  {
    return (EAttribute)getNamedRegexPattern().getEStructuralFeatures().get(1);
  }

  public EReference getNamedRegexPattern_Expression()
  {
    return (EReference)getNamedRegexPattern().getEStructuralFeatures().get(2);
  }

  /**
   * Position 109. Three references: 0 Name, 1 Literal, 2 Expression.
   */
  public EClass getNamedLiteralPattern()
  {
    if (namedLiteralPatternEClass == null)
    {
      namedLiteralPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(109);
    }
    return namedLiteralPatternEClass;
  }

  public EReference getNamedLiteralPattern_Name()
  {
    return (EReference)getNamedLiteralPattern().getEStructuralFeatures().get(0);
  }

  public EReference getNamedLiteralPattern_Literal()
  {
    return (EReference)getNamedLiteralPattern().getEStructuralFeatures().get(1);
  }

  public EReference getNamedLiteralPattern_Expression()
  {
    return (EReference)getNamedLiteralPattern().getEStructuralFeatures().get(2);
  }

  /**
   * Position 110. Three references: 0 Name, 1 Type, 2 Expression.
   */
  public EClass getNamedTypePattern()
  {
    if (namedTypePatternEClass == null)
    {
      namedTypePatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(110);
    }
    return namedTypePatternEClass;
  }

  public EReference getNamedTypePattern_Name()
  {
    return (EReference)getNamedTypePattern().getEStructuralFeatures().get(0);
  }

  public EReference getNamedTypePattern_Type()
  {
    return (EReference)getNamedTypePattern().getEStructuralFeatures().get(1);
  }

  public EReference getNamedTypePattern_Expression()
  {
    return (EReference)getNamedTypePattern().getEStructuralFeatures().get(2);
  }

  /**
   * Position 111. Three references: 0 Name, 1 Condition, 2 Expression. The named patterns share
   * Name at 0 and Expression at 2 and differ only at index 1.
   */
  public EClass getNamedExpressionPattern()
  {
    if (namedExpressionPatternEClass == null)
    {
      namedExpressionPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(111);
    }
    return namedExpressionPatternEClass;
  }

  public EReference getNamedExpressionPattern_Name()
  {
    return (EReference)getNamedExpressionPattern().getEStructuralFeatures().get(0);
  }

  public EReference getNamedExpressionPattern_Condition()
  {
    return (EReference)getNamedExpressionPattern().getEStructuralFeatures().get(1);
  }

  public EReference getNamedExpressionPattern_Expression()
  {
    return (EReference)getNamedExpressionPattern().getEStructuralFeatures().get(2);
  }

  /**
   * Position 112. getOr_Left and getOr_Right read its declared features 0 and 1.
   */
  public EClass getOr()
  {
    if (orEClass == null)
    {
      orEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(112);
    }
    return orEClass;
  }

  public EReference getOr_Left()
  {
    return (EReference)getOr().getEStructuralFeatures().get(0);
  }

  public EReference getOr_Right()
  {
    return (EReference)getOr().getEStructuralFeatures().get(1);
  }

  /**
   * Position 113. Left at index 0, Right at index 1.
   */
  public EClass getAnd()
  {
    if (andEClass == null)
    {
      andEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(113);
    }
    return andEClass;
  }

  public EReference getAnd_Left()
  {
    return (EReference)getAnd().getEStructuralFeatures().get(0);
  }

  public EReference getAnd_Right()
  {
    return (EReference)getAnd().getEStructuralFeatures().get(1);
  }

  /**
   * Position 114. Left at 0 and Right at 1, the layout shared by the binary operator classifiers
   * from here on.
   */
  public EClass getEqual()
  {
    if (equalEClass == null)
    {
      equalEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(114);
    }
    return equalEClass;
  }

  public EReference getEqual_Left()
  {
    return (EReference)getEqual().getEStructuralFeatures().get(0);
  }

  public EReference getEqual_Right()
  {
    return (EReference)getEqual().getEStructuralFeatures().get(1);
  }

  /**
   * Position 115. Left at 0, Right at 1.
   */
  public EClass getNotEqual()
  {
    if (notEqualEClass == null)
    {
      notEqualEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(115);
    }
    return notEqualEClass;
  }

  public EReference getNotEqual_Left()
  {
    return (EReference)getNotEqual().getEStructuralFeatures().get(0);
  }

  public EReference getNotEqual_Right()
  {
    return (EReference)getNotEqual().getEStructuralFeatures().get(1);
  }

  /**
   * Position 116. Left at 0, Right at 1.
   */
  public EClass getSimilar()
  {
    if (similarEClass == null)
    {
      similarEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(116);
    }
    return similarEClass;
  }

  public EReference getSimilar_Left()
  {
    return (EReference)getSimilar().getEStructuralFeatures().get(0);
  }

  public EReference getSimilar_Right()
  {
    return (EReference)getSimilar().getEStructuralFeatures().get(1);
  }

  /**
   * Position 117. Left at 0, Right at 1.
   */
  public EClass getLessThan()
  {
    if (lessThanEClass == null)
    {
      lessThanEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(117);
    }
    return lessThanEClass;
  }

  public EReference getLessThan_Left()
  {
    return (EReference)getLessThan().getEStructuralFeatures().get(0);
  }

  public EReference getLessThan_Right()
  {
    return (EReference)getLessThan().getEStructuralFeatures().get(1);
  }

  /**
   * Position 118. Left at 0, Right at 1.
   */
  public EClass getLessThanEqual()
  {
    if (lessThanEqualEClass == null)
    {
      lessThanEqualEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(118);
    }
    return lessThanEqualEClass;
  }

  public EReference getLessThanEqual_Left()
  {
    return (EReference)getLessThanEqual().getEStructuralFeatures().get(0);
  }

  public EReference getLessThanEqual_Right()
  {
    return (EReference)getLessThanEqual().getEStructuralFeatures().get(1);
  }

  /**
   * Position 119. Left at 0, Right at 1.
   */
  public EClass getGreaterThan()
  {
    if (greaterThanEClass == null)
    {
      greaterThanEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(119);
    }
    return greaterThanEClass;
  }

  public EReference getGreaterThan_Left()
  {
    return (EReference)getGreaterThan().getEStructuralFeatures().get(0);
  }

  public EReference getGreaterThan_Right()
  {
    return (EReference)getGreaterThan().getEStructuralFeatures().get(1);
  }

  /**
   * Position 120. Left at 0, Right at 1.
   */
  public EClass getGreaterThanEqual()
  {
    if (greaterThanEqualEClass == null)
    {
      greaterThanEqualEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(120);
    }
    return greaterThanEqualEClass;
  }

  public EReference getGreaterThanEqual_Left()
  {
    return (EReference)getGreaterThanEqual().getEStructuralFeatures().get(0);
  }

  public EReference getGreaterThanEqual_Right()
  {
    return (EReference)getGreaterThanEqual().getEStructuralFeatures().get(1);
  }

  /**
   * Position 121. getIs_Element and getIs_Type read its declared features 0 and 1, breaking the
   * Left and Right layout of its neighbours.
   */
  public EClass getIs()
  {
    if (isEClass == null)
    {
      isEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(121);
    }
    return isEClass;
  }

  public EReference getIs_Element()
  {
    return (EReference)getIs().getEStructuralFeatures().get(0);
  }

  public EReference getIs_Type()
  {
    return (EReference)getIs().getEStructuralFeatures().get(1);
  }

  /**
   * Position 122. Left at 0, Right at 1.
   */
  public EClass getPlus()
  {
    if (plusEClass == null)
    {
      plusEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(122);
    }
    return plusEClass;
  }

  public EReference getPlus_Left()
  {
    return (EReference)getPlus().getEStructuralFeatures().get(0);
  }

  public EReference getPlus_Right()
  {
    return (EReference)getPlus().getEStructuralFeatures().get(1);
  }

  /**
   * Position 123. Left at 0, Right at 1.
   */
  public EClass getMinus()
  {
    if (minusEClass == null)
    {
      minusEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(123);
    }
    return minusEClass;
  }

  public EReference getMinus_Left()
  {
    return (EReference)getMinus().getEStructuralFeatures().get(0);
  }

  public EReference getMinus_Right()
  {
    return (EReference)getMinus().getEStructuralFeatures().get(1);
  }

  /**
   * Position 124. Left at 0, Right at 1.
   */
  public EClass getRightShift()
  {
    if (rightShiftEClass == null)
    {
      rightShiftEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(124);
    }
    return rightShiftEClass;
  }

  public EReference getRightShift_Left()
  {
    return (EReference)getRightShift().getEStructuralFeatures().get(0);
  }

  public EReference getRightShift_Right()
  {
    return (EReference)getRightShift().getEStructuralFeatures().get(1);
  }

  /**
   * Position 125. Left at 0, Right at 1.
   */
  public EClass getLeftShift()
  {
    if (leftShiftEClass == null)
    {
      leftShiftEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(125);
    }
    return leftShiftEClass;
  }

  public EReference getLeftShift_Left()
  {
    return (EReference)getLeftShift().getEStructuralFeatures().get(0);
  }

  public EReference getLeftShift_Right()
  {
    return (EReference)getLeftShift().getEStructuralFeatures().get(1);
  }

  /**
   * Position 126. Left at 0, Right at 1.
   */
  public EClass getMultiply()
  {
    if (multiplyEClass == null)
    {
      multiplyEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(126);
    }
    return multiplyEClass;
  }

  public EReference getMultiply_Left()
  {
    return (EReference)getMultiply().getEStructuralFeatures().get(0);
  }

  public EReference getMultiply_Right()
  {
    return (EReference)getMultiply().getEStructuralFeatures().get(1);
  }

  /**
   * Position 127. Left at 0, Right at 1.
   */
  public EClass getDivision()
  {
    if (divisionEClass == null)
    {
      divisionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(127);
    }
    return divisionEClass;
  }

  public EReference getDivision_Left()
  {
    return (EReference)getDivision().getEStructuralFeatures().get(0);
  }

  public EReference getDivision_Right()
  {
    return (EReference)getDivision().getEStructuralFeatures().get(1);
  }

  /**
   * Position 128. getAs_Element, getAs_Type and getAs_Schema read its declared features 0, 1 and
   * 2.
   */
  public EClass getAs()
  {
    if (asEClass == null)
    {
      asEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(128);
    }
    return asEClass;
  }

  public EReference getAs_Element()
  {
    return (EReference)getAs().getEStructuralFeatures().get(0);
  }

  public EReference getAs_Type()
  {
    return (EReference)getAs().getEStructuralFeatures().get(1);
  }

  public EReference getAs_Schema()
  {
    return (EReference)getAs().getEStructuralFeatures().get(2);
  }

  /**
   * Position 129. No feature getters.
   */
  public EClass getUndefinedExpression()
  {
    if (undefinedExpressionEClass == null)
    {
      undefinedExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(129);
    }
    return undefinedExpressionEClass;
  }

  /**
   * Position 130. One reference, Expression, at index 0.
   */
  public EClass getUnaryMinus()
  {
    if (unaryMinusEClass == null)
    {
      unaryMinusEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(130);
    }
    return unaryMinusEClass;
  }

  public EReference getUnaryMinus_Expression()
  {
    return (EReference)getUnaryMinus().getEStructuralFeatures().get(0);
  }

  /**
   * Position 131. One reference, Expression, at index 0.
   */
  public EClass getNegated()
  {
    if (negatedEClass == null)
    {
      negatedEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(131);
    }
    return negatedEClass;
  }

  public EReference getNegated_Expression()
  {
    return (EReference)getNegated().getEStructuralFeatures().get(0);
  }

  /**
   * Position 132. References 0 Parameters, 1 Expression.
   */
  public EClass getUsing()
  {
    if (usingEClass == null)
    {
      usingEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(132);
    }
    return usingEClass;
  }

  public EReference getUsing_Parameters()
  {
    return (EReference)getUsing().getEStructuralFeatures().get(0);
  }

  public EReference getUsing_Expression()
  {
    return (EReference)getUsing().getEStructuralFeatures().get(1);
  }

  /**
   * Position 133. References 0 Condition, 1 TrueStatement, 2 FalseStatement.
   */
  public EClass getIf()
  {
    if (ifEClass == null)
    {
      ifEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(133);
    }
    return ifEClass;
  }

  public EReference getIf_Condition()
  {
    return (EReference)getIf().getEStructuralFeatures().get(0);
  }

  public EReference getIf_TrueStatement()
  {
    return (EReference)getIf().getEStructuralFeatures().get(1);
  }

  public EReference getIf_FalseStatement()
  {
    return (EReference)getIf().getEStructuralFeatures().get(2);
  }

  /**
   * Position 134. Same three-reference layout as position 133: Condition, TrueStatement,
   * FalseStatement.
   */
  public EClass getUnless()
  {
    if (unlessEClass == null)
    {
      unlessEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(134);
    }
    return unlessEClass;
  }

  public EReference getUnless_Condition()
  {
    return (EReference)getUnless().getEStructuralFeatures().get(0);
  }

  public EReference getUnless_TrueStatement()
  {
    return (EReference)getUnless().getEStructuralFeatures().get(1);
  }

  public EReference getUnless_FalseStatement()
  {
    return (EReference)getUnless().getEStructuralFeatures().get(2);
  }

  /**
   * Position 135. One reference, Body, at index 0.
   */
  public EClass getDoBlock()
  {
    if (doBlockEClass == null)
    {
      doBlockEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(135);
    }
    return doBlockEClass;
  }

  public EReference getDoBlock_Body()
  {
    return (EReference)getDoBlock().getEStructuralFeatures().get(0);
  }

  /**
   * Position 136. Reads 0 Data as a reference, 1 Type as an attribute and 2 Selector as a
   * reference.
   */
  public EClass getDescendantSelector()
  {
    if (descendantSelectorEClass == null)
    {
      descendantSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(136);
    }
    return descendantSelectorEClass;
  }

  public EReference getDescendantSelector_Data()
  {
    return (EReference)getDescendantSelector().getEStructuralFeatures().get(0);
  }

  public EAttribute getDescendantSelector_Type()
  {
    return (EAttribute)getDescendantSelector().getEStructuralFeatures().get(1);
  }

  public EReference getDescendantSelector_Selector()
  {
    return (EReference)getDescendantSelector().getEStructuralFeatures().get(2);
  }

  /**
   * Position 137. Same Data, Type, Selector layout as position 136, with Type again read as an
   * attribute.
   */
  public EClass getDotSelector()
  {
    if (dotSelectorEClass == null)
    {
      dotSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(137);
    }
    return dotSelectorEClass;
  }

  public EReference getDotSelector_Data()
  {
    return (EReference)getDotSelector().getEStructuralFeatures().get(0);
  }

  public EAttribute getDotSelector_Type()
  {
    return (EAttribute)getDotSelector().getEStructuralFeatures().get(1);
  }

  public EReference getDotSelector_Selector()
  {
    return (EReference)getDotSelector().getEStructuralFeatures().get(2);
  }

  /**
   * Position 138. Same Data, Type, Selector layout.
   */
  public EClass getBracketSelector()
  {
    if (bracketSelectorEClass == null)
    {
      bracketSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(138);
    }
    return bracketSelectorEClass;
  }

  public EReference getBracketSelector_Data()
  {
    return (EReference)getBracketSelector().getEStructuralFeatures().get(0);
  }

  public EAttribute getBracketSelector_Type()
  {
    return (EAttribute)getBracketSelector().getEStructuralFeatures().get(1);
  }

  public EReference getBracketSelector_Selector()
  {
    return (EReference)getBracketSelector().getEStructuralFeatures().get(2);
  }

  /**
   * Position 139. Reads 0 Data as a reference and 1 Type as an attribute; index 2 is Expression
   * instead of Selector.
   */
  public EClass getDynamicSelector()
  {
    if (dynamicSelectorEClass == null)
    {
      dynamicSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(139);
    }
    return dynamicSelectorEClass;
  }

  public EReference getDynamicSelector_Data()
  {
    return (EReference)getDynamicSelector().getEStructuralFeatures().get(0);
  }

  public EAttribute getDynamicSelector_Type()
  {
    return (EAttribute)getDynamicSelector().getEStructuralFeatures().get(1);
  }

  public EReference getDynamicSelector_Expression()
  {
    return (EReference)getDynamicSelector().getEStructuralFeatures().get(2);
  }

  /**
   * Position 140. References 0 Data, 1 Expression, with no Type attribute in between.
   */
  public EClass getFilterSelector()
  {
    if (filterSelectorEClass == null)
    {
      filterSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(140);
    }
    return filterSelectorEClass;
  }

  public EReference getFilterSelector_Data()
  {
    return (EReference)getFilterSelector().getEStructuralFeatures().get(0);
  }

  public EReference getFilterSelector_Expression()
  {
    return (EReference)getFilterSelector().getEStructuralFeatures().get(1);
  }

  /**
   * Position 141. References 0 Data, 1 Selector.
   */
  public EClass getValueSelector()
  {
    if (valueSelectorEClass == null)
    {
      valueSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(141);
    }
    return valueSelectorEClass;
  }

  public EReference getValueSelector_Data()
  {
    return (EReference)getValueSelector().getEStructuralFeatures().get(0);
  }

  public EReference getValueSelector_Selector()
  {
    return (EReference)getValueSelector().getEStructuralFeatures().get(1);
  }

  /**
   * Position 142. One reference, Expression, at index 0.
   */
  public EClass getEnclosedExpression()
  {
    if (enclosedExpressionEClass == null)
    {
      enclosedExpressionEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(142);
    }
    return enclosedExpressionEClass;
  }

  public EReference getEnclosedExpression_Expression()
  {
    return (EReference)getEnclosedExpression().getEStructuralFeatures().get(0);
  }

  /**
   * Position 143. No feature getters.
   */
  public EClass getSimpleSelector()
  {
    if (simpleSelectorEClass == null)
    {
      simpleSelectorEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(143);
    }
    return simpleSelectorEClass;
  }

  /**
   * Position 144. One reference, Type, at index 0.
   */
  public EClass getTypePattern()
  {
    if (typePatternEClass == null)
    {
      typePatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(144);
    }
    return typePatternEClass;
  }

  public EReference getTypePattern_Type()
  {
    return (EReference)getTypePattern().getEStructuralFeatures().get(0);
  }

  /**
   * Position 145. One attribute, Regex, at index 0. The named regex pattern reads its own Regex at
   * index 1 instead.
   */
  public EClass getRegexPattern()
  {
    if (regexPatternEClass == null)
    {
      regexPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(145);
    }
    return regexPatternEClass;
  }

  public EAttribute getRegexPattern_Regex()
  {
    return (EAttribute)getRegexPattern().getEStructuralFeatures().get(0);
  }

  /**
   * Position 146. One reference, Literal, at index 0.
   */
  public EClass getLiteralPattern()
  {
    if (literalPatternEClass == null)
    {
      literalPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(146);
    }
    return literalPatternEClass;
  }

  public EReference getLiteralPattern_Literal()
  {
    return (EReference)getLiteralPattern().getEStructuralFeatures().get(0);
  }

  /**
   * Position 147. No feature getters.
   */
  public EClass getArrayEmptyPattern()
  {
    if (arrayEmptyPatternEClass == null)
    {
      arrayEmptyPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(147);
    }
    return arrayEmptyPatternEClass;
  }

  /**
   * Position 148. Both Head and Tail are read as attributes, at 0 and 1.
   */
  public EClass getArrayDeconstructPattern()
  {
    if (arrayDeconstructPatternEClass == null)
    {
      arrayDeconstructPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(148);
    }
    return arrayDeconstructPatternEClass;
  }

  public EAttribute getArrayDeconstructPattern_Head()
  {
    return (EAttribute)getArrayDeconstructPattern().getEStructuralFeatures().get(0);
  }

  public EAttribute getArrayDeconstructPattern_Tail()
  {
    return (EAttribute)getArrayDeconstructPattern().getEStructuralFeatures().get(1);
  }

  /**
   * Position 149. No feature getters.
   */
  public EClass getObjectEmptyPattern()
  {
    if (objectEmptyPatternEClass == null)
    {
      objectEmptyPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(149);
    }
    return objectEmptyPatternEClass;
  }

  /**
   * Position 150. Three attributes: 0 Key, 1 Value, 2 Tail.
   */
  public EClass getObjectDeconstructPattern()
  {
    if (objectDeconstructPatternEClass == null)
    {
      objectDeconstructPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(150);
    }
    return objectDeconstructPatternEClass;
  }

  public EAttribute getObjectDeconstructPattern_Key()
  {
    return (EAttribute)getObjectDeconstructPattern().getEStructuralFeatures().get(0);
  }

  public EAttribute getObjectDeconstructPattern_Value()
  {
    return (EAttribute)getObjectDeconstructPattern().getEStructuralFeatures().get(1);
  }

  public EAttribute getObjectDeconstructPattern_Tail()
  {
    return (EAttribute)getObjectDeconstructPattern().getEStructuralFeatures().get(2);
  }

  /**
   * Position 151. No feature getters.
   */
  public EClass getDefaultPattern()
  {
    if (defaultPatternEClass == null)
    {
      defaultPatternEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(151);
    }
    return defaultPatternEClass;
  }

  /**
   * Position 152. One attribute, Value, at index 0.
   */
  public EClass getQuotedStringLiteral()
  {
    if (quotedStringLiteralEClass == null)
    {
      quotedStringLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(152);
    }
    return quotedStringLiteralEClass;
  }

  public EAttribute getQuotedStringLiteral_Value()
  {
    return (EAttribute)getQuotedStringLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 153. One attribute, Value, at index 0.
   */
  public EClass getAnyRegexLiteral()
  {
    if (anyRegexLiteralEClass == null)
    {
      anyRegexLiteralEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(153);
    }
    return anyRegexLiteralEClass;
  }

  public EAttribute getAnyRegexLiteral_Value()
  {
    return (EAttribute)getAnyRegexLiteral().getEStructuralFeatures().get(0);
  }

  /**
   * Position 154. One reference, TailExpression, at index 0.
   */
  public EClass getArrayTail()
  {
    if (arrayTailEClass == null)
    {
      arrayTailEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(154);
    }
    return arrayTailEClass;
  }

  public EReference getArrayTail_TailExpression()
  {
    return (EReference)getArrayTail().getEStructuralFeatures().get(0);
  }

  /**
   * Position 155, the last classifier index read here. One reference, Elements, at index 0.
   */
  public EClass getArrayElements()
  {
    if (arrayElementsEClass == null)
    {
      arrayElementsEClass = (EClass)EPackage.Registry.INSTANCE.getEPackage("http://www.mule.org/tooling/dfl/DFL").getEClassifiers().get(155);
    }
    return arrayElementsEClass;
  }

  public EReference getArrayElements_Elements()
  {
    return (EReference)getArrayElements().getEStructuralFeatures().get(0);
  }

  public DFLFactory getDFLFactory()
  {
    // The constructor passes DFLFactory.eINSTANCE as the factory instance, so this cast returns
    // that factory.
    return (DFLFactory)getEFactoryInstance();
  }

  /**
   * Per instance, unlike the static isInited, so the guard is tied to the object being filled.
   */
  private boolean isLoaded = false;

  /**
   * Loads the package from its serialized form.
   */
  public void loadPackage()
  {
    // Keeps the resource from being read into the same instance more than once, whether the call
    // comes from init or from elsewhere.
    if (isLoaded) return;
    // Raised before the resource is read, so if a step below throws, the flag stays set and a
    // later call returns immediately without retrying.
    isLoaded = true;

    // Resolved relative to the runtime class's package, so the serialized model must be packaged
    // beside this class on the classpath.
    URL url = getClass().getResource(packageFilename);
    // A null URL means the class loader found no such resource. Failing here stops init before it
    // reaches freeze and registration.
    if (url == null)
    {
      throw new RuntimeException("Missing serialized package: " + packageFilename); //$NON-NLS-1$
    }
    // The class loader's URL string, for example a file: or jar: form, is turned into an EMF URI
    // so the resource can be opened through EMF.
    URI uri = URI.createURI(url.toString());
    // The Ecore resource factory creates an XMI resource that parses serialized Ecore. It is built
    // on its own, outside any ResourceSet.
    Resource resource = new EcoreResourceFactoryImpl().createResource(uri);
    try
    {
      // Null options means the default load options. Parsing happens here and fills the resource's
      // contents with the deserialized roots.
      resource.load(null);
    }
    catch (IOException exception)
    {
      // WrappedException is unchecked, so an I/O failure escapes init without a throws clause.
      throw new WrappedException(exception);
    }
    // The first root is taken as the package to copy from. An empty resource makes get(0) throw,
    // and a non-package root fails the cast. initializeFromLoadedEPackage moves the loaded
    // package's contents into this instance, which is why the position-based getters later find
    // their classifiers here.
    initializeFromLoadedEPackage(this, (EPackage)resource.getContents().get(0));
    // Puts this package in its own resource under the namespace URI, so references to its elements
    // resolve against that URI rather than the classpath URL of the loaded file.
    createResource("http://www.mule.org/tooling/dfl/DFL");
  }


  /**
   * Per-instance guard for fixPackageContents, independent of the load guard.
   */
  private boolean isFixed = false;

  /**
   * Fixes up the loaded package, to make it appear as if it had been programmatically built.
   */
  public void fixPackageContents()
  {
    // Makes repeated calls harmless; init calls it once right after loading.
    if (isFixed) return;
    // Set before the work, the same pattern the load guard uses.
    isFixed = true;
    // fixEClassifiers, inherited from EPackageImpl, walks the package's classifiers and calls
    // fixInstanceClass for them. That is what gives loaded classifiers the Java types a
    // programmatically built package would have.
    fixEClassifiers();
  }

  /**
   * Sets the instance class on the given classifier if it has none yet.
   */
  protected void fixInstanceClass(EClassifier eClassifier)
  {
    // Only fills a missing name. A classifier whose serialized form already names an instance
    // class keeps it.
    if (eClassifier.getInstanceClassName() == null)
    {
      // Example: a classifier named Document gets the Document interface in the package that holds
      // DFLFactory and DFLPackage. A classifier whose name does not match a generated interface
      // would point at a class that does not exist.
      eClassifier.setInstanceClassName("org.mule.tooling.dfl.dFL." + eClassifier.getName()); //$NON-NLS-1$
      // Runs only when a name was just assigned, so classifiers with a preset instance class skip
      // this hook as well.
      setGeneratedClassName(eClassifier);
    }
  }

} //DFLPackageImpl
