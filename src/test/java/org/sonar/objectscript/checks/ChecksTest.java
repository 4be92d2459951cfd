package org.sonar.objectscript.checks;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonar.api.config.Configuration;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.plugins.objectscript.api.ObjectScriptQualityProperties;
import org.sonar.plugins.objectscript.squid.ObjectScriptAstScanner;
import org.sonar.squidbridge.AstScanner;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;
import org.sonar.squidbridge.api.SourceFile;
import org.sonar.squidbridge.indexer.QueryByType;

public class ChecksTest {
  /**
   * Only the first "Class " followed by a name is used, so an Import line before it does not
   * matter: "Class A.C" gives A.C.cls.
   */
  private static final Pattern CLASS_NAME = Pattern.compile("Class (\\S+)");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The defaults of the plugin's settings, overridden by key=value pairs. */
  private static Configuration config(final String... overrides) {
    final Map<String, String> map = new HashMap<>();
    for (final PropertyDefinition d : List.of(ObjectScriptQualityProperties.CODE_VERSION_PROPERTY,
        ObjectScriptQualityProperties.IGNORE_UNDETERMINED, ObjectScriptQualityProperties.IGNORE_MACROS)) {
      map.put(d.key(), d.defaultValue());
    }
    for (final String o : overrides) {
      // The split is at the first '=', so the value keeps all later text, spaces included.
      map.put(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
    }
    return new Configuration() {
      // A key without a value gives an empty Optional, and getStringArray gives at most one
      // element, never split at commas.
      @Override public Optional<String> get(final String key) { return Optional.ofNullable(map.get(key)); }
      @Override public boolean hasKey(final String key) { return map.containsKey(key); }
      @Override public String[] getStringArray(final String key) { return get(key).stream().toArray(String[]::new); }
    };
  }

  /** Scans the files with all eight checks: "File.cls:line Check message", sorted. */
  private static List<String> scan(final Configuration config, final List<File> files, final String check) {
    final AstScanner<?> scanner = ObjectScriptAstScanner.create(config, CheckList.createChecks(config));
    scanner.scanFiles(files);
    final List<String> issues = new ArrayList<>();
    // Messages sit on SourceFile entries; class-level metric messages have no line and print
    // without ":line".
    for (final SourceCode file : scanner.getIndex().search(new QueryByType(SourceFile.class))) {
      for (final CheckMessage m : file.getCheckMessages()) {
        final String name = m.getCheck().getClass().getSimpleName();
        if (check == null || check.equals(name)) {
          issues.add(file.getName() + (m.getLine() == null ? "" : ":" + m.getLine()) + " " + name + " "
            + m.formatDefaultMessage());
        }
      }
    }
    return issues.stream().sorted().collect(Collectors.toList());
  }

  /** Writes each class source to ClassName.cls and scans them. */
  private List<String> scan(final String check, final Configuration config, final String... sources)
      throws IOException {
    final List<File> files = new ArrayList<>();
    for (final String source : sources) {
      final Matcher m = CLASS_NAME.matcher(source);
      // Every source must contain "Class <name>", or group throws IllegalStateException.
      m.find();
      // The file name comes from the class name, so two sources of the same class would write to
      // the same file.
      files.add(Files.writeString(tmp.getRoot().toPath().resolve(m.group(1) + ".cls"), source).toFile());
    }
    return scan(config, files, check);
  }

  @Test
  public void classNotFound() throws IOException {
    final String[] sources = {"""
      Import P.Q
      Class A.C
      {
      ClassMethod M()
      {
        do ##class(T).Go()
        do ##class(D).Go()
        do ##class(%DynamicArray).%New()
        do ##class(Missing).Go()
      }
      }
      """, "Class P.Q.T\n{\nClassMethod Go()\n{\n    quit\n}\n}\n", "Class A.D\n{\n}\n"};
    // T resolves through Import P.Q, and D resolves to A.D in the class's own package; an unknown
    // short name is reported with that package prefixed. %DynamicArray passes with the default
    // code version but is reported under its %Library name with the named one.
    assertEquals(List.of("A.C.cls:9 ClassNotFoundCheck Class A.Missing not found "),
      scan("ClassNotFoundCheck", config(), sources));
    assertEquals(List.of("A.C.cls:8 ClassNotFoundCheck Class %Library.DynamicArray not found ",
      "A.C.cls:9 ClassNotFoundCheck Class A.Missing not found "),
      scan("ClassNotFoundCheck", config("sonar.objectscript.codeVersion=Ensemble 2015.1"), sources));
  }

  @Test
  public void methodNotFound() throws IOException {
    assertEquals(List.of("A.P.cls:10 MethodNotFoundCheck Method Gone is not defined ",
      "A.P.cls:8 MethodNotFoundCheck Method Nope is not defined "),
      scan("MethodNotFoundCheck", config(), """
        Class A.P Extends (%Persistent, %Populate)
        {
        Property Name As %String;
        Method Run()
        {
          do ..Go()
          do ..%Save()
          do ..Nope()
          do ##class(A.P).Go()
          do ##class(A.P).Gone()
          do ..NameIsValid(1)
          do ##class(A.Q).Go()
          do ..Populate(5)
        }
        ClassMethod Go()
        {
          quit
        }
        }
        """, "Class A.Q Extends A.P\n{\n}\n"));
  }

  @Test
  public void propertyNotFound() throws IOException {
    assertEquals(List.of("A.R.cls:8 PropertyNotFoundCheck Property Nome is not defined "),
      scan("PropertyNotFoundCheck", config(), """
        Class A.R Extends %RegisteredObject
        {
        Property Name As %String;
        ClassMethod Make()
        {
          set r = ##class(A.R).%New()
          set r.Name = "x"
          set r.Nome = "y"
          set o = ##class(A.S).%New()
          set o.Name = 1
          set h = ##class(%Net.HttpRequest).%New()
          set h.Nothing = 1
          set r = ##class(A.R).%New(), v = ##class(A.V).%New()
          set v.Size = 1
        }
        }
        """, "Class A.S Extends A.R\n{\n}\n", "Class A.V\n{\nProperty Size;\n}\n"));
  }

  @Test
  public void methodIncompatibleType() throws IOException {
    final String source = """
      Class A.T
      {
      ClassMethod Take(n As %Integer, s As %String)
      {
        quit
      }
      ClassMethod Call(x)
      {
        do ..Take(1, "a")
        do ..Take("a", "b")
        do ..Take(x, "c")
        do ..Take($$$Num, "d")
        set t = "e", a(1) = "f"
        do ..Take(t, a(1))
      }
      }
      """;
    // %% keeps a literal % through String.format, so each message names '%Integer' for the first
    // argument.
    final String expects = "A.T.cls:%d MethodIncompatibleTypeCheck Method Take (from class A.T) expects "
      + "'%%Integer' type argument in position 1, but is called with '%s'";
    assertEquals(List.of(String.format(expects, 10, "%String"), String.format(expects, 12, "MACRO_REF"),
      String.format(expects, 14, "%String")),
      scan("MethodIncompatibleTypeCheck", config(), source));
    assertEquals(List.of(String.format(expects, 10, "%String"),
      String.format(expects, 11, "Unable to determine type"), String.format(expects, 14, "%String")),
      scan("MethodIncompatibleTypeCheck", config("sonar.objectscript.ignoreUndetermined=false",
        "sonar.objectscript.ignoreMacro=true"), source));
  }

  @Test
  public void unusedVariables() throws IOException {
    assertEquals(List.of("A.U.cls:6 UnusedVariablesCheck Variable n1 is declared but never used",
      "A.U.cls:7 UnusedVariablesCheck Variable d1 is declared but never used"),
      scan("UnusedVariablesCheck", config(), """
        Class A.U
        {
        Method M(a)
        {
          set a = 1
          new n1
          #dim d1 As %String
          set s1 = 1, used = 2
          set used2 = a
          write used, used2
          &sql(SELECT 1 INTO :s1)
        }
        }
        """));
  }

  @Test
  public void metrics() throws IOException {
    // With all checks active, only three issues arise. A.L3's chain through A.L2, A.L1,
    // %Persistent and its platform ancestors reaches depth 6, and A.W's four Extends entries
    // exceed 3. In A.M, A joins B by a call and C joins D through P, while E, whose ..#X joins
    // nothing, stays alone, giving 3.
    assertEquals(List.of("A.L3.cls DitMetricCheck Class's depth of inheritance tree is too large (6 > 5)",
      "A.M.cls Lcom4MetricCheck LCOM4 too high for class: is 3, should be 1",
      "A.W.cls WitMetricCheck Class's width of inheritance tree is too large (4 > 3)"),
      scan(null, config(), "Class A.L1 Extends %Persistent\n{\n}\n", "Class A.L2 Extends L1\n{\n}\n",
        "Class A.L3 Extends A.L2\n{\n}\n", "Class A.W Extends (A.L1, X.Y, %Populate, %XML.Adaptor)\n{\n}\n",
        """
        Class A.M
        {
        Property P;
        Method A()
        {
          do ..B()
        }
        Method B()
        {
          quit
        }
        Method C()
        {
          quit ..P
        }
        Method D()
        {
          set ..P = 1
        }
        Method E()
        {
          quit ..#X
        }
        }
        """));
  }

  @Test
  public void example() throws IOException {
    final List<File> files;
    try (Stream<Path> walk = Files.walk(Path.of("examples/src"))) {
      files = walk.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
    }
    final String format = "Person.cls:%d MethodIncompatibleTypeCheck Method Format (from class Demo.Helper) "
      + "expects '%s' type argument in position %d, but is called with '%s'";
    final List<String> expected = new ArrayList<>(List.of(
      "Helper.cls:17 MethodIncompatibleTypeCheck Method Check (from class Demo.Helper) expects '%Integer' "
        + "type argument in position 1, but is called with '%String'",
      "Level3.cls DitMetricCheck Class's depth of inheritance tree is too large (6 > 5)",
      "Person.cls Lcom4MetricCheck LCOM4 too high for class: is 2, should be 1",
      "Person.cls:35 PropertyNotFoundCheck Property Nmae is not defined ",
      "Person.cls:45 UnusedVariablesCheck Variable unused is declared but never used",
      "Person.cls:47 MethodNotFoundCheck Method Missing is not defined ",
      String.format(format, 48, "%String", 1, "%Integer"), String.format(format, 48, "%Integer", 2, "%String"),
      "Person.cls:50 ClassNotFoundCheck Class Demo.Nowhere not found ",
      "Person.cls:50 MethodNotFoundCheck Method Run is not defined ",
      "Person.cls:51 MethodNotFoundCheck Method Vanish is not defined ",
      "Split.cls Lcom4MetricCheck LCOM4 too high for class: is 2, should be 1",
      "Wide.cls WitMetricCheck Class's width of inheritance tree is too large (4 > 3)"));
    expected.sort(null);
    assertEquals(expected, scan(config(), files, null));
    // The named code version adds exactly one issue, for %Library.DynamicObject in Json.cls.
    expected.add("Json.cls:6 ClassNotFoundCheck Class %Library.DynamicObject not found ");
    expected.sort(null);
    assertEquals(expected, scan(config("sonar.objectscript.codeVersion=Ensemble 2015.1"), files, null));
  }
}
