package org.sonar.objectscript.api;

import java.util.List;

import org.sonar.objectscript.api.statement.AbstractStatement;

/** A sequence of statements, such as a method body or the body of a block command. */
public interface CodeBlock {
    List<AbstractStatement> getStatements();
}
