/*
 * Registers the DataWeave editor's UI services with Guice. Each bind* method returns the
 * implementation class for one Xtext service type, and each configure* method adds bindings to the
 * binder directly. When super.configure runs, Xtext's module base class finds these methods by
 * name through reflection, so adding a correctly named method is enough to add a binding.
 * Overridden methods replace the generated defaults from the parent module. Named String bindings
 * supply constants such as the content-assist trigger character and the compare viewer title.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Binder;
import com.google.inject.name.Names;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.LanguageInfo;
import org.eclipse.xtext.formatting.IWhitespaceInformationProvider;
import org.eclipse.xtext.formatting2.FormatterPreferenceValuesProvider;
import org.eclipse.xtext.formatting2.FormatterPreferences;
import org.eclipse.xtext.ide.editor.contentassist.antlr.internal.Lexer;
import org.eclipse.xtext.ide.editor.partialEditing.IPartialEditingContentAssistParser;
import org.eclipse.xtext.ide.editor.syntaxcoloring.ISemanticHighlightingCalculator;
import org.eclipse.xtext.preferences.IPreferenceValuesProvider;
import org.eclipse.xtext.ui.editor.IXtextEditorCallback;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.contentassist.IContentAssistantFactory;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorActions;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory;
import org.eclipse.xtext.ui.editor.folding.IFoldingRegionProvider;
import org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory;
import org.eclipse.xtext.ui.editor.formatting2.ContentFormatterFactory;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.editor.syntaxcoloring.AbstractAntlrTokenToAttributeIdMapper;
import org.eclipse.xtext.ui.editor.syntaxcoloring.IHighlightingConfiguration;
import org.eclipse.xtext.ui.editor.validation.ValidatingEditorCallback;
import org.eclipse.xtext.ui.resource.IResourceSetProvider;
import org.eclipse.xtext.ui.resource.SimpleResourceSetProvider;
import org.mule.tooling.dfl.folding.DflFoldingRegionProvider;
import org.mule.tooling.dfl.ide.contentassist.antlr.PartialDFLContentAssistParser;
import org.mule.tooling.dfl.ui.contentassist.DFLContentAssistLexer;
import org.mule.tooling.dfl.ui.contentassist.DFLContentAssistantFactory;
import org.mule.tooling.dfl.ui.contentassist.SubstringMatcher;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.SelectionRangeManager;
import org.mule.tooling.dfl.ui.datasense.UndefinedDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditorActionsFactory;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditorBuilder;
import org.mule.tooling.dfl.ui.embedded.editor.DFLXtextSourceViewerConfiguration;
import org.mule.tooling.dfl.ui.embedded.editor.DFLXtextSourceViewerFactory;
import org.mule.tooling.dfl.ui.formatter.DFLPreferenceStoreWhitespaceInformationProvider;
import org.mule.tooling.dfl.ui.highlighting.DFLHighlightingConfiguration;
import org.mule.tooling.dfl.ui.highlighting.DFLHighlithingLexer;
import org.mule.tooling.dfl.ui.highlighting.DFLSemanticHighlighter;
import org.mule.tooling.dfl.ui.highlighting.DFLToAttributeMapper;
import org.mule.tooling.dfl.ui.hover.DataWeaveHoverProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveGoToDeclaration;
import org.mule.tooling.dfl.ui.quickfix.DFLQuickfixProvider;
import org.mule.tooling.dfl.ui.reconciler.DFLReconciler;

/**
 * Use this class to register components to be used within the IDE.
 */
public class DFLUiModule extends AbstractDFLUiModule {
  /**
   * The owning UI plugin is handed to the parent module, which binds plugin-scoped services to it.
   */
  public DFLUiModule(AbstractUIPlugin plugin) {
    super(plugin);
  }

  /**
   * Replaces Xtext's default hyperlink detector in the editor with DataWeaveGoToDeclaration.
   */
  public Class<? extends IHyperlinkDetector> bindIHyperlinkDetector() {
    return DataWeaveGoToDeclaration.class;
  }

  /**
   * Binds the provider of whitespace info used when formatting.
   *
   * @return provider of whitespace info
   */
  public Class<? extends IWhitespaceInformationProvider> bindIWhitespaceInformationProvider() {
    return DFLPreferenceStoreWhitespaceInformationProvider.class;
  }

  /**
   * Binds an editor callback that validates the edited document.
   *
   * @return the validating editor callback
   */
  public Class<? extends IXtextEditorCallback> bindIXtextEditorCallback() {
    return ValidatingEditorCallback.class;
  }

  /**
   * EmbeddedEditorFactory creates its editors through the bound Builder, so embedded editors go
   * through DFLEmbeddedEditorBuilder.
   */
  public Class<? extends EmbeddedEditorFactory.Builder> bindBuilder() {
    return DFLEmbeddedEditorBuilder.class;
  }

  /**
   * SimpleResourceSetProvider hands out resource sets without JDT classpath configuration.
   */
  public Class<? extends IResourceSetProvider> bindIResourceSetProvider() {
    return SimpleResourceSetProvider.class;
  }

  /**
   * The binding key is the nested EmbeddedEditorActions.Factory type, taken from the return type
   * rather than the method name.
   */
  public Class<? extends EmbeddedEditorActions.Factory> bindEmbeddedEditorActions$Factory() {
    return DFLEmbeddedEditorActionsFactory.class;
  }

