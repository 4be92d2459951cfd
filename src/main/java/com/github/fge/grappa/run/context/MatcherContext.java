/*
 * Holds one rule match: a fixed start index and a current index that the rule's matcher moves.
 * subMatch runs a sub-rule in a child context that starts at the parent's current index, and it
 * copies the child's index back only on success, so a failed sub-match never moves the parent.
 * Each context that is not quiet tells the listeners before its match and after it, on success or
 * failure.
 */
package com.github.fge.grappa.run.context;

import com.github.fge.grappa.buffers.InputBuffer;
import com.github.fge.grappa.rules.Rule;
import com.github.fge.grappa.run.ParseEventListener;

import java.util.List;

/**
 * The context of one rule match; sub-rules are matched in child contexts
 */
public final class MatcherContext<V>
    implements Context<V>
{
    private final InputBuffer inputBuffer;
    private final List<ParseEventListener<V>> listeners;
    private final Rule rule;
    /**
     * Inside a lookahead no event is fired
     */
    private final boolean quiet;
    private final int startIndex;
    private int currentIndex;

    public MatcherContext(final InputBuffer inputBuffer,
        final List<ParseEventListener<V>> listeners, final Rule rule)
    {
        // A root context starts at index 0 and is not quiet.
        this(inputBuffer, listeners, rule, false, 0);
    }

    private MatcherContext(final InputBuffer inputBuffer,
        final List<ParseEventListener<V>> listeners, final Rule rule,
        final boolean quiet, final int startIndex)
    {
        this.inputBuffer = inputBuffer;
        this.listeners = listeners;
        this.rule = rule;
        this.quiet = quiet;
        this.startIndex = startIndex;
        currentIndex = startIndex;
    }

    /**
     * Matches this context's rule, telling the listeners; on failure the index goes back to the
     * start.
     */
    public boolean runMatcher()
    {
        if (!quiet)
            listeners.forEach(listener -> listener.beforeMatch(this));
        final boolean matched = rule.match(this);
        // Reset before the listeners are told, so matchFailure sees the index at the start and any
        // progress the rule made is dropped.
        if (!matched)
            currentIndex = startIndex;
        if (!quiet)
            for (final ParseEventListener<V> listener : listeners)
                if (matched)
                    listener.matchSuccess(this);
                else
                    listener.matchFailure(this);
        return matched;
    }

    /**
     * Matches a sub-rule at the current index and moves past what it matched
     */
    public boolean subMatch(final Rule subRule)
    {
        // Inherits quietness, so every match nested in a lookahead stays silent.
        return subMatch(subRule, quiet);
    }

    public boolean subMatch(final Rule subRule, final boolean quietly)
    {
        final MatcherContext<V> child = new MatcherContext<>(inputBuffer, listeners, subRule,
            quietly, currentIndex);
        if (!child.runMatcher())
            return false;
        // Only on success; a failed child is simply discarded.
        currentIndex = child.currentIndex;
        return true;
    }

    public void setCurrentIndex(final int currentIndex)
    {
        this.currentIndex = currentIndex;
    }

    @Override
    public InputBuffer getInputBuffer()
    {
        return inputBuffer;
    }

    @Override
    public int getStartIndex()
    {
        return startIndex;
    }

    @Override
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    @Override
    public char getCurrentChar()
    {
        return inputBuffer.charAt(currentIndex);
    }

    @Override
    public Rule getRule()
    {
        return rule;
    }

    @Override
    public String getMatch()
    {
        // Empty before any progress, and empty after a failure too, since the index is back at the
        // start.
        return inputBuffer.extract(startIndex, currentIndex);
    }
}
