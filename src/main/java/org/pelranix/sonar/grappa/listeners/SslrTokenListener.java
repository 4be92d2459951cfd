package org.pelranix.sonar.grappa.listeners;

import com.github.fge.grappa.buffers.InputBuffer;
import com.github.fge.grappa.run.ParseEventListener;
import com.github.fge.grappa.run.ParsingResult;
import com.github.fge.grappa.run.context.Context;
import com.github.fge.grappa.support.Chars;
import com.github.fge.grappa.support.Position;
import com.sonar.sslr.api.Token;
import com.sonar.sslr.api.TokenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelranix.sonar.grappa.GrappaSslrLexer;
import org.sonar.sslr.channel.CodeReader;

/**
 * Makes an SSLR token of each successful match of a rule labelled with a {@link TokenType}.
 * Tokens made inside a rule that fails, or inside a token rule, are dropped. A failed run throws
 * an {@link IllegalStateException} naming the furthest position reached.
 */
public final class SslrTokenListener
    extends ParseEventListener<Token.Builder>
{
    /**
     * The default supplier
     */
    public static final ListenerSupplier DEFAULT = SslrTokenListener::new;

    private final GrappaSslrLexer lexer;
    private final int firstLine;
    private final int firstColumn;
    private final List<Token.Builder> tokens = new ArrayList<>();
    /**
     * The token count when each open rule match began
     */
    private int[] marks = new int[64];
    private int depth;
    private int furthest;

    public SslrTokenListener(final CodeReader code, final GrappaSslrLexer lexer)
    {
        this.lexer = lexer;
        firstLine = code.getLinePosition();
        firstColumn = code.getColumnPosition();
    }

    @Override
    public void beforeMatch(final Context<Token.Builder> context)
    {
        if (depth == marks.length)
            marks = Arrays.copyOf(marks, depth * 2);
        marks[depth++] = tokens.size();
        furthest = Math.max(furthest, context.getCurrentIndex());
    }

    @Override
    public void matchSuccess(final Context<Token.Builder> context)
    {
        final int mark = marks[--depth];
        final Object label = context.getRule().getLabel();
        if (!(label instanceof TokenType) || context.getStartIndex() == context.getCurrentIndex())
            return;
        tokens.subList(mark, tokens.size()).clear();
        final Position position = context.getInputBuffer().getPosition(context.getStartIndex());
        tokens.add(Token.builder().setType((TokenType) label)
            .setValueAndOriginalValue(context.getMatch())
            .setLine(position.getLine() + firstLine - 1)
            .setColumn(position.getColumn() - 1 + (position.getLine() == 1 ? firstColumn : 0)));
    }

    @Override
    public void matchFailure(final Context<Token.Builder> context)
    {
        tokens.subList(marks[--depth], tokens.size()).clear();
    }

    @Override
    public void afterParse(final ParsingResult<Token.Builder> result)
    {
        if (result.isSuccess()) {
            tokens.forEach(lexer::addToken);
            return;
        }
        final InputBuffer buffer = result.getInputBuffer();
        final Position position = buffer.getPosition(furthest);
        throw new IllegalStateException(String.format(
            "Lexing failed at line %d, column %d: unexpected character '%s'",
            position.getLine() + firstLine - 1, position.getColumn(),
            Chars.escape(buffer.charAt(furthest))));
    }
}
