/*
 * Holds the keys and `PropertyDefinition`s of the plugin's project-level settings. All definitions
 * are built once in the static initializer. Two of the descriptions are read from HTML files on
 * the classpath, and if either cannot be read, class initialization fails. The class only exposes
 * constants and cannot be instantiated. Keys such as `ENCODE_KEY` and `COBERTURA_REPORT_PATHS` are
 * declared here without a matching definition.
 */
package org.sonar.plugins.objectscript.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.sonar.api.PropertyType;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.resources.Qualifiers;

public final class ObjectScriptQualityProperties {

  /**
   * Key for absence of codeVersion settings.
   */
  public static String SONARQUBE_VERSION_KEY = "";

  public static final String COBERTURA_REPORT_PATHS = "sonar.objectscript.cobertura.reportPaths";

  /**
   * File suffixes project property
   */
  public static final String FILE_SUFFIXES_KEY = "sonar.objectscript.file.suffixes";
  /**
   * This default is a comma-separated list because `FILE_SUFFIXES_KEY_PROPERTY` is declared
   * multi-valued.
   */
  public static final String DEFAULT_SUFFIXES = "cls,mac,int,inc,ro";
  @SuppressWarnings("ConstantName")
  public static final PropertyDefinition FILE_SUFFIXES_KEY_PROPERTY;

  /**
   * {@literal set $ecode="text"} statement checking strictness project property
   */
  public static final String SETECODE_STRICT_KEY = "sonar.objectscript.setEcodeStrict";
  private static final String SETECODE_STRICT_DEFAULT = "true";
  private static final String SETECODE_STRICT_NAME = "Strict handling of \"Set $ECODE\"";
  /**
   * The field is left blank here because it is a final field assigned from a classpath resource in
   * the static block.
   */
  private static final String SETECODE_STRICT_DESCRIPTION;
  @SuppressWarnings("ConstantName")
  public static final PropertyDefinition SET_ECODE_STRICT_PROPERTY;

  /**
   * InterSystems platform version project property
   */
  public static final String CODE_VERSION_KEY = "sonar.objectscript.codeVersion";
  private static final String CODE_VERSION_NAME = "Version of code";
  private static final String CODE_VERSION_DEFAULT = "";
  @SuppressWarnings("ConstantName")
  private static final String CODE_VERSION_DESCRIPTION =
          "Select the minimal version of InterSystems platform for code.\n"
          + "If no version selected latest will be used.";
  @SuppressWarnings("ConstantName")
  public static final PropertyDefinition CODE_VERSION_PROPERTY;

  /**
   * "Trust macros" project property name
   */
  public static final String TRUSTMACROS_KEY = "sonar.objectscript.trustMacros";
  private static final String TRUSTMACROS_DEFAULT = "true";
  private static final String TRUSTMACROS_NAME = "Trust macros as statements";
  private static final String TRUSTMACROS_DESCRIPTION;
  public static final PropertyDefinition TRUSTMACROS_PROPERTY;

  /**
   * "Ignore undetermined types" project property name
   */
  public static final String IGNORE_UNDETERMINED_KEY
          = "sonar.objectscript.ignoreUndetermined";
  private static final String IGNORE_UNDETERMINED_DEFAULT = "true";
  private static final String IGNORE_UNDETERMINED_NAME = "Ignore undetermined types";
  public static final PropertyDefinition IGNORE_UNDETERMINED;

  /**
   * String encoding project property
   */
  public static final String ENCODE_KEY = "sonar.objectscript.encode";

  /**
   * "Ignore macros types" project property name
   */
  
  public static final String IGNORE_MACROS_KEY = "sonar.objectscript.ignoreMacro";
  private static final String IGNORE_MACROS_DEFAULT = "false";
  private static final String IGNORE_MACROS_NAME = "Assume MACROS have valid "
                                                   + "types when used as arguments";
  public static final PropertyDefinition IGNORE_MACROS;

