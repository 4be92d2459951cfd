package org.sonar.plugins.objectscript.api.ast.tokens.functions;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Special variables ($name not followed by '('); the token value keeps the '$'. THIS is
 * $this, JOB $job.
 */
public enum SpecialVariables
    implements TokenType
{
    THIS, JOB("j"), HOROLOG("h"), IO("i"), KEY("k"), PRINCIPAL("p"), QUIT("q"), STACK("st"),
    STORAGE("s"), TEST("t"), TLEVEL("tl"), USERNAME, ROLES, NAMESPACE, SYSTEM, DEVICE, HALT, X, Y,
    ECODE("ec"), ESTACK("es"), ETRAP("et"), ZA, ZB, ZCHILD("zc"), ZEOF, ZERROR("ze"),
    ZHOROLOG("zh"), ZIO, ZJOB("zj"), ZMODE, ZNAME("zn"), ZNSPACE, ZORDER("zo"), ZPARENT("zp"), ZPI,
    ZPOS, ZREFERENCE("zr"), ZSTORAGE("zs"), ZTIMESTAMP("zts"), ZTIMEZONE("ztz"), ZTRAP("zt"),
    ZVERSION("zv");

    private final String[] abbreviations;

    SpecialVariables(final String... abbreviations) { this.abbreviations = abbreviations; }

    /** The short spellings besides the full name, lower case. */
    public String[] abbreviations() { return abbreviations.clone(); }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
