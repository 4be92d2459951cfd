package org.sonar.objectscript.api;

/** A block of statements: a method body or the body of a block command. */
public interface CodeBlock {
}
