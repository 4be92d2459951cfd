/*
 * Defines the default built-in quality profile for the language and activates in it every listed
 * check that carries ActivatedByDefault.
 */
package org.sonar.plugins.objectscript;

import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.objectscript.checks.CheckList;
import org.sonar.squidbridge.annotations.ActivatedByDefault;

public final class ObjectScriptProfile implements BuiltInQualityProfilesDefinition {

  public static final String NAME = "Sonar way";

  @Override
  public void define(final Context context) {
    final NewBuiltInQualityProfile profile
      = context.createBuiltInQualityProfile(NAME, ObjectScriptLanguage.KEY);
    profile.setDefault(true);
    for (final Class<?> check : CheckList.getChecks()) {
      if (check.isAnnotationPresent(ActivatedByDefault.class)) {
        // The key is read from the check's Rule annotation and must match the key under which
        // ObjectScriptRulesDefinition registered that check.
        profile.activateRule(ObjectScriptRulesDefinition.REPOSITORY_KEY,
          check.getAnnotation(org.sonar.check.Rule.class).key());
      }
    }
    profile.done();
  }
}
