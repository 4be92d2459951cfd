/*
 * Runs the active checks over the project's main ObjectScript files and reports what they find as
 * issues. execute first builds the checks that are active in the quality profile and collects the
 * files into a map keyed by absolute path. It then has the AST scanner parse every file and apply
 * the checks as visitors. Finally it walks the scanner's index of source files, finds each file's
 * InputFile by the same key, and saves each check message through save.
 */
package org.sonar.plugins.objectscript;

import com.sonar.sslr.api.Grammar;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.sonar.api.batch.fs.FilePredicates;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.rule.CheckFactory;
import org.sonar.api.batch.rule.Checks;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.NewIssueLocation;
import org.sonar.api.rule.RuleKey;
import org.sonar.objectscript.checks.CheckList;
import org.sonar.plugins.objectscript.squid.ObjectScriptAstScanner;
import org.sonar.squidbridge.AstScanner;
import org.sonar.squidbridge.SquidAstVisitor;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;
import org.sonar.squidbridge.api.SourceFile;
import org.sonar.squidbridge.indexer.QueryByType;

public final class ObjectScriptSensor implements Sensor {

  private final CheckFactory checkFactory;

  public ObjectScriptSensor(final CheckFactory checkFactory) {
    this.checkFactory = checkFactory;
  }

  @Override
  public void describe(final SensorDescriptor descriptor) {
    descriptor.name("ObjectScript").onlyOnLanguage(ObjectScriptLanguage.KEY)
      .createIssuesForRuleRepository(ObjectScriptRulesDefinition.REPOSITORY_KEY);
  }

  @Override
  public void execute(final SensorContext context) {
    // The factory keeps only the rules active in the profile, so checks.all() holds just those
    // instances, and ruleKey can later map each instance back to its rule.
    final Checks<SquidAstVisitor<Grammar>> checks = checkFactory
      .<SquidAstVisitor<Grammar>>create(ObjectScriptRulesDefinition.REPOSITORY_KEY)
      .addAnnotatedChecks(CheckList.createChecks(context.config()));
    final FilePredicates p = context.fileSystem().predicates();
    // Keyed by absolute path, as squidbridge keys its SourceFiles.
    final Map<String, InputFile> inputFiles = new LinkedHashMap<>();
    for (final InputFile inputFile : context.fileSystem().inputFiles(p.and(
        p.hasLanguage(ObjectScriptLanguage.KEY), p.hasType(InputFile.Type.MAIN)))) {
      inputFiles.put(new File(inputFile.uri()).getAbsolutePath(), inputFile);
    }
    // A file that fails to parse is logged by the scanner, which goes on with the others.
    final AstScanner<Grammar> scanner = ObjectScriptAstScanner.create(context.config(), checks.all());
    scanner.scanFiles(inputFiles.keySet().stream().map(File::new).collect(Collectors.toList()));
    for (final SourceCode file : scanner.getIndex().search(new QueryByType(SourceFile.class))) {
      // A source file whose key is not in the map gets no issues.
      final InputFile inputFile = inputFiles.get(file.getKey());
      if (inputFile != null && file.hasCheckMessages()) {
        file.getCheckMessages().forEach(message -> save(context, checks, inputFile, message));
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static void save(final SensorContext context, final Checks<SquidAstVisitor<Grammar>> checks,
      final InputFile inputFile, final CheckMessage message) {
    // Null when the check instance was not produced by this Checks object; such messages are
    // dropped.
    final RuleKey ruleKey = checks.ruleKey((SquidAstVisitor<Grammar>) message.getCheck());
    if (ruleKey != null) {
      final NewIssue issue = context.newIssue().forRule(ruleKey);
      final NewIssueLocation location = issue.newLocation().on(inputFile)
        .message(message.getText(null));
      final Integer line = message.getLine();
      // Keeps selectLine within the file's 1..lines() range. A missing, zero or out-of-range line
      // leaves the issue on the file as a whole.
      if (line != null && line > 0 && line <= inputFile.lines()) {
        location.at(inputFile.selectLine(line));
      }
      issue.at(location).save();
    }
  }
}
