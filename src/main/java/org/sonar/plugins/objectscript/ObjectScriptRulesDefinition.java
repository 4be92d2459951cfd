/*
 * Creates the rule repository for the language and fills it from the check classes' annotations.
 * The loader registers each rule first, and only then is the rule looked up by key so that a
 * constant per-issue remediation cost can be attached.
 */
package org.sonar.plugins.objectscript;

import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.server.rule.RulesDefinitionAnnotationLoader;
import org.sonar.objectscript.checks.CheckList;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;

public final class ObjectScriptRulesDefinition implements RulesDefinition {

  public static final String REPOSITORY_KEY = "objectscript";

  @Override
  public void define(final Context context) {
    final NewRepository repository = context
      .createRepository(REPOSITORY_KEY, ObjectScriptLanguage.KEY).setName("ObjectScript");
    final RulesDefinitionAnnotationLoader loader = new RulesDefinitionAnnotationLoader();
    for (final Class<?> check : CheckList.getChecks()) {
      // This has to run before repository.rule(key) below, because that lookup only finds rules
      // the loader has already added.
      loader.load(repository, check);
      final NewRule rule = repository
        .rule(check.getAnnotation(org.sonar.check.Rule.class).key());
      final SqaleConstantRemediation remediation
        = check.getAnnotation(SqaleConstantRemediation.class);
      // Checks without SqaleConstantRemediation keep whatever debt settings the loader gave them.
      if (remediation != null) {
        rule.setDebtRemediationFunction(
          rule.debtRemediationFunctions().constantPerIssue(remediation.value()));
      }
    }
    repository.done();
  }
}
