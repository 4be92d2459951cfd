package org.sonar.objectscript.api;

/** How a statement leaves its code block. */
public enum ExitType {
}
