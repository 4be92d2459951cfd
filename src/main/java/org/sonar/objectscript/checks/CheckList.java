package org.sonar.objectscript.checks;

import com.sonar.sslr.api.Grammar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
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

    /** New instances of every check; constructors taking a Configuration get config. */
    @SuppressWarnings("unchecked")
    public static List<SquidAstVisitor<Grammar>> createChecks(final Configuration config) {
        final List<SquidAstVisitor<Grammar>> checks = new ArrayList<>();
        for (final Class<?> type : getChecks()) {
            try {
                Object check;
                try {
                    final Constructor<?> withConfig = type.getConstructor(Configuration.class);
                    check = withConfig.newInstance(config);
                } catch (NoSuchMethodException e) {
                    check = type.getConstructor().newInstance();
                }
                checks.add((SquidAstVisitor<Grammar>) check);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create check " + type.getName(), e);
            }
        }
        return checks;
    }
}
