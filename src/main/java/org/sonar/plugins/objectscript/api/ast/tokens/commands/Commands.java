package org.sonar.plugins.objectscript.api.ast.tokens.commands;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Command keywords, one per command, whatever the spelling; 'h' is HALT without arguments, HANG
 * with them.
 */
public enum Commands
    implements TokenType
{
    BREAK("b"), CATCH, CLOSE("c"), CONTINUE, DO("d"), ELSE("e"), ELSEIF, FOR("f"), GOTO("g"),
    HALT, HANG, IF("i"), JOB("j"), KILL("k"), LOCK("l"), MERGE("m"), NEW("n"), OPEN("o"), PRINT("p"),
    QUIT("q"), READ("r"), RETURN("ret"), SET("s"), TCOMMIT("tc"), THROW, TROLLBACK("tro"), TRY,
    TSTART("ts"), USE("u"), VIEW("v"), WHILE, WRITE("w"), XECUTE("x"), ZBREAK("zb"), ZKILL,
    ZNSPACE("zn"), ZTRAP, ZWRITE("zw"), ZZDUMP, ZZWRITE, ZLOAD("zl"), ZPRINT("zp"), ZSAVE("zs"),
    ZINSERT("zi"), ZREMOVE("zr");

    private final String[] abbreviations;

    Commands(final String... abbreviations) { this.abbreviations = abbreviations; }

    /** The short spellings besides the full name, lower case. */
    public String[] abbreviations() { return abbreviations.clone(); }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
