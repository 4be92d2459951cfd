/*
 * Declares the language under the key "objectscript" and computes its file suffixes from
 * configuration on each call.
 */
package org.sonar.plugins.objectscript;

import java.util.Arrays;

import org.sonar.api.config.Configuration;
import org.sonar.api.resources.AbstractLanguage;
import org.sonar.plugins.objectscript.api.ObjectScriptQualityProperties;

public final class ObjectScriptLanguage extends AbstractLanguage {

  public static final String KEY = "objectscript";

  private final Configuration config;

  public ObjectScriptLanguage(final Configuration config) {
    super(KEY, "ObjectScript");
    this.config = config;
  }

  @Override
  public String[] getFileSuffixes() {
    // Trims each configured suffix and drops the ones left blank.
    final String[] suffixes = Arrays.stream(
        config.getStringArray(ObjectScriptQualityProperties.FILE_SUFFIXES_KEY))
      .map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    // If nothing usable is configured, the built-in comma-separated default is split on commas
    // without trimming.
    return suffixes.length > 0 ? suffixes
      : ObjectScriptQualityProperties.DEFAULT_SUFFIXES.split(",");
  }
}
