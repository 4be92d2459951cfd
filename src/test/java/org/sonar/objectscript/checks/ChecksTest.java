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
            map.put(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        }
        return new Configuration() {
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
            m.find();
            files.add(Files.writeString(tmp.getRoot().toPath().resolve(m.group(1) + ".cls"), source).toFile());
        }
        return scan(config, files, check);
    }

    @Test
    public void classNotFound() throws IOException {
        final String[] sources = {"Import P.Q\nClass A.C\n{\nClassMethod M()\n{\n"
            + "    do ##class(T).Go()\n    do ##class(D).Go()\n    do ##class(%DynamicArray).%New()\n"
            + "    do ##class(Missing).Go()\n}\n}\n",
            "Class P.Q.T\n{\nClassMethod Go()\n{\n    quit\n}\n}\n", "Class A.D\n{\n}\n"};
        assertEquals(List.of("A.C.cls:9 ClassNotFoundCheck Class A.Missing not found "),
            scan("ClassNotFoundCheck", config(), sources));
        assertEquals(List.of("A.C.cls:8 ClassNotFoundCheck Class %Library.DynamicArray not found ",
            "A.C.cls:9 ClassNotFoundCheck Class A.Missing not found "),
            scan("ClassNotFoundCheck", config("sonar.objectscript.codeVersion=Ensemble 2015.1"), sources));
    }

    @Test
    public void methodNotFound() throws IOException {
        assertEquals(List.of("A.P.cls:8 MethodNotFoundCheck Method Nope is not defined ",
            "A.P.cls:10 MethodNotFoundCheck Method Gone is not defined "),
            scan("MethodNotFoundCheck", config(), "Class A.P Extends (%Persistent, %Populate)\n{\n"
                + "Property Name As %String;\nMethod Run()\n{\n    do ..Go()\n    do ..%Save()\n"
                + "    do ..Nope()\n    do ##class(A.P).Go()\n    do ##class(A.P).Gone()\n"
                + "    do ..NameIsValid(1)\n    do ##class(A.Q).Go()\n    do ..Populate(5)\n}\n"
                + "ClassMethod Go()\n{\n    quit\n}\n}\n", "Class A.Q Extends A.P\n{\n}\n"));
    }

    @Test
    public void propertyNotFound() throws IOException {
        assertEquals(List.of("A.R.cls:8 PropertyNotFoundCheck Property Nome is not defined "),
            scan("PropertyNotFoundCheck", config(), "Class A.R Extends %RegisteredObject\n{\n"
                + "Property Name As %String;\nClassMethod Make()\n{\n    set r = ##class(A.R).%New()\n"
                + "    set r.Name = \"x\"\n    set r.Nome = \"y\"\n    set o = ##class(A.S).%New()\n"
                + "    set o.Name = 1\n    set h = ##class(%Net.HttpRequest).%New()\n    set h.Nothing = 1\n}\n}\n",
                "Class A.S Extends A.R\n{\n}\n"));
    }

    @Test
    public void methodIncompatibleType() throws IOException {
        final String source = "Class A.T\n{\nClassMethod Take(n As %Integer, s As %String)\n{\n    quit\n}\n"
            + "ClassMethod Call(x)\n{\n    do ..Take(1, \"a\")\n    do ..Take(\"a\", \"b\")\n"
            + "    do ..Take(x, \"c\")\n    do ..Take($$$Num, \"d\")\n}\n}\n";
        final String expects = "A.T.cls:%d MethodIncompatibleTypeCheck Method Take (from class A.T) expects "
            + "'%%Integer' type argument in position 1, but is called with '%s'";
        assertEquals(List.of(String.format(expects, 10, "%String"), String.format(expects, 12, "MACRO_REF")),
            scan("MethodIncompatibleTypeCheck", config(), source));
        assertEquals(List.of(String.format(expects, 10, "%String"),
            String.format(expects, 11, "Unable to determine type")),
            scan("MethodIncompatibleTypeCheck", config("sonar.objectscript.ignoreUndetermined=false",
                "sonar.objectscript.ignoreMacro=true"), source));
    }

    @Test
    public void unusedVariables() throws IOException {
        assertEquals(List.of("A.U.cls:6 UnusedVariablesCheck Variable n1 is declared but never used",
            "A.U.cls:7 UnusedVariablesCheck Variable d1 is declared but never used"),
            scan("UnusedVariablesCheck", config(), "Class A.U\n{\nMethod M(a)\n{\n    set a = 1\n"
                + "    new n1\n    #dim d1 As %String\n    set s1 = 1, used = 2\n    set used2 = a\n"
                + "    write used, used2\n    &sql(SELECT 1 INTO :s1)\n}\n}\n"));
    }

    @Test
    public void metrics() throws IOException {
        assertEquals(List.of("A.L3.cls DitMetricCheck Class's depth of inheritance tree is too large (6 > 5)",
            "A.M.cls Lcom4MetricCheck LCOM4 too high for class: is 3, should be 1",
            "A.W.cls WitMetricCheck Class's width of inheritance tree is too large (4 > 3)"),
            scan(null, config(), "Class A.L1 Extends %Persistent\n{\n}\n", "Class A.L2 Extends L1\n{\n}\n",
                "Class A.L3 Extends A.L2\n{\n}\n", "Class A.W Extends (A.L1, X.Y, %Populate, %XML.Adaptor)\n{\n}\n",
                "Class A.M\n{\nProperty P;\nMethod A()\n{\n    do ..B()\n}\nMethod B()\n{\n    quit\n}\n"
                + "Method C()\n{\n    quit ..P\n}\nMethod D()\n{\n    set ..P = 1\n}\nMethod E()\n{\n"
                + "    quit ..#X\n}\n}\n"));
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
        expected.add("Json.cls:6 ClassNotFoundCheck Class %Library.DynamicObject not found ");
        expected.sort(null);
        assertEquals(expected, scan(config("sonar.objectscript.codeVersion=Ensemble 2015.1"), files, null));
    }
}
