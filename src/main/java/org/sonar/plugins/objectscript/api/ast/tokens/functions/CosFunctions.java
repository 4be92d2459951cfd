package org.sonar.plugins.objectscript.api.ast.tokens.functions;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * System functions ($name followed by '('), one per function whatever the spelling; the token
 * value keeps the '$'.
 */
public enum CosFunctions
    implements TokenType
{
    ASCII("a"), BIT, BITCOUNT, BITFIND, BITLOGIC, CASE, CHAR("c"), CLASSMETHOD, CLASSNAME,
    DATA("d"), DECIMAL, DOUBLE, EXTRACT("e"), FACTOR, FIND("f"), FNUMBER("fn"), GET("g"),
    INCREMENT("i"), INUMBER("in"), ISOBJECT, ISVALIDDOUBLE, ISVALIDNUM, JUSTIFY("j"), LENGTH("l"),
    LIST("li"), LISTBUILD("lb"), LISTDATA("ld"), LISTFIND("lf"), LISTFROMSTRING("lfs"),
    LISTGET("lg"), LISTLENGTH("ll"), LISTNEXT, LISTSAME("ls"), LISTTOSTRING("lts"),
    LISTUPDATE("lu"), LISTVALID("lv"), LOCATE, MATCH, METHOD, NAME("na"), NCONVERT("nc"),
    NEXT("n"), NORMALIZE, NOW, NUMBER("num"), ORDER("o"), PARAMETER, PIECE("p"), PREFETCHOFF,
    PREFETCHON, PROPERTY, QLENGTH("ql"), QSUBSCRIPT("qs"), QUERY("q"), RANDOM("r"), REPLACE,
    REVERSE("re"), SCONVERT("sc"), SELECT("s"), SORTBEGIN, SORTEND, STACK("st"), TEXT("t"),
    TRANSLATE("tr"), VIEW("v"), WASCII("wa"), WCHAR("wc"), WEXTRACT("we"), WFIND("wf"), WISWIDE,
    WLENGTH("wl"), WREVERSE("wre"), XECUTE, ZABS, ZARCCOS, ZARCSIN, ZARCTAN, ZBOOLEAN("zb"),
    ZCONVERT("zcvt"), ZCOS, ZCOT, ZCRC, ZCSC, ZDATE("zd"), ZDATEH("zdh"), ZDATETIME("zdt"),
    ZDATETIMEH("zdth"), ZEXP, ZF, ZHEX("zh"), ZINCREMENT, ZISWIDE, ZLASCII, ZLCHAR, ZLN, ZLOG,
    ZNAME, ZOBJCLASS, ZOBJCLASSMETHOD, ZOBJMETHOD, ZOBJPROPERTY, ZPOSITION, ZPOWER, ZSEARCH, ZSEC,
    ZSIN, ZSQR, ZSTRIP, ZTAN, ZTIME("zt"), ZTIMEH("zth"), ZUTIL("zu"), ZWASCII, ZWBPACK,
    ZWBUNPACK, ZWCHAR, ZWPACK, ZWUNPACK;

    private final String[] abbreviations;

    CosFunctions(final String... abbreviations) { this.abbreviations = abbreviations; }

    /** The short spellings besides the full name, lower case. */
    public String[] abbreviations() { return abbreviations.clone(); }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
