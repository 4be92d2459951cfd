package org.pelranix.sonar.grappa;

import com.github.fge.grappa.rules.Rule;
import com.github.fge.grappa.run.ListeningParseRunner;
import com.sonar.sslr.api.Token;
import com.sonar.sslr.impl.Lexer;

import java.util.Objects;

import org.pelranix.sonar.grappa.listeners.ListenerSupplier;
import org.sonar.sslr.channel.Channel;
import org.sonar.sslr.channel.CodeReader;

/**
 * An SSLR channel that matches a grappa rule over all the remaining code; the listener hands
 * the tokens back through {@link #addToken(Token.Builder)}.
 */
public final class GrappaSslrLexer
    extends Channel<Lexer>
{
    private final Rule mainRule;
    private final ListenerSupplier supplier;
    private Lexer output;

    public GrappaSslrLexer(final Rule mainRule, final ListenerSupplier supplier)
    {
        this.mainRule = Objects.requireNonNull(mainRule);
        this.supplier = Objects.requireNonNull(supplier);
    }

    @Override
    public boolean consume(final CodeReader code, final Lexer lexer)
    {
        output = lexer;
        // Built before the code is read, so the listener sees where the code starts.
        final ListeningParseRunner<Token.Builder> runner = new ListeningParseRunner<>(mainRule);
        runner.registerListener(supplier.create(code, this));
        final StringBuilder text = new StringBuilder();
        while (code.peek() != -1)
            text.append((char) code.pop());
        runner.run(text);
        return true;
    }

    /**
     * Adds a token to the lexer being run, with that lexer's URI
     */
    public void addToken(final Token.Builder token)
    {
        output.addToken(token.setURI(output.getURI()).build());
    }
}
