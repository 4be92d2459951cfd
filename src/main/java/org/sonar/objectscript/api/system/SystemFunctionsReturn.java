package org.sonar.objectscript.api.system;

import java.util.HashMap;
import java.util.Map;

/** The type each system function returns, keyed by its CosFunctions name. */
public final class SystemFunctionsReturn {

    private static final Map<String, String> RETURNS = new HashMap<>();

    static {
        put("%String", "PIECE EXTRACT LIST LISTGET ORDER QUERY GET CHAR ZDATE ZDATETIME ZTIME TRANSLATE REVERSE"
            + " JUSTIFY FNUMBER ZCONVERT ZSTRIP CLASSNAME NAME ZHEX REPLACE");
        put("%Integer", "LENGTH FIND LISTLENGTH LISTFIND DATA ASCII INCREMENT RANDOM BITCOUNT ZDATEH ZTIMEH");
        put("%Boolean", "ISOBJECT ISVALIDNUM LISTVALID LISTDATA");
        put("%Numeric", "NORMALIZE ZABS");
        put("%List", "LISTBUILD LISTFROMSTRING");
    }

    private SystemFunctionsReturn() {
    }

    public static Map<String, String> getFunctionsReturns() {
        return RETURNS;
    }

    private static void put(final String type, final String functions) {
        for (final String f : functions.split(" ")) {
            RETURNS.put(f, type);
        }
    }
}
