/*
 * Hands Xtext the token definitions of the generated DFL parser, read from a classpath resource.
 */
package org.mule.tooling.dfl.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class DFLAntlrTokenFileProvider implements IAntlrTokenFileProvider {
  
  public InputStream getAntlrTokenFile() {
    ClassLoader classLoader = getClass().getClassLoader();
    // The ClassLoader resolves this path from the classpath root and returns null if the file is
    // absent.
    return classLoader.getResourceAsStream("org/mule/tooling/dfl/parser/antlr/internal/InternalDFLParser.tokens");
  }
}
