package org.sonar.plugins.objectscript.api.ast;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Token;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;

public final class AstUtil {
  private static final Pattern HOST_VAR = Pattern.compile(":\\s*(%?[A-Za-z][A-Za-z0-9]*)");

  private AstUtil() {
  }

  /** The full name of a class reference, resolved in the package of the enclosing class. */
  public static String getFullClassName(AstNode classRef) {
    AstNode cls = classRef.getFirstAncestor(ClassGrammar.CLASS);
    AstNode own = cls == null ? null : cls.getFirstDescendant(ClassElements.CLASS);
    return getFullClassName(classRef.getTokenValue(), own == null ? "" : own.getTokenValue());
  }

  /** %Name is %Library.Name, a name without a dot is in the package of ownClass. */
  public static String getFullClassName(String name, String ownClass) {
    if (name.indexOf('.') >= 0) {
      return name;
    }
    if (name.startsWith("%")) {
      return "%Library." + name.substring(1);
    }
    int dot = ownClass.lastIndexOf('.');
    return dot < 0 ? name : ownClass.substring(0, dot + 1) + name;
  }

  /** The names used as host variables (:name) in the embedded SQL of the node. */
  public static Set<String> getStaticVarUsages(AstNode node) {
    Set<String> names = new HashSet<>();
    for (Token token : node.getTokens()) {
      if (token.getType() == Literals.SQL) {
        Matcher m = HOST_VAR.matcher(token.getValue());
        while (m.find()) {
          names.add(m.group(1));
        }
      }
    }
    return names;
  }
}
