/*
 * Runs ObjectScriptSensor end to end over the examples/src files plus one file that cannot be
 * parsed, with every CheckList rule active at default parameters. It compares the issues reduced
 * to file name, line or "-", and rule key.
 */
package org.sonar.plugins.objectscript;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.TextRange;
import org.sonar.api.batch.fs.internal.TestInputFileBuilder;
import org.sonar.api.batch.rule.CheckFactory;
import org.sonar.api.batch.rule.internal.ActiveRulesBuilder;
import org.sonar.api.batch.rule.internal.NewActiveRule;
import org.sonar.api.batch.sensor.internal.SensorContextTester;
import org.sonar.api.batch.sensor.issue.Issue;
import org.sonar.api.config.PropertyDefinitions;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.utils.System2;
import org.sonar.objectscript.checks.CheckList;

public class ObjectScriptSensorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsTheExpectedIssuesOfTheExampleWithEveryRuleActive() throws IOException {
    final SensorContextTester context = SensorContextTester.create(new File("examples/src"));
    // The settings include the plugin's property definitions, so their defaults apply.
    context.setSettings(new MapSettings(new PropertyDefinitions(System2.INSTANCE,
      ObjectScriptPluginTest.extensions().toArray())));
    try (Stream<Path> files = Files.walk(Path.of("examples/src"))) {
      // Each file's path is taken relative to examples/src.
      files.filter(Files::isRegularFile).forEach(f -> add(context, new File("examples/src"), f));
    }
    // A file that does not parse is logged and the others are still analysed.
    final File broken = tmp.newFile("Broken.cls");
    Files.writeString(broken.toPath(), "Class Demo.Broken {\n  Method (\n");
    add(context, tmp.getRoot(), broken.toPath());
    final ActiveRulesBuilder rules = new ActiveRulesBuilder();
    for (final Class<?> check : CheckList.getChecks()) {
      // The rule key is read from each check's @Rule annotation, so the active set follows
      // CheckList.
      rules.addRule(new NewActiveRule.Builder().setRuleKey(RuleKey.of("objectscript",
        check.getAnnotation(org.sonar.check.Rule.class).key())).build());
    }
    new ObjectScriptSensor(new CheckFactory(rules.build())).execute(context);

    final List<String> issues = context.allIssues().stream().map(ObjectScriptSensorTest::describe)
      .sorted().collect(Collectors.toList());
    assertEquals(List.of(
      "Helper.cls:17 OS0078",
      "Level3.cls:- M0002",
      "Person.cls:- OS0015",
      "Person.cls:35 OS0081",
      "Person.cls:45 OS0013",
      "Person.cls:47 OS0080",
      "Person.cls:48 OS0078",
      "Person.cls:48 OS0078",
      "Person.cls:50 OS0077",
      "Person.cls:50 OS0080",
      "Person.cls:51 OS0080",
      "Split.cls:- OS0015",
      "Wide.cls:- M0003"), issues);
  }

  private static void add(final SensorContextTester context, final File base, final Path file) {
    try {
      // The language, the UTF-8 charset and the contents are set on the input file directly.
      context.fileSystem().add(TestInputFileBuilder.create("p", base, file.toFile())
        .setLanguage(ObjectScriptLanguage.KEY).setCharset(StandardCharsets.UTF_8).setContents(Files.readString(file)).build());
    } catch (final IOException e) {
      // Rethrown unchecked so that add can be called from the forEach lambda.
      throw new UncheckedIOException(e);
    }
  }

  private static String describe(final Issue issue) {
    // The issues here are on files, so the component is cast to InputFile.
    final InputFile file = (InputFile) issue.primaryLocation().inputComponent();
    final TextRange range = issue.primaryLocation().textRange();
    // A null text range, as for class metrics, prints as "-".
    return file.filename() + ":" + (range == null ? "-" : range.start().line())
      + " " + issue.ruleKey().rule();
  }
}