  static { // On static to be able to deal with IOException
    // The two descriptions must load before the builders below use them. An `IOException` is
    // rethrown as `ExceptionInInitializerError`, so loading this class fails, and later accesses
    // raise `NoClassDefFoundError`.
    try {
      SETECODE_STRICT_DESCRIPTION = loadContent("setEcodeStrict");
      TRUSTMACROS_DESCRIPTION = loadContent("trustMacros");
    } catch (final IOException ex) {
      throw new ExceptionInInitializerError(ex);
    }
    // `multiValues(true)` lets the setting hold several suffixes, one per value.
    FILE_SUFFIXES_KEY_PROPERTY = PropertyDefinition.builder(FILE_SUFFIXES_KEY)
      .name("File Suffixes")
      .defaultValue(DEFAULT_SUFFIXES)
      .description("List of suffixes of Objecscript files to analyze.")
      .onQualifiers(Qualifiers.PROJECT)
      .multiValues(true)
      .build();
    SET_ECODE_STRICT_PROPERTY = PropertyDefinition.builder(SETECODE_STRICT_KEY)
      .name(SETECODE_STRICT_NAME)
      .defaultValue(SETECODE_STRICT_DEFAULT)
      .description(SETECODE_STRICT_DESCRIPTION)
      .type(PropertyType.BOOLEAN)
      .onQualifiers(Qualifiers.PROJECT)
      .build();
    // A `SINGLE_SELECT_LIST` restricts the value to the listed options. `index(0)` orders this
    // setting before the ones given indexes 10, 11 and 12 below.
    CODE_VERSION_PROPERTY = PropertyDefinition.builder(CODE_VERSION_KEY)
      .name(CODE_VERSION_NAME)
      .defaultValue(CODE_VERSION_DEFAULT)
      .description(CODE_VERSION_DESCRIPTION)
      .type(PropertyType.SINGLE_SELECT_LIST)
      .onQualifiers(Qualifiers.PROJECT)
      .options("",
              "IRIS for Health 2025.3",
              "IRIS for Health 2025.1",
              "IRIS for Health 2024.3",
              "IRIS for Health 2024.2",
              "IRIS for Health 2024.1",
              "IRIS for Health 2023.1",
              "IRIS for Health 2022.3",
              "IRIS for Health 2022.2",
              "IRIS for Health 2022.1",
              "IRIS for Health 2021.2",
              "IRIS for Health 2021.1",
              "IRIS for Health 2020.4",
              "IRIS for Health 2020.3",
              "IRIS for Health 2020.2",
              "IRIS for Health 2020.1",
              "IRIS for Health 2019.4",
              "Ensemble 2018.1",
              "Ensemble 2017.2",
              "Ensemble 2017.1",
              "Ensemble 2016.2",
              "Ensemble 2016.1",
              "Ensemble 2015.2",
              "Ensemble 2015.1",
              "Ensemble 2014.1")
      .index(0)
      .build();
    // The indexes 10, 11 and 12 on this and the next two definitions fix their display order.
    TRUSTMACROS_PROPERTY = PropertyDefinition.builder(TRUSTMACROS_KEY)
      .name(TRUSTMACROS_NAME)
      .defaultValue(TRUSTMACROS_DEFAULT)
      .description(TRUSTMACROS_DESCRIPTION)
      .type(PropertyType.BOOLEAN)
      .onQualifiers(Qualifiers.PROJECT)
      .index(10)
      .build();
    IGNORE_UNDETERMINED = PropertyDefinition.builder(IGNORE_UNDETERMINED_KEY)
      .name(IGNORE_UNDETERMINED_NAME)
      .defaultValue(IGNORE_UNDETERMINED_DEFAULT)
      .description("Ignore undetermined types in the check "
                   + "\"Incompatible argument type in a method\"")
      .type(PropertyType.BOOLEAN)
      .onQualifiers(Qualifiers.PROJECT)
      .index(11)
      .build();
    IGNORE_MACROS = PropertyDefinition.builder(IGNORE_MACROS_KEY)
      .name(IGNORE_MACROS_NAME)
      .defaultValue(IGNORE_MACROS_DEFAULT)
      .description("Ignore macro types in the check \"Incompatible argument type in a method\"")
      .type(PropertyType.BOOLEAN)
      .onQualifiers(Qualifiers.PROJECT)
      .index(12)
      .build();
  }

  /**
   * Throwing here also blocks instantiation through reflection that bypasses `private`.
   */
  private ObjectScriptQualityProperties() {
    throw new Error("instantiation not permitted");
  }

  private static String loadContent(final String name) throws IOException {
    // The leading slash makes the lookup absolute from the classpath root, so "trustMacros"
    // resolves to "/trustMacros.html".
    final String resourceName = '/' + name + ".html";
    final URL url = ObjectScriptQualityProperties.class.getResource(resourceName);
    // `getResource` returns null for a missing resource. That case becomes an `IOException` so
    // that it takes the same failure path as a read error.
    if (url == null) {
      throw new IOException("unable to load resource " + resourceName);
    }
    // we assume html's are UTF-8 encoded
    final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
    // Because the decoder uses `REPORT`, invalid UTF-8 raises a `CharacterCodingException`, an
    // `IOException`, instead of being replaced silently. Try-with-resources closes both the reader
    // and the stream.
    try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, decoder)) {
      final char[] buf = new char[2048];
      final StringBuilder sb = new StringBuilder();
      int nrChars;
      // `read` returns -1 only at end of stream. Each pass appends just the `nrChars` characters
      // filled in the 2048-char buffer.
      while (-1 != (nrChars = reader.read(buf))) {
        sb.append(buf, 0, nrChars);
      }
      return sb.toString();
    }
  }
}
