/*
 * Logs a file-level message when the class's depth-of-inheritance-tree metric, read from the
 * `SourceFile`'s stored DIT measure, exceeds a configurable maximum.
 */
package org.sonar.objectscript.checks.crossfile;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.ParametersAreNonnullByDefault;

import org.sonar.check.Rule;
import org.sonar.check.RuleProperty;
import org.sonar.plugins.objectscript.squid.modules.codemetrics.CodeMetricDefs;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceFile;

@Rule(key = DitMetricCheck.KEY, name = DitMetricCheck.NAME,
    description = "The depth of the class's inheritance tree is above the threshold.")
@SqaleConstantRemediation("2d")
@ParametersAreNonnullByDefault
public final class DitMetricCheck extends FileMetricCheck {

  private static final int DIT_THRESHOLD_DEFAULT = 5;

  static final String NAME = "Depth of Inheritance Tree too large for class";
  @VisibleForTesting static final String KEY = "M0002";
  @VisibleForTesting static final String MESSAGE = "Class's depth of inheritance tree is too large (%d > %d)";

  /**
   * This is an INTEGER rule parameter defaulting to 5, and it can be overridden per quality
   * profile.
   */
  @RuleProperty(
    description = "Maximum allowed depth of inheritance tree",
    defaultValue = "" + DIT_THRESHOLD_DEFAULT,
    type="INTEGER"
  )
  @VisibleForTesting int ditThreshold = DIT_THRESHOLD_DEFAULT;
  
  @Override
  protected void checkFile(final SourceFile sourceFile) {
    final int dit = sourceFile.getInt(CodeMetricDefs.DIT);
    // The comparison is strict: with the default of 5, a depth of 5 passes and a depth of 6 logs
    // "(6 > 5)".
    if (dit > ditThreshold) {
      sourceFile.log(new CheckMessage(this, String.format(MESSAGE, dit, ditThreshold)));
    }
  }
}
