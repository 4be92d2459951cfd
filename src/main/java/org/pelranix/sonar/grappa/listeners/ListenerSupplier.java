/*
 * Factory that builds a parse event listener producing token builders for one code reader and
 * lexer; the returned listener must not be null.
 */
package org.pelranix.sonar.grappa.listeners;

import com.github.fge.grappa.run.ParseEventListener;
import com.sonar.sslr.api.Token;

import javax.annotation.Nonnull;

import org.pelranix.sonar.grappa.GrappaSslrLexer;
import org.sonar.sslr.channel.CodeReader;

@FunctionalInterface
public interface ListenerSupplier
{
    @Nonnull
    ParseEventListener<Token.Builder> create(CodeReader code, GrappaSslrLexer lexer);
}
