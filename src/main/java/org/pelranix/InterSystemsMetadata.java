package org.pelranix;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The platform class library, from the resource classes.txt. Version "" is the latest; a class
 * exists in the versions from the one it first appears in.
 */
public final class InterSystemsMetadata {
  private static final InterSystemsMetadata INSTANCE = new InterSystemsMetadata();

  private final Map<String, ClassInfo> classes = new HashMap<>();

  private InterSystemsMetadata() {
    try (InputStream in = getClass().getResourceAsStream("classes.txt")) {
      new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.startsWith("#")).forEach(l -> {
        String[] f = Arrays.copyOf(l.split("\\|", -1), 5);
        classes.put(key(f[0]), new ClassInfo(f[1], words(f[2]), words(f[3]), words(f[4])));
      });
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static InterSystemsMetadata getInstance() {
    return INSTANCE;
  }

  public boolean classExists(String version, String className) {
    return classOpen(version, className) != null;
  }

  /** The class as the version knows it, or null. */
  public ClassInfo classOpen(String version, String className) {
    ClassInfo info = className == null ? null : classes.get(key(className));
    return info != null && existsIn(info.since, version) ? info : null;
  }

  public boolean methodExists(String version, String className, String method) {
    return find(version, className, c -> c.methods.contains(method));
  }

  public boolean propertyExists(String version, String className, String property) {
    return find(version, className, c -> c.properties.contains(property));
  }

  private boolean find(String version, String className, Predicate<ClassInfo> test) {
    ClassInfo info = classOpen(version, className);
    return info != null && (test.test(info) || info.parents.stream().anyMatch(p -> find(version, p, test)));
  }

  /** %Name is %Library.Name; names compare without regard to case. */
  private static String key(String name) {
    return (name.startsWith("%") && name.indexOf('.') < 0 ? "%Library." + name.substring(1) : name).toUpperCase();
  }

  private static List<String> words(String s) {
    return s == null || s.isEmpty() ? List.of() : List.of(s.split(" "));
  }

  /** Versions compare part by part as numbers. */
  static boolean existsIn(String since, String version) {
    if (since == null || since.isEmpty() || version == null || version.isEmpty()) {
      return true;
    }
    String[] a = since.split("\\."), b = version.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int d = Integer.compare(part(a, i), part(b, i));
      if (d != 0) {
        return d < 0;
      }
    }
    return true;
  }

  private static int part(String[] parts, int i) {
    return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
  }

  /** A platform class: the version it first appears in, parents, methods and properties. */
  public record ClassInfo(String since, List<String> parents, List<String> methods, List<String> properties) {
    /** The direct parents, full names. */
    public List<String> getParent() {
      return parents;
    }
  }
}
