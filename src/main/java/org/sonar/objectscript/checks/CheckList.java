/*
 * Lists the check classes and builds one instance of each by reflection, in list order, passing
 * the configuration to the checks that take it.
 */
package org.sonar.objectscript.checks;

import com.sonar.sslr.api.Grammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sonar.api.config.Configuration;
import org.sonar.objectscript.checks.crossfile.DitMetricCheck;
import org.sonar.objectscript.checks.crossfile.Lcom4MetricCheck;
import org.sonar.objectscript.checks.crossfile.WitMetricCheck;
import org.sonar.squidbridge.SquidAstVisitor;

public final class CheckList {

  private CheckList() {
  }

  public static List<Class<?>> getChecks() {
    return List.of(ClassNotFoundCheck.class, MethodNotFoundCheck.class, PropertyNotFoundCheck.class,
      MethodIncompatibleTypeCheck.class, UnusedVariablesCheck.class, DitMetricCheck.class,
      WitMetricCheck.class, Lcom4MetricCheck.class);
  }

  /** New instances of the checks; a constructor taking a Configuration gets config. */
  @SuppressWarnings("unchecked")
  public static List<SquidAstVisitor<Grammar>> createChecks(Configuration config) {
    List<SquidAstVisitor<Grammar>> checks = new ArrayList<>();
    for (Class<?> type : getChecks()) {
      try {
        // A class with any public one-argument constructor is built with the Configuration one; if
        // that one-argument constructor takes another type, getConstructor throws and the whole
        // build fails.
        Object check = Arrays.stream(type.getConstructors()).anyMatch(c -> c.getParameterCount() == 1)
          ? type.getConstructor(Configuration.class).newInstance(config) : type.getConstructor().newInstance();
        checks.add((SquidAstVisitor<Grammar>) check);
      } catch (ReflectiveOperationException e) {
        // Any reflective failure, such as a missing no-argument constructor, stops the build with
        // this unchecked exception.
        throw new IllegalStateException(e);
      }
    }
    return checks;
  }
}
