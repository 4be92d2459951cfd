package org.sonar.plugins.objectscript.api.check;

import com.sonar.sslr.api.Grammar;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.squidbridge.api.SourceCode;
import org.sonar.squidbridge.api.SourceFile;
import org.sonar.squidbridge.checks.SquidCheck;

/** A check visiting each class (ClassGrammar.CLASS node) of the analysed files. */
public abstract class ObjectScriptClassCheck extends SquidCheck<Grammar> {

  @Override
  public void init() {
    subscribeTo(ClassGrammar.CLASS);
  }

  /** The file being visited. */
  protected final SourceFile getEnclosingFile() {
    final SourceCode code = getContext().peekSourceCode();
    return code instanceof SourceFile ? (SourceFile) code : code.getParent(SourceFile.class);
  }
}
