/*
 * Builds the scanner for ObjectScript files from one parser, a files metric, a comment analyser
 * and a fixed order of visitors.
 */
package org.sonar.plugins.objectscript.squid;

import com.sonar.sslr.api.Grammar;

import java.util.Collection;

import org.sonar.api.config.Configuration;
import org.sonar.plugins.objectscript.api.ast.ObjectScriptParser;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor;
import org.sonar.plugins.objectscript.squid.modules.codemetrics.CodeMetricsVisitor;
import org.sonar.squidbridge.AstScanner;
import org.sonar.squidbridge.CommentAnalyser;
import org.sonar.squidbridge.SourceCodeBuilderVisitor;
import org.sonar.squidbridge.SquidAstVisitor;
import org.sonar.squidbridge.SquidAstVisitorContextImpl;
import org.sonar.squidbridge.api.SourceProject;
import org.sonar.squidbridge.measures.Metric;

public final class ObjectScriptAstScanner {

  private ObjectScriptAstScanner() {
  }

  /** Visitors in order: methods as source code, project metadata, code metrics, the checks. */
  public static AstScanner<Grammar> create(Configuration config, Collection<SquidAstVisitor<Grammar>> checks) {
    AstScanner.Builder<Grammar> builder = AstScanner.builder(
        new SquidAstVisitorContextImpl<Grammar>(new SourceProject("ObjectScript project")))
      .setBaseParser(ObjectScriptParser.create())
      .setFilesMetric(Metric.FILES)
      .setCommentAnalyser(new CommentAnalyser() {
        @Override
        public boolean isBlank(String line) {
          // Empty and whitespace-only lines both count as blank.
          return line.isBlank();
        }

        @Override
        public String getContents(String comment) {
          // The comment text is counted as given, with nothing stripped.
          return comment;
        }
      });
    // Each METHOD or CLASSMETHOD node becomes an ObjectScriptMethod source code, so later visitors
    // see it as the current source code inside that method.
    builder.withSquidAstVisitor(new SourceCodeBuilderVisitor<Grammar>(ObjectScriptMethod::new,
      MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD));
    // Runs before the metrics visitor and the checks, which both query Metadata.
    builder.withSquidAstVisitor(new MetadataVisitor());
    // Everything except digits and dots is stripped, so "Ensemble 2015.1" becomes "2015.1" and a
    // missing setting becomes "".
    builder.withSquidAstVisitor(new CodeMetricsVisitor(
      config.get("sonar.objectscript.codeVersion").orElse("").replaceAll("[^\\d.]", "")));
    checks.forEach(builder::withSquidAstVisitor);
    return builder.build();
  }
}