  /**
   * Quick fixes for validation issues are resolved by DFLQuickfixProvider.
   */
  public Class<? extends IssueResolutionProvider> bindIssueResolutionProvider() {
    return DFLQuickfixProvider.class;
  }

  public Class<? extends IHighlightingConfiguration> bindIHighlightingConfiguration() {
    return DFLHighlightingConfiguration.class;
  }

  public Class<? extends IContentAssistantFactory> bindIContentAssistantFactory() {
    return DFLContentAssistantFactory.class;
  }

  @Override
  public void configure(Binder binder) {
    super.configure(binder);
    // Typing "." starts content assist automatically, so completions appear right after a dot
    // without a manual trigger.
    binder.bind(String.class)
          .annotatedWith(
                         Names.named("org.eclipse.xtext.ui.editor.XtextContentAssistProcessor.COMPLETION_AUTO_ACTIVATION_CHARS"))
          .toInstance(".");
  }

  @Override
  public void configureContentAssistLexer(Binder binder) {
    // The content-assist parser tokenizes through the Lexer bound under this name. This swaps in
    // DFLContentAssistLexer for completion only; the unnamed parser lexer binding stays as it is.
    binder.bind(Lexer.class)
          .annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.CONTENT_ASSIST"))
          .to(DFLContentAssistLexer.class);
  }

  @Override
  public void configureHighlightingLexer(Binder binder) {
    // Syntax coloring binds the runtime-parser Lexer type, not the content-assist one, under the
    // HIGHLIGHTING name. The tokens it produces are turned into style ids by the mapper bound in
    // bindAbstractAntlrTokenToAttributeIdMapper.
    binder.bind(org.eclipse.xtext.parser.antlr.Lexer.class)
          .annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
          .to(DFLHighlithingLexer.class);
  }

  public Class<? extends AbstractAntlrTokenToAttributeIdMapper> bindAbstractAntlrTokenToAttributeIdMapper() {
    return DFLToAttributeMapper.class;
  }

  /**
   * Semantic highlighting works on the parsed model and is applied on top of the token-based
   * coloring.
   */
  public Class<? extends ISemanticHighlightingCalculator> bindISemanticHighlightingCalculator() {
    return DFLSemanticHighlighter.class;
  }

  public Class<? extends SelectionRangeManager> bindSelectionRangeManager() {
    // Bound to its own class so the injector builds it and fills its dependencies.
    return SelectionRangeManager.class;
  }

  public Class<? extends IDataSenseProvider> bindIDataSenseProvider() {
    // DataSense queries default to UndefinedDataSenseProvider unless another module overrides this
    // binding.
    return UndefinedDataSenseProvider.class;
  }

  @Override
  public Class<? extends PrefixMatcher> bindPrefixMatcher() {
    // Completion proposals are filtered by SubstringMatcher instead of the default PrefixMatcher.
    return SubstringMatcher.class;
  }

  public Class<? extends IEObjectHoverProvider> bindIEObjectHoverProvider() {
    return DataWeaveHoverProvider.class;
  }

  public Class<? extends LanguageInfo> bindLanguageInfo() {
    return DFLLanguageInfo.class;
  }

  // Intentionally empty: no mark occurrences action is bound here.
  public void configureMarkOccurrencesAction(Binder binder) {

  }

  @Override
  public Class<? extends IPartialEditingContentAssistParser> bindIPartialEditingContentAssistParser() {
    // Partial-editing content assist, used by embedded editors that show only part of a document,
    // parses with PartialDFLContentAssistParser.
    return PartialDFLContentAssistParser.class;
  }

  public Class<? extends IContentFormatterFactory> bindIContentFormatterFactory() {
    // Connects the editor's format action to the formatting2 formatter API.
    return ContentFormatterFactory.class;
  }


  public void configurePreferenceValuesProvider(Binder binder) {
    // The formatter reads its settings, such as indentation, through this provider; the
    // FormatterPreferences annotation keeps it apart from other IPreferenceValuesProvider
    // bindings.
    binder.bind(IPreferenceValuesProvider.class).annotatedWith(FormatterPreferences.class).to(FormatterPreferenceValuesProvider.class);
  }

  public Class<? extends XtextSourceViewer.Factory> bindXtextSourceViewerFactory() {
    // Editors create their source viewers through DFLXtextSourceViewerFactory, and the viewers are
    // configured by the class bound just below.
    return DFLXtextSourceViewerFactory.class;
  }

  public Class<? extends XtextSourceViewerConfiguration> bindXtextSourceViewerConfiguration() {
    return DFLXtextSourceViewerConfiguration.class;
  }


  public Class<? extends IFoldingRegionProvider> bindIFoldingRegionProvider() {
    return DflFoldingRegionProvider.class;
  }

  public Class<? extends IReconciler> bindIReconciler() {
    // Background reconciliation of document edits into the model runs through DFLReconciler.
    return DFLReconciler.class;
  }

  @Override
  public void configureCompareViewerTitle(Binder binder) {
    // Title shown above the DataWeave compare viewer.
    binder.bind(String.class)
          .annotatedWith(Names.named("org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE"))
          .toInstance("DataWeave Compare");
  }
}
