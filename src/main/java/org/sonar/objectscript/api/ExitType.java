package org.sonar.objectscript.api;

/** How a statement can leave the code block it is in. */
public enum ExitType {
    QUIT, RETURN, THROW, GOTO, HALT,
}
