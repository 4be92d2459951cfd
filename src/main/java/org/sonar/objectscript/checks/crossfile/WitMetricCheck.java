/*
 * Logs a file-level message when the class's width-of-inheritance-tree metric, read from the
 * `SourceFile`'s stored WIT measure, exceeds a configurable maximum.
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

@Rule(key = WitMetricCheck.KEY, name = WitMetricCheck.NAME,
    description = "The class extends more classes than the threshold allows.")
@SqaleConstantRemediation("2d")
@ParametersAreNonnullByDefault
public final class WitMetricCheck extends FileMetricCheck {

  private static final int WIT_THRESHOLD_DEFAULT = 3;

  static final String NAME = "Width of Inheritance Tree too large for class";
  @VisibleForTesting static final String KEY = "M0003";
  @VisibleForTesting static final String WIT_VIOLATION_FMT
          = "Class's width of inheritance tree is too large (%d > %d)";

  /**
   * This is an INTEGER rule parameter defaulting to 3, and it can be overridden per quality
   * profile.
   */
  @RuleProperty(
    description = "Maximum allowed width of inheritance tree",
    defaultValue = "" + WIT_THRESHOLD_DEFAULT,
    type="INTEGER"
  )
  @VisibleForTesting int witThreshold = WIT_THRESHOLD_DEFAULT;

  @Override
  protected void checkFile(final SourceFile sourceFile) {
    final int wit = sourceFile.getInt(CodeMetricDefs.WIT);
    // The comparison is strict: with the default of 3, a width of 3 passes and a width of 4 logs
    // "(4 > 3)".
    if (wit > witThreshold) {
      sourceFile.log(new CheckMessage(this, String.format(WIT_VIOLATION_FMT, wit,
              witThreshold)));
    }
  }
}
