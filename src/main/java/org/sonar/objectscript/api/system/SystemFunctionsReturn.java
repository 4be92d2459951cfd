/*
 * A static table from a system function's name to the name of the type it returns, built once when
 * the class loads.
 */
package org.sonar.objectscript.api.system;

import java.util.HashMap;
import java.util.Map;

/** The type each system function returns, by its CosFunctions name. */
public final class SystemFunctionsReturn {
  private static final Map<String, String> RETURNS = new HashMap<>();

  static {
    // Entries alternate a type and its space-separated functions, so the pair "%Boolean" and
    // "ISOBJECT ..." maps ISOBJECT to %Boolean.
    String[] types = {"%String", "PIECE EXTRACT LIST LISTGET ORDER QUERY GET CHAR ZDATE ZDATETIME ZTIME TRANSLATE"
      + " REVERSE JUSTIFY FNUMBER ZCONVERT ZSTRIP CLASSNAME NAME ZHEX REPLACE", "%Integer", "LENGTH FIND"
      + " LISTLENGTH LISTFIND DATA ASCII INCREMENT RANDOM BITCOUNT ZDATEH ZTIMEH", "%Boolean",
      "ISOBJECT ISVALIDNUM LISTVALID LISTDATA", "%Numeric", "NORMALIZE ZABS", "%List", "LISTBUILD LISTFROMSTRING"};
    for (int i = 0; i < types.length; i += 2) {
      for (String function : types[i + 1].split(" ")) {
        RETURNS.put(function, types[i]);
      }
    }
  }

  private SystemFunctionsReturn() {
  }

  public static Map<String, String> getFunctionsReturns() {
    // The shared map itself, not a copy.
    return RETURNS;
  }
}
