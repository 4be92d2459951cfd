/*
 * Builds rules as lambdas over a matcher context. Leaf rules test the current character or string
 * and move the index forward. Combinators match their parts through the context's subMatch, which
 * moves the index only on success. Objects given to combinators go through toRule, so characters,
 * strings, char arrays and actions mix freely with rules. Action rules store the running context
 * in the shared context field before running, so action code reads the context of the match that
 * called it.
 */
package com.github.fge.grappa.parsers;

import com.github.fge.grappa.rules.Action;
import com.github.fge.grappa.rules.Rule;
import com.github.fge.grappa.run.context.Context;
import com.github.fge.grappa.run.context.ContextAware;
import com.github.fge.grappa.run.context.MatcherContext;
import com.github.fge.grappa.support.Chars;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Base of the parsers: builds the rules. Build each rule once; use {@link #lazy(Supplier)} for
 * recursion and forward references.
 */
public abstract class BaseParser<V>
    implements ContextAware<V>
{
    /**
     * The value charAt returns outside the input; the character rules below refuse it, so they
     * fail at the end of input.
     */
    private static final char EOI_CHAR = '\uffff';

    /**
     * Replaced by each action rule just before its action runs, so it holds the last action's
     * context.
     */
    protected Context<V> context;

    public final Rule ANY = new Rule("ANY",
        c -> c.getCurrentIndex() < c.getInputBuffer().length() && advance(c, 1));
    public final Rule EOI = new Rule("EOI",
        c -> c.getCurrentIndex() >= c.getInputBuffer().length());
    public final Rule EMPTY = new Rule("EMPTY", c -> true);
    public final Rule NOTHING = new Rule("NOTHING", c -> false);

    @Override
    public void setContext(final Context<V> context)
    {
        this.context = context;
    }

    public Rule ch(final char c)
    {
        return new Rule("'" + Chars.escape(c) + "'",
            ctx -> ctx.getCurrentChar() == c && c != EOI_CHAR && advance(ctx, 1));
    }

    public Rule string(final String s)
    {
        return new Rule('"' + s + '"', ctx -> matchString(ctx, s, false));
    }

    public Rule ignoreCase(final String s)
    {
        return new Rule('"' + s + "\"i", ctx -> matchString(ctx, s, true));
    }

    public Rule anyOf(final String chars)
    {
        return new Rule("[" + chars + "]", ctx -> ctx.getCurrentChar() != EOI_CHAR
            && chars.indexOf(ctx.getCurrentChar()) >= 0 && advance(ctx, 1));
    }

    public Rule noneOf(final String chars)
    {
        return new Rule("[^" + chars + "]", ctx -> ctx.getCurrentChar() != EOI_CHAR
            && chars.indexOf(ctx.getCurrentChar()) < 0 && advance(ctx, 1));
    }

    public Rule charRange(final char low, final char high)
    {
        return new Rule(low + ".." + high, ctx -> ctx.getCurrentChar() >= low
            && ctx.getCurrentChar() <= high && ctx.getCurrentChar() != EOI_CHAR
            && advance(ctx, 1));
    }

    public Rule sequence(final Object first, final Object second, final Object... more)
    {
        final Rule[] rules = toRules(first, second, more);
        // Each part starts where the previous one stopped; when a part fails, this rule's own
        // context goes back to its start index, which drops the partial progress.
        return new Rule("sequence", ctx -> {
            for (final Rule rule : rules)
                if (!ctx.subMatch(rule))
                    return false;
            return true;
        });
    }

    public Rule firstOf(final Object first, final Object second, final Object... more)
    {
        final Rule[] rules = toRules(first, second, more);
        // A failed alternative leaves the index where it was, so each next alternative tries the
        // same position, and the first that matches wins.
        return new Rule("firstOf", ctx -> {
            for (final Rule rule : rules)
                if (ctx.subMatch(rule))
                    return true;
            return false;
        });
    }

    public Rule optional(final Object rule, final Object... more)
    {
        final Rule sub = group(rule, more);
        // Always succeeds, and moves past the part only if it matched.
        return new Rule("optional", ctx -> ctx.subMatch(sub) || true);
    }

    public Rule zeroOrMore(final Object rule, final Object... more)
    {
        final Rule sub = group(rule, more);
        return new Rule("zeroOrMore", ctx -> repeat(ctx, sub) || true);
    }

    public Rule oneOrMore(final Object rule, final Object... more)
    {
        final Rule sub = group(rule, more);
        return new Rule("oneOrMore", ctx -> repeat(ctx, sub));
    }

    public Rule test(final Object rule, final Object... more)
    {
        final Rule sub = group(rule, more);
        // test and testNot never consume input, and their inner matches fire no listener events.
        return new Rule("test", ctx -> lookAhead(ctx, sub));
    }

    public Rule testNot(final Object rule, final Object... more)
    {
        final Rule sub = group(rule, more);
        return new Rule("testNot", ctx -> !lookAhead(ctx, sub));
    }

    /**
     * A rule that asks the supplier for the rule to match on its first match, then keeps it
     */
    public Rule lazy(final Supplier<Rule> supplier)
    {
        // A one-slot array lets the lambda keep the rule once the supplier gives it, so later
        // matches reuse it without asking again.
        final Rule[] resolved = new Rule[1];
        return new Rule("lazy", ctx -> {
            if (resolved[0] == null)
                resolved[0] = supplier.get();
            return ctx.subMatch(resolved[0]);
        });
    }

    @SuppressWarnings("unchecked")
    public Rule toRule(final Object o)
    {
        if (o instanceof Rule)
            return (Rule) o;
        if (o instanceof Character)
            return ch((Character) o);
        if (o instanceof String)
            return string((String) o);
        if (o instanceof char[])
            return anyOf(new String((char[]) o));
        // The action's boolean result is the rule's result.
        if (o instanceof Action) {
            final Action<V> action = (Action<V>) o;
            return new Rule("action", ctx -> {
                final Context<V> actionContext = (Context<V>) ctx;
                setContext(actionContext);
                return action.run(actionContext);
            });
        }
        // Any other type, null included, ends here.
        throw new IllegalArgumentException("cannot make a rule of " + o);
    }

    private Rule group(final Object rule, final Object... more)
    {
        // One part is used as is; more parts become a sequence, so group(a, b, c) is sequence(a,
        // b, c).
        return more.length == 0 ? toRule(rule) : sequence(rule, more[0],
            Arrays.copyOfRange(more, 1, more.length));
    }

    private Rule[] toRules(final Object first, final Object second, final Object... more)
    {
        // Two fixed parts plus the extras, in argument order: three extras give an array of five.
        final Rule[] rules = new Rule[more.length + 2];
        rules[0] = toRule(first);
        rules[1] = toRule(second);
        for (int i = 0; i < more.length; i++)
            rules[i + 2] = toRule(more[i]);
        return rules;
    }

    /**
     * Returns true so that it can end a chain of && tests.
     */
    private static boolean advance(final MatcherContext<?> ctx, final int count)
    {
        ctx.setCurrentIndex(ctx.getCurrentIndex() + count);
        return true;
    }

    private static boolean matchString(final MatcherContext<?> ctx, final String s,
        final boolean ignoreCase)
    {
        final int start = ctx.getCurrentIndex();
        for (int i = 0; i < s.length(); i++) {
            final char c = ctx.getInputBuffer().charAt(start + i);
            final char expected = s.charAt(i);
            // With ignoreCase, "ABC" matches "aBc", since each pair is compared after
            // Character.toLowerCase.
            if (c != expected && !(ignoreCase
                && Character.toLowerCase(c) == Character.toLowerCase(expected)))
                return false;
        }
        return advance(ctx, s.length());
    }

    /**
     * Matches the rule again and again; stops on a failure or on a match that consumed nothing.
     */
    private static boolean repeat(final MatcherContext<?> ctx, final Rule sub)
    {
        boolean matched = false;
        int index = ctx.getCurrentIndex();
        while (ctx.subMatch(sub)) {
            matched = true;
            // A match that consumed nothing would repeat forever at the same index, so it counts
            // once and ends the loop: zeroOrMore(optional('a')) on "b" stops after one empty
            // match.
            if (ctx.getCurrentIndex() == index)
                break;
            index = ctx.getCurrentIndex();
        }
        return matched;
    }

    private static boolean lookAhead(final MatcherContext<?> ctx, final Rule sub)
    {
        final int index = ctx.getCurrentIndex();
        // Matched quietly, so nothing in the looked-ahead part reaches the listeners.
        final boolean matched = ctx.subMatch(sub, true);
        // The index goes back even on success, so the lookahead consumes nothing.
        ctx.setCurrentIndex(index);
        return matched;
    }
}
