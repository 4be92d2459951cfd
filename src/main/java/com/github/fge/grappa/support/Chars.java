package com.github.fge.grappa.support;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class Chars
{
    private static final Map<Character, String> ESCAPE_MAP
        = ImmutableMap.<Character, String>builder()
        .put('\r', "\\r")
        .put('\n', "\\n")
        .put('\t', "\\t")
        .put('\f', "\\f")
        .put('\uffff', "EOI").build();

    private Chars()
    {
    }

    public static Map<Character, String> escapeMap()
    {
        return ESCAPE_MAP;
    }

    public static String escape(final char c)
    {
        // Characters not in the map come back as themselves, e.g. 'a' gives "a".
        return Optional.fromNullable(ESCAPE_MAP.get(c))
            .or(String.valueOf(c));
    }
}
