package org.sonar.plugins.objectscript.api.check;

import com.sonar.sslr.api.Grammar;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.squidbridge.checks.SquidCheck;

/** A check visiting each METHOD and CLASSMETHOD node. */
public abstract class ObjectScriptMethodCheck extends SquidCheck<Grammar> {

  @Override
  public void init() {
    subscribeTo(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
  }

  /** The method being visited, as the scanner's source code builder made it. */
  protected final ObjectScriptMethod getMethod() {
    return (ObjectScriptMethod) getContext().peekSourceCode();
  }
}
