/*
 * Gathers the source file of each visited file, and from destroy runs checkFile on each one in the
 * order they were visited.
 */
package org.sonar.objectscript.checks.crossfile;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Grammar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.sonar.squidbridge.api.SourceCode;
import org.sonar.squidbridge.api.SourceFile;
import org.sonar.squidbridge.checks.SquidCheck;

/** A check of file metrics: checkFile runs for every file once all metrics are set. */
public abstract class FileMetricCheck extends SquidCheck<Grammar> {
  private final List<SourceFile> files = new ArrayList<>();

  @Override
  public void init() {
    // Cleared so that an instance used for another scan starts with no files.
    files.clear();
  }

  @Override
  public void visitFile(@Nullable AstNode astNode) {
    SourceCode code = getContext().peekSourceCode();
    // Other kinds of source code on top of the stack are skipped.
    if (code instanceof SourceFile) {
      files.add((SourceFile) code);
    }
  }

  @Override
  public void destroy() {
    files.forEach(this::checkFile);
  }

  protected abstract void checkFile(SourceFile sourceFile);
}
