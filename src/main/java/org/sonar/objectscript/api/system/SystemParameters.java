package org.sonar.objectscript.api.system;

import java.util.List;
import java.util.Map;

/** The parameters of the platform datatype classes, with their defaults. */
public final class SystemParameters {

    private static final Map<String, List<PairProperty<String, String>>> PARAMETERS = Map.of(
        "%Library.String", List.of(p("MAXLEN", "50"), p("MINLEN", ""), p("PATTERN", ""), p("TRUNCATE", "0"),
            p("VALUELIST", ""), p("DISPLAYLIST", "")),
        "%Library.Integer", List.of(p("MAXVAL", ""), p("MINVAL", ""), p("FORMAT", "")),
        "%Library.Numeric", List.of(p("MAXVAL", ""), p("MINVAL", ""), p("SCALE", "")),
        "%Library.Date", List.of(p("FORMAT", ""), p("MAXVAL", ""), p("MINVAL", "")),
        "%Library.Boolean", List.of());

    private SystemParameters() {
    }

    public static Map<String, List<PairProperty<String, String>>> getParametersPerClass() {
        return PARAMETERS;
    }

    private static PairProperty<String, String> p(final String name, final String value) {
        return new PairProperty<>(name, value);
    }
}
