package org.sonar.plugins.objectscript.api.ast;

import com.sonar.sslr.api.Grammar;
import com.sonar.sslr.impl.Parser;

import org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar;
import org.sonar.plugins.objectscript.api.ast.lexer.ObjectScriptLexer;

public final class ObjectScriptParser {

  private ObjectScriptParser() {
  }

  /**
   * A new parser (class file or routine) over a new lexer; parsers are not thread-safe.
   */
  public static Parser<Grammar> create() {
    return Parser.builder(ObjectScriptGrammar.create()).withLexer(ObjectScriptLexer.create()).build();
  }
}
