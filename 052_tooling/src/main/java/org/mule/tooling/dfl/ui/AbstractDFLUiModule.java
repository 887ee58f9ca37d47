/*
 * Guice bindings for the DFL Xtext editor UI, layered over the Xtext defaults. By Xtext's module
 * convention, each bindX method returns the class bound to X, each provideX supplies a provider
 * for X, and each configureX receives the Guice binder directly. Together they wire lexing for
 * highlighting, ANTLR-based content assist (full and partial editing), code templates, refactoring
 * and the compare viewer. The concrete UI module subclasses this class and may override any single
 * binding.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import org.eclipse.compare.IViewerCreator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.ide.editor.contentassist.antlr.IContentAssistParser;
import org.eclipse.xtext.ide.editor.partialEditing.IPartialEditingContentAssistParser;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.eclipse.xtext.service.SingletonBinding;
import org.eclipse.xtext.ui.DefaultUiModule;
import org.eclipse.xtext.ui.codetemplates.ui.AccessibleCodetemplatesActivator;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.PartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.AdvancedTemplatesPreferencePage;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.TemplatesLanguageConfiguration;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistrar;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry;
import org.eclipse.xtext.ui.compare.DefaultViewerCreator;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.FQNPrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.IProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.antlr.AntlrProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.antlr.DelegatingContentAssistContextFactory;
import org.eclipse.xtext.ui.editor.templates.XtextTemplatePreferencePage;
import org.eclipse.xtext.ui.refactoring.IDependentElementsCalculator;
import org.eclipse.xtext.ui.refactoring.impl.DefaultDependentElementsCalculator;
import org.eclipse.xtext.ui.shared.Access;
import org.mule.tooling.dfl.ide.contentassist.antlr.DFLParser;
import org.mule.tooling.dfl.ide.contentassist.antlr.PartialDFLContentAssistParser;
import org.mule.tooling.dfl.parser.antlr.lexer.InternalDFLLexer;
import org.mule.tooling.dfl.ui.contentassist.DFLProposalProvider;

/**
 * Binding for Xtext based editor.
 */
@SuppressWarnings("all")
public abstract class AbstractDFLUiModule extends DefaultUiModule {

  /**
   * The plugin is handed to DefaultUiModule, which uses it for plugin-scoped services such as the
   * preference store.
   */
  public AbstractDFLUiModule(final AbstractUIPlugin plugin) {
    super(plugin);
  }

  /**
   * The container state comes from the shared Xtext state, so visibility between resources follows
   * the Java projects' classpaths.
   */
  public Provider<? extends IAllContainersState> provideIAllContainersState() {
    return Access.getJavaProjectsState();
  }

  public Class<? extends IProposalConflictHelper> bindIProposalConflictHelper() {
    return AntlrProposalConflictHelper.class;
  }

  /**
   * Highlighting uses the parser's lexer (the dfl.parser.antlr.lexer package), under the named key
   * the highlighting code looks up. This is a different class from the content-assist lexer bound
   * further down, even though both are called InternalDFLLexer.
   */
  public void configureHighlightingLexer(final Binder binder) {
    binder
        .bind(Lexer.class)
        .annotatedWith(
            Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
        .to(InternalDFLLexer.class);
  }

  /**
   * The token definitions for highlighting are registered under the same HIGHLIGHTING name, so
   * they describe the tokens of the lexer bound above.
   */
  public void configureHighlightingTokenDefProvider(final Binder binder) {
    binder
        .bind(ITokenDefProvider.class)
        .annotatedWith(
            Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
        .to(AntlrTokenDefProvider.class);
  }

  /**
   * Proposals are matched against the typed prefix segment by segment across qualified names, not
   * only as a plain string prefix.
   */
  public Class<? extends PrefixMatcher> bindPrefixMatcher() {
    return FQNPrefixMatcher.class;
  }

  public Class<? extends IDependentElementsCalculator> bindIDependentElementsCalculator() {
    return DefaultDependentElementsCalculator.class;
  }

  public Class<? extends IContentProposalProvider> bindIContentProposalProvider() {
    return DFLProposalProvider.class;
  }

  /**
   * The delegating factory builds content assist contexts from the parser bound in
   * bindIContentAssistParser.
   */
  public Class<? extends ContentAssistContext.Factory> bindContentAssistContext$Factory() {
    return DelegatingContentAssistContextFactory.class;
  }

  public Class<? extends IContentAssistParser> bindIContentAssistParser() {
    return DFLParser.class;
  }

  /**
   * The content-assist lexer class is bound to a LexerProvider, so every injection of that class
   * goes through LexerProvider rather than Guice's own constructor injection.
   */
  public void configureContentAssistLexerProvider(final Binder binder) {
    binder
        .<org.mule.tooling.dfl.ide.contentassist.antlr.lexer.InternalDFLLexer> bind(
            org.mule.tooling.dfl.ide.contentassist.antlr.lexer.InternalDFLLexer.class)
        .toProvider(
            LexerProvider
                .<org.mule.tooling.dfl.ide.contentassist.antlr.lexer.InternalDFLLexer> create(
                    org.mule.tooling.dfl.ide.contentassist.antlr.lexer.InternalDFLLexer.class));
  }

  /**
   * Binds the generic content-assist Lexer key, under the CONTENT_ASSIST name, to the same
   * ide-package lexer that configureContentAssistLexerProvider supplies.
   */
  public void configureContentAssistLexer(final Binder binder) {
    binder
        .bind(org.eclipse.xtext.ide.editor.contentassist.antlr.internal.Lexer.class)
        .annotatedWith(
            Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.CONTENT_ASSIST"))
        .to(org.mule.tooling.dfl.ide.contentassist.antlr.lexer.InternalDFLLexer.class);
  }

  /**
   * Template configuration and the language registry below come from the shared code-templates
   * activator, so every Xtext language in the workbench uses the same instances.
   */
  public Provider<? extends TemplatesLanguageConfiguration> provideTemplatesLanguageConfiguration() {
    return AccessibleCodetemplatesActivator.getTemplatesLanguageConfigurationProvider();
  }

  public Provider<? extends LanguageRegistry> provideLanguageRegistry() {
    return AccessibleCodetemplatesActivator.getLanguageRegistry();
  }

  /**
   * Eager singleton: the registrar is created once, when the injector is built, not on first
   * lookup.
   */
  @SingletonBinding(eager = true)
  public Class<? extends LanguageRegistrar> bindLanguageRegistrar() {
    return LanguageRegistrar.class;
  }

  public Class<? extends XtextTemplatePreferencePage> bindXtextTemplatePreferencePage() {
    return AdvancedTemplatesPreferencePage.class;
  }

  /**
   * This parser, together with the context factory bound next, handles content assist for partial
   * edits, such as template bodies, and not only whole DFL documents.
   */
  public Class<? extends IPartialEditingContentAssistParser> bindIPartialEditingContentAssistParser() {
    return PartialDFLContentAssistParser.class;
  }

  public Class<? extends IPartialEditingContentAssistContextFactory> bindIPartialEditingContentAssistContextFactory() {
    return PartialEditingContentAssistContextFactory.class;
  }

  public Class<? extends IViewerCreator> bindIViewerCreator() {
    return DefaultViewerCreator.class;
  }

  /**
   * Supplies the title string that DefaultViewerCreator injects by this name for the compare
   * viewer.
   */
  public void configureCompareViewerTitle(final Binder binder) {
    binder
        .bind(String.class)
        .annotatedWith(
            Names.named("org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE"))
        .toInstance("DFL Compare");
  }
}
