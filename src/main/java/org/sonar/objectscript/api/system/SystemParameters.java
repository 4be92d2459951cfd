/*
 * A fixed table of a few datatype classes' parameters with their defaults; Map.of and List.of make
 * it unmodifiable.
 */
package org.sonar.objectscript.api.system;

import java.util.List;
import java.util.Map;

/** The parameters of platform datatype classes, with their defaults. */
public final class SystemParameters {
  /**
   * Keys use the %Library. form, so a lookup by a short name such as %String finds nothing.
   */
  private static final Map<String, List<PairProperty<String, String>>> PARAMETERS = Map.of(
    "%Library.String", List.of(new PairProperty<>("MAXLEN", "50"), new PairProperty<>("TRUNCATE", "0")),
    "%Library.Integer", List.of(new PairProperty<>("MAXVAL", ""), new PairProperty<>("MINVAL", "")),
    "%Library.Numeric", List.of(new PairProperty<>("SCALE", ""), new PairProperty<>("MAXVAL", "")));

  private SystemParameters() {
  }

  public static Map<String, List<PairProperty<String, String>>> getParametersPerClass() {
    return PARAMETERS;
  }
}
