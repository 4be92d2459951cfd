/*
 * Checks the plugin's registration on a SonarQube 9.9 scanner-side community runtime. It covers
 * the extension count and kinds, the rule repository with its parameters and remediation effort,
 * the built-in profile's rule keys, and the language's file suffixes with and without a setting.
 */
package org.sonar.plugins.objectscript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.sonar.api.Plugin;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.internal.PluginContextImpl;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.Version;

public class ObjectScriptPluginTest {

  /**
   * Package-visible so ObjectScriptSensorTest can build property definitions from the same
   * extensions.
   */
  static List<?> extensions() {
    final Plugin.Context context = new PluginContextImpl.Builder().setSonarRuntime(SonarRuntimeImpl
      .forSonarQube(Version.create(9, 9), SonarQubeSide.SCANNER, SonarEdition.COMMUNITY)).build();
    new ObjectScriptPlugin().define(context);
    return context.getExtensions();
  }

  @Test
  public void registersItsExtensionsAndRulesWithTheirParameters() {
    final List<?> extensions = extensions();
    // The ten extensions are the six property definitions plus the four classes checked below.
    assertEquals(10, extensions.size());
    assertEquals(6, extensions.stream().filter(PropertyDefinition.class::isInstance).count());
    assertTrue(extensions.containsAll(List.of(ObjectScriptLanguage.class, ObjectScriptSensor.class,
      ObjectScriptRulesDefinition.class, ObjectScriptProfile.class)));

    final RulesDefinitionContext rulesContext = new RulesDefinitionContext();
    new ObjectScriptRulesDefinition().define(rulesContext);
    final RulesDefinition.Repository repository = rulesContext.repository("objectscript");
    assertEquals(8, repository.rules().size());
    final RulesDefinition.Rule dit = repository.rule("M0002");
    assertEquals("Depth of Inheritance Tree too large for class", dit.name());
    assertEquals("5", dit.param("ditThreshold").defaultValue());
    assertEquals("3", repository.rule("M0003").param("witThreshold").defaultValue());
    // M0002 is fixed with a base effort of two days.
    assertEquals("2d", dit.debtRemediationFunction().baseEffort());
    assertTrue(repository.rules().stream().allMatch(r -> !r.htmlDescription().isEmpty()));

    final BuiltInQualityProfilesDefinition.Context profiles = new BuiltInQualityProfilesDefinition.Context();
    new ObjectScriptProfile().define(profiles);
    // The built-in profile activates only four rules, compared as sorted keys.
    assertEquals(List.of("OS0077", "OS0078", "OS0080", "OS0081"), profiles
      .profile("objectscript", ObjectScriptProfile.NAME).rules().stream()
      .map(r -> r.ruleKey()).sorted().collect(Collectors.toList()));

    final MapSettings settings = new MapSettings();
    // Without the setting, the language offers five default suffixes.
    assertArrayEquals(new String[] {"cls", "mac", "int", "inc", "ro"},
      new ObjectScriptLanguage(settings.asConfig()).getFileSuffixes());
    // The suffix setting is split at commas with spaces trimmed, and it replaces the defaults.
    settings.setProperty("sonar.objectscript.file.suffixes", "cls, xyz");
    assertArrayEquals(new String[] {"cls", "xyz"},
      new ObjectScriptLanguage(settings.asConfig()).getFileSuffixes());
  }
}
