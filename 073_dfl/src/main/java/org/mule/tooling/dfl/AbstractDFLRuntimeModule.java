/*
 * Wires the DFL language's grammar access, parser, lexers, serializer, validator and naming into a
 * Guice injector. DefaultRuntimeModule's configure scans this class for methods named bind...,
 * provide... and configure.... Each Class returned by a bind method becomes a binding keyed by its
 * generic bound, each provider becomes a provider binding, and each configure method is called
 * with the binder. Subclasses change one part of the setup by overriding one method, as
 * DFLRuntimeModule does for the lexer.
 */
package org.mule.tooling.dfl;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import java.util.Properties;

import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.parser.ITokenToStringConverter;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.AntlrTokenToStringConverter;
import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.serializer.impl.Serializer;
import org.eclipse.xtext.serializer.sequencer.ISemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ISyntacticSequencer;
import org.eclipse.xtext.service.DefaultRuntimeModule;
import org.eclipse.xtext.service.SingletonBinding;
import org.mule.tooling.dfl.parser.antlr.DFLAntlrTokenFileProvider;
import org.mule.tooling.dfl.parser.antlr.DFLParser;
import org.mule.tooling.dfl.parser.antlr.lexer.InternalDFLLexer;
import org.mule.tooling.dfl.serializer.DFLSemanticSequencer;
import org.mule.tooling.dfl.serializer.DFLSyntacticSequencer;
import org.mule.tooling.dfl.services.DFLGrammarAccess;
import org.mule.tooling.dfl.validation.DFLValidator;

public abstract class AbstractDFLRuntimeModule extends DefaultRuntimeModule {
	
	/**
	 * Holds the properties loaded from DFL.properties during configure, or null when none were
	 * loaded; configureFileExtensions reads it later.
	 */
	protected Properties properties = null;
	
	public void configure(Binder binder) {
		// This must run before super.configure, because the superclass calls
		// configureFileExtensions from there and that method reads this field.
		properties = tryBindProperties(binder, "org/mule/tooling/dfl/DFL.properties");
		super.configure(binder);
	}
	
	public void configureLanguageName(Binder binder) {
		binder.bind(String.class)
			.annotatedWith(Names.named("languageName"))
			.toInstance("org.mule.tooling.dfl.DFL");
	}
	
	/**
	 * tryBindProperties binds each loaded key as a named String, and Guice rejects a second
	 * binding of the same key, so the default is bound only when the properties lack one. Example:
	 * with no file.extensions entry, "dwl" is bound; with one, the loaded value stays.
	 */
	public void configureFileExtensions(Binder binder) {
		if (properties==null || properties.getProperty("file.extensions")==null)
			binder.bind(String.class)
				.annotatedWith(Names.named("file.extensions"))
				.toInstance("dwl");
	}
	
	/**
	 * The ToInstance suffix makes the returned object itself the bound ClassLoader, here the
	 * loader of the concrete module class.
	 */
	public ClassLoader bindClassLoaderToInstance() {
		return getClass().getClassLoader();
	}
	
	public Class<? extends IGrammarAccess> bindIGrammarAccess() {
		return DFLGrammarAccess.class;
	}
	
	public Class<? extends ISemanticSequencer> bindISemanticSequencer() {
		return DFLSemanticSequencer.class;
	}
	
	public Class<? extends ISyntacticSequencer> bindISyntacticSequencer() {
		return DFLSyntacticSequencer.class;
	}
	
	public Class<? extends ISerializer> bindISerializer() {
		return Serializer.class;
	}
	
	public Class<? extends IParser> bindIParser() {
		return DFLParser.class;
	}
	
	public Class<? extends ITokenToStringConverter> bindITokenToStringConverter() {
		return AntlrTokenToStringConverter.class;
	}
	
	public Class<? extends IAntlrTokenFileProvider> bindIAntlrTokenFileProvider() {
		return DFLAntlrTokenFileProvider.class;
	}
	
	public Class<? extends Lexer> bindLexer() {
		return InternalDFLLexer.class;
	}
	
	/**
	 * LexerProvider hands out a new InternalDFLLexer each time this type is injected.
	 */
	public Provider<? extends InternalDFLLexer> provideInternalDFLLexer() {
		return LexerProvider.create(InternalDFLLexer.class);
	}
	
	public Class<? extends ITokenDefProvider> bindITokenDefProvider() {
		return AntlrTokenDefProvider.class;
	}
	
	/**
	 * The runtime-named Lexer stays on InternalDFLLexer even when a subclass overrides bindLexer,
	 * as DFLRuntimeModule does with DFLOverridingLexer.
	 */
	public void configureRuntimeLexer(Binder binder) {
		binder.bind(Lexer.class)
			.annotatedWith(Names.named("org.eclipse.xtext.parser.antlr.Lexer.RUNTIME"))
			.to(InternalDFLLexer.class);
	}
	
	/**
	 * Eager singleton: the validator is created once, as soon as the injector is built, not on
	 * first use.
	 */
	@SingletonBinding(eager=true)
	public Class<? extends DFLValidator> bindDFLValidator() {
		return DFLValidator.class;
	}
	
	public Class<? extends IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return DefaultDeclarativeQualifiedNameProvider.class;
	}
	
}
