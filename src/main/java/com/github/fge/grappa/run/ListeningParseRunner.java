/*
 * Runs one rule from index 0 of an input. Listeners are told beforeParse, then the root context
 * matches the rule, with events for every match that is not quiet, then afterParse gets the
 * result.
 */
package com.github.fge.grappa.run;

import com.github.fge.grappa.buffers.CharSequenceInputBuffer;
import com.github.fge.grappa.buffers.InputBuffer;
import com.github.fge.grappa.rules.Rule;
import com.github.fge.grappa.run.context.MatcherContext;
import com.github.fge.grappa.stack.ValueStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Matches a rule against an input from its first character, telling the registered listeners
 */
public class ListeningParseRunner<V>
{
    private final Rule rule;
    /**
     * Passed by reference to each run's context, so listeners hear match events in registration
     * order.
     */
    private final List<ParseEventListener<V>> listeners = new ArrayList<>();

    public ListeningParseRunner(final Rule rule)
    {
        this.rule = Objects.requireNonNull(rule);
    }

    public void registerListener(final ParseEventListener<V> listener)
    {
        listeners.add(Objects.requireNonNull(listener));
    }

    public ParsingResult<V> run(final CharSequence input)
    {
        return run(new CharSequenceInputBuffer(input));
    }

    public ParsingResult<V> run(final InputBuffer buffer)
    {
        // A new empty stack for each run, handed to the result; the context does not get it.
        final ValueStack<V> stack = new ValueStack<>();
        final MatcherContext<V> context = new MatcherContext<>(buffer, listeners, rule);
        listeners.forEach(listener -> listener.beforeParse(context));
        final ParsingResult<V> result = new ParsingResult<>(context.runMatcher(), stack, context);
        listeners.forEach(listener -> listener.afterParse(result));
        return result;
    }
}
