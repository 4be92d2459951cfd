/*
 * Exercises a grappa parse runner, the per-frame values of Var and two support helpers. The
 * TinyParser grammar covers backtracking, a boolean action used as a predicate, and recursion
 * through a lazy rule.
 */
package com.github.fge.grappa;

import com.github.fge.grappa.parsers.BaseParser;
import com.github.fge.grappa.rules.Action;
import com.github.fge.grappa.rules.Rule;
import com.github.fge.grappa.run.ListeningParseRunner;
import com.github.fge.grappa.run.ParseEventListener;
import com.github.fge.grappa.run.ParsingResult;
import com.github.fge.grappa.run.context.Context;
import com.github.fge.grappa.support.Chars;
import com.github.fge.grappa.support.Var;
import com.github.fge.grappa.transform.LoadingOpcode;
import com.github.fge.grappa.transform.runtime.BaseVarInit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParsingRunnerTest
{
    /** word: letters then "!" or letters then "?" (backtracks out of the first); a digit only
     * when the predicate allows it; nested parentheses through a lazy rule. */
    static final class TinyParser extends BaseParser<Object>
    {
        boolean digitsAllowed;
        final Rule letters = oneOrMore(charRange('a', 'z')).label("letters");
        final Rule word = firstOf(sequence(letters, '!'), sequence(letters, '?'));
        /**
         * The action is evaluated at parse time, so changing digitsAllowed between runs changes
         * what the parser accepts.
         */
        final Rule digit = sequence((Action<Object>) c -> digitsAllowed, anyOf("0123456789"));
        /**
         * lazy defers reading this.nested, which is still null while this field's initializer
         * runs.
         */
        final Rule nested = firstOf(sequence('(', lazy(() -> this.nested), ')'), word, digit);
        final Rule main = sequence(nested, EOI);
    }

    /**
     * matched is a one-element array so the call can report success while it returns the events.
     */
    private static List<String> events(final TinyParser parser, final String input,
        final boolean[] matched)
    {
        final List<String> events = new ArrayList<>();
        final ListeningParseRunner<Object> runner = new ListeningParseRunner<>(parser.main);
        runner.registerListener(new ParseEventListener<Object>()
        {
            @Override
            public void matchSuccess(final Context<Object> context)
            {
                if (context.getRule().getLabel() != null)
                    events.add(context.getRule() + " " + context.getStartIndex() + "-"
                        + context.getCurrentIndex() + " " + context.getMatch());
            }

            @Override
            public void matchFailure(final Context<Object> context)
            {
                // A failing rule must leave the index where it started.
                assertEquals(context.getStartIndex(), context.getCurrentIndex());
            }
        });
        // Wrapping the input in two parentheses sends the parse through nested twice, so "abc"
        // starts at index 2.
        final ParsingResult<Object> result = runner.run("((" + input + "))");
        matched[0] = result.isSuccess();
        assertEquals("((" + input + "))", result.getInputBuffer().extract(0, 99));
        return events;
    }

    @Test
    public void runnerBacktracksTellsListenersAndAsksPredicates()
    {
        final TinyParser parser = new TinyParser();
        final boolean[] matched = new boolean[1];
        // letters matches 2-5 twice: once before '!' fails, and again in the second alternative
        // after backtracking.
        assertEquals(List.of("letters 2-5 abc", "letters 2-5 abc"),
            events(parser, "abc?", matched));
        assertTrue(matched[0]);
        events(parser, "7", matched);
        assertFalse(matched[0]);
        parser.digitsAllowed = true;
        events(parser, "7", matched);
        assertTrue(matched[0]);
        // The extra ')' leaves input after the closing parentheses, so EOI fails.
        events(parser, "abc?)", matched);
        assertFalse(matched[0]);
    }

    @Test
    public void varEntersAndLeavesNestedFrames()
    {
        final int[] count = new int[1];
        final Var<Integer> var = new Var<>(new BaseVarInit<Integer>("counter")
        {
            @Override
            public Integer get()
            {
                return ++count[0];
            }
        });
        // The initializer runs once per entered frame, giving 1 and then 2. Each exit restores the
        // outer value, and after the last exit the level is 0 while get still returns 1.
        assertTrue(var.enterFrame());
        var.enterFrame();
        assertEquals(2, var.get().intValue());
        var.exitFrame();
        assertEquals(1, var.get().intValue());
        var.exitFrame();
        assertEquals(0, var.getLevel());
        assertEquals(1, var.get().intValue());
    }

    @Test
    public void supportHelpers()
    {
        assertEquals("EOI", Chars.escape('\uffff'));
        assertEquals("\\n", Chars.escape('\n'));
        assertEquals("a", Chars.escape('a'));
        // A boolean loads with ILOAD like other int-sized types, and any reference loads with
        // ALOAD.
        assertEquals(Opcodes.ILOAD, LoadingOpcode.forType(Type.BOOLEAN_TYPE));
        assertEquals(Opcodes.ALOAD, LoadingOpcode.forType(Type.getType(String.class)));
    }

    @Test(expected = IllegalStateException.class)
    public void noLoadingOpcodeForVoid()
    {
        // A void value cannot be loaded, so forType throws.
        LoadingOpcode.forType(Type.VOID_TYPE);
    }
}
