package org.pelranix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.CheckForNull;

/**
 * The platform class library, read from the resource classes.txt. Version "" means the latest;
 * a class exists for a version when it first appeared at or before it.
 */
public final class InterSystemsMetadata {

    private static final InterSystemsMetadata INSTANCE = new InterSystemsMetadata();

    private final Map<String, ClassInfo> classes = new HashMap<>();

    private InterSystemsMetadata() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                InterSystemsMetadata.class.getResourceAsStream("classes.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    final String[] f = Arrays.copyOf(line.split("\\|", -1), 5);
                    classes.put(key(f[0]), new ClassInfo(f[0], f[1], words(f[2]), words(f[3]), words(f[4])));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static InterSystemsMetadata getInstance() {
        return INSTANCE;
    }

    public boolean classExists(final String version, final String className) {
        return classOpen(version, className) != null;
    }

    /** The class as the given version knows it, or null. */
    @CheckForNull
    public ClassInfo classOpen(final String version, final String className) {
        final ClassInfo info = className == null ? null : classes.get(key(className));
        return info != null && compare(info.since, version) <= 0 ? info : null;
    }

    public boolean methodExists(final String version, final String className, final String method) {
        return find(version, className, c -> c.methods.contains(method), 0);
    }

    public boolean propertyExists(final String version, final String className, final String property) {
        return find(version, className, c -> c.properties.contains(property), 0);
    }

    private boolean find(final String version, final String className, final Predicate<ClassInfo> test,
            final int depth) {
        final ClassInfo info = classOpen(version, className);
        if (info == null || depth > 20) {
            return false;
        }
        if (test.test(info)) {
            return true;
        }
        return info.parents.stream().anyMatch(p -> find(version, p, test, depth + 1));
    }

    /** %Name stands for %Library.Name; names compare without regard to case. */
    private static String key(final String name) {
        final String full = name.startsWith("%") && name.indexOf('.') < 0 ? "%Library." + name.substring(1) : name;
        return full.toLowerCase(Locale.ROOT);
    }

    private static List<String> words(final String s) {
        return s == null || s.isBlank() ? Collections.emptyList() : Arrays.asList(s.trim().split(" +"));
    }

    /** Compares versions part by part as numbers; "" (latest) is after every version. */
    static int compare(final String since, final String version) {
        if (since.isEmpty() || version == null || version.isEmpty()) {
            return -1;
        }
        final String[] a = since.split("\\.");
        final String[] b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            final int d = Integer.compare(part(a, i), part(b, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(final String[] parts, final int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static final class ClassInfo {
        private final String name;
        private final String since;
        private final List<String> parents;
        private final Set<String> methods;
        private final Set<String> properties;

        ClassInfo(String name, String since, List<String> parents, List<String> methods, List<String> properties) {
            this.name = name;
            this.since = since == null ? "" : since;
            this.parents = parents;
            this.methods = new HashSet<>(methods);
            this.properties = new HashSet<>(properties);
        }

        public String getName() {
            return name;
        }

        /** The direct parents, full names. */
        public List<String> getParent() {
            return parents;
        }
    }
}
