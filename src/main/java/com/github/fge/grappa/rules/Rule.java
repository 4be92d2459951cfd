package com.github.fge.grappa.rules;

import com.github.fge.grappa.run.context.MatcherContext;

/**
 * An immutable rule; a {@link com.github.fge.grappa.parsers.BaseParser} builds them
 */
public final class Rule
{
    @FunctionalInterface
    public interface Matcher
    {
        /**
         * Matches at the context's current index, moving it past what matched.
         */
        boolean match(MatcherContext<?> context);
    }

    private final String name;
    private final Matcher matcher;
    private final Object label;

    public Rule(final String name, final Matcher matcher)
    {
        this(name, matcher, null);
    }

    private Rule(final String name, final Matcher matcher, final Object label)
    {
        this.name = name;
        this.matcher = matcher;
        this.label = label;
    }

    public boolean match(final MatcherContext<?> context)
    {
        return matcher.match(context);
    }

    public Object getLabel()
    {
        return label;
    }

    /**
     * A new rule matching as this one does and carrying the label
     */
    public Rule label(final Object label)
    {
        return new Rule(name, matcher, label);
    }

    @Override
    public String toString()
    {
        return label == null ? name : label.toString();
    }
}
