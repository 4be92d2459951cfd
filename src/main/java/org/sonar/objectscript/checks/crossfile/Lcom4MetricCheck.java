/*
 * Logs a file-level message when the LCOM4 value stored on the `SourceFile` shows that the class's
 * methods split into more than one unconnected group.
 */
package org.sonar.objectscript.checks.crossfile;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.ParametersAreNonnullByDefault;

import org.sonar.check.Rule;
import org.sonar.plugins.objectscript.squid.modules.codemetrics.CodeMetricDefs;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceFile;

@Rule(key = Lcom4MetricCheck.KEY, name = Lcom4MetricCheck.NAME,
    description = "The class's methods form groups that share no calls nor properties.")
@SqaleConstantRemediation("16h")
@ParametersAreNonnullByDefault
public final class Lcom4MetricCheck extends FileMetricCheck {

  static final String NAME = "LCOM4 too high for class";
  @VisibleForTesting static final String KEY = "OS0015";

  @SuppressWarnings("ConstantName")
  @VisibleForTesting
  public static final String MSG_TEMPLATE = "LCOM4 too high for class: is %d, should be 1";

  @Override
  protected void checkFile(final SourceFile sourceFile) {
    final int lcom4 = sourceFile.getInt(CodeMetricDefs.LCOM4);
    // The limit of 1 is fixed rather than a rule property. Values 0 and 1 pass, and a value of 3
    // logs "is 3, should be 1".
    if (lcom4 > 1) {
      sourceFile.log(new CheckMessage(this, String.format(MSG_TEMPLATE, lcom4)));
    }
  }
}
