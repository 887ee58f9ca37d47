package de.itemis.xtext.antlr.toolrunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.Tool;
import org.antlr.tool.ANTLRErrorListener;
import org.antlr.tool.ErrorManager;
import org.antlr.tool.Message;
import org.antlr.tool.ToolMessage;

/**
 * Build-time only: the tool runner that Xtext's ANTLR fragment loads by this name from the generator's class
 * path before it would download one. It runs the plain ANTLR 3.2 tool (org.antlr:antlr:3.2) on a grammar that
 * the fragment wrote, with the fragment's parameters (-fo, -lib, -Xconversiontimeout ...).
 *
 * On Java 8 and newer, ANTLR 3.2's code template reads Grammar.indirectDelegates, which throws for a grammar
 * without delegate grammars (ArrayList.removeAll(null)); the template takes that property as empty and the code
 * is complete, so that one report is not counted as an error.
 *
 * A lexer grammar gets the set of its keywords as the lexer's static KEYWORDS (DFLModelHelper quotes a name
 * that is one of them).
 */
public class AntlrToolRunner {

	private static final Pattern KEYWORD_RULE = Pattern.compile("^\\w+ : '([^'\\\\]+)';$", Pattern.MULTILINE);

	public static void runWithEncodingAndParams(String grammarFullPath, String explicitEncoding, String... params) {
		try {
			addKeywords(Paths.get(grammarFullPath));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String[] args = new String[params.length + 1];
		System.arraycopy(params, 0, args, 0, params.length);
		args[params.length] = grammarFullPath;
		int[] errors = new int[1];
		ErrorManager.setErrorListener(new ANTLRErrorListener() {
			public void info(String msg) {
				System.out.println(msg);
			}

			public void error(Message msg) {
				report(msg.toString());
			}

			public void warning(Message msg) {
				System.err.println(msg);
			}

			public void error(ToolMessage msg) {
				report(msg.toString());
			}

			private void report(String text) {
				System.err.println(text);
				if (!text.contains("indirectDelegates")) {
					errors[0]++;
				}
			}
		});
		try {
			new Tool(args).process();
		} finally {
			ErrorManager.removeErrorListener();
		}
		if (errors[0] > 0) {
			throw new IllegalStateException("ANTLR reported " + errors[0] + " error(s) in " + grammarFullPath);
		}
	}

	private static void addKeywords(Path grammar) throws IOException {
		String text = new String(Files.readAllBytes(grammar), StandardCharsets.UTF_8);
		int header = text.indexOf("@header {");
		if (!text.contains("lexer grammar ") || header < 0 || text.contains("KEYWORDS")) {
			return;
		}
		StringBuilder keywords = new StringBuilder();
		Matcher rule = KEYWORD_RULE.matcher(text);
		while (rule.find()) {
			keywords.append(keywords.length() == 0 ? "\"" : ", \"").append(rule.group(1).replace("%", "\\%")).append('"');
		}
		int end = text.indexOf("\n}", header) + 2;
		String members = "\n\n@members {\n\tpublic static final java.util.Set<String> KEYWORDS = java.util.Collections.unmodifiableSet("
				+ "new java.util.HashSet<String>(java.util.Arrays.asList(" + keywords + ")));\n}";
		Files.write(grammar, (text.substring(0, end) + members + text.substring(end)).getBytes(StandardCharsets.UTF_8));
	}
}
