/*
 * Registers the language, sensor, rule repository, built-in profile and six configuration
 * properties as plugin extensions. The platform creates each of them and injects constructor
 * arguments such as Configuration and CheckFactory.
 */
package org.sonar.plugins.objectscript;

import org.sonar.api.Plugin;
import org.sonar.plugins.objectscript.api.ObjectScriptQualityProperties;

public final class ObjectScriptPlugin implements Plugin {

  @Override
  public void define(final Context context) {
    context.addExtensions(ObjectScriptLanguage.class, ObjectScriptSensor.class,
      ObjectScriptRulesDefinition.class, ObjectScriptProfile.class,
      ObjectScriptQualityProperties.FILE_SUFFIXES_KEY_PROPERTY,
      ObjectScriptQualityProperties.SET_ECODE_STRICT_PROPERTY,
      ObjectScriptQualityProperties.CODE_VERSION_PROPERTY,
      ObjectScriptQualityProperties.TRUSTMACROS_PROPERTY,
      ObjectScriptQualityProperties.IGNORE_UNDETERMINED,
      ObjectScriptQualityProperties.IGNORE_MACROS);
  }
}
