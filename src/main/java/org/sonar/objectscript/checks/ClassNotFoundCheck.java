/*
 * Reports references to classes that neither the platform metadata nor the analysed project
 * defines. leaveNode, called once per class node, records the class's name, the packages it
 * imports, and each class reference that a method call goes through, along with the file
 * containing it. destroy then checks every recorded reference, so it relies on all leaveNode calls
 * having run first; that way a reference to a project class analysed later is still resolved.
 */
package org.sonar.objectscript.checks;

import com.google.common.annotations.VisibleForTesting;
import com.sonar.sslr.api.AstNode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.pelranix.InterSystemsMetadata;
import org.sonar.api.config.Configuration;
import org.sonar.check.Rule;
import org.sonar.plugins.objectscript.api.ast.AstUtil;
import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.check.ObjectScriptClassCheck;
import org.sonar.squidbridge.annotations.ActivatedByDefault;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;

@Rule(key = ClassNotFoundCheck.KEY, name = ClassNotFoundCheck.NAME,
    description = "A class named in ##class(...) is neither in the project nor in the platform.")
@ParametersAreNonnullByDefault
@ActivatedByDefault
public final class ClassNotFoundCheck
    extends ObjectScriptClassCheck
{
    static final InterSystemsMetadata metadata
        = InterSystemsMetadata.getInstance();

    static final String NAME = "Class not found";
    @VisibleForTesting
    static final String KEY = "OS0077";
    @VisibleForTesting
    static final String MESSAGE = "Class %s not found ";

    /**
     * Class names recorded by leaveNode, searched by full reference name in checkClassReference
     * and by package-qualified name in containsInPackage.
     */
    private final ArrayList<String> nameClasses = new ArrayList<>();
    private final Map<String, ArrayList<String>> importPackages
        = new IdentityHashMap<>();
    /**
     * Each recorded class reference node mapped to the file it appeared in, so destroy can log
     * against that file.
     */
    private final Map<AstNode, SourceCode> callsClasses
        = new IdentityHashMap<>();

    private final String codeVersion;

    public ClassNotFoundCheck (final Configuration config)
    {
        // Keeps only digits and dots, so "2017.2.1 (Build 801)" becomes "2017.2.1801"; a missing
        // property gives an empty string.
        this.codeVersion
            = config.get("sonar.objectscript.codeVersion").orElse("")
                .replaceAll("[^\\d.]", "");
    }

    @Override
    public void leaveNode(final AstNode astNode)
    {
        final String className = astNode.getFirstDescendant(ClassElements.CLASS)
            .getTokenValue();

        nameClasses.add(
            astNode.getFirstDescendant(ClassElements.CLASS)
                .getTokenValue());

        final List<AstNode> methodCalls
            = astNode.getDescendants(MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS);

        final AstNode importNode
            = astNode.getFirstDescendant(ClassGrammar.IMPORT);

        if(importNode != null) {
            final List<AstNode> iPackages = importNode.getDescendants(
                References.PACKAGE);
            final ArrayList<String> packages = new ArrayList<>();
            for(AstNode p : iPackages)
                packages.add(p.getTokenValue());
            // Imports are stored under the name of the class that declares them, which
            // checkClassReference later looks up through the reference's enclosing class.
            importPackages.put(className, packages);
        }
        for (final AstNode methodCall : methodCalls)
        {
            // The node before an argument list is what is being called; only a method whose parent
            // is a class reference with exactly one dot child is recorded.
            final AstNode caller = methodCall.getPreviousSibling();
            if (caller.is(References.METHOD)) {
                AstNode parent = caller.getParent();
                if (parent.is(HashReferenceGrammar.CLASS) && parent.getChildren(Symbols.DOT).size()
                    == 1) {
                    // getFirstChild may return null here; checkClassReference skips null keys.
                    callsClasses.put(parent.getFirstChild(References.CLASS),
                        getEnclosingFile());
                }
            }
        }

    }

    @Override
    public void destroy() {
        for (Map.Entry<AstNode, SourceCode> entry : callsClasses.entrySet()) {
            checkClassReference(entry.getKey(), entry.getValue());
        }
    }

    private void checkClassReference(final AstNode classReference, SourceCode sourceCode) {
        if (classReference != null) {
            String nameClass = AstUtil.getFullClassName(classReference);
            // Name of the class containing the reference, the key under which leaveNode stored its
            // imports.
            String className = classReference.getFirstAncestor(ClassGrammar.CLASS).getFirstChild(ClassElements.CLASS).getTokenValue();

            // A report needs all of these: unknown to the metadata for codeVersion, not found
            // through the enclosing class's imports, not among the project's class names, and not
            // starting with "csp".
            if (!metadata.classExists(codeVersion, nameClass) && !containsInPackage(classReference.getTokenValue(), className)) {
                if (!nameClasses.contains(nameClass) && !nameClass.startsWith("csp")) {
                    String msg = String.format(MESSAGE, nameClass);
                    CheckMessage message = new CheckMessage(this, msg);
                    message.setLine(classReference.getTokenLine());
                    sourceCode.log(message);
                }
            }
        }
    }

    private boolean containsInPackage(final String classToSearch, final String classFile) {
        // An already dotted name is not resolved through imports; otherwise, with import My.Pkg
        // and reference Util, the project must hold My.Pkg.Util.
        if (classToSearch.indexOf('.') != -1)
            return false;
        final List<String> importsPack = importPackages.get(classFile);
        if (importsPack != null) {
            for (String p : importsPack) {

                if (nameClasses.contains(p + "." + classToSearch))
                    return true;
            }
        }
        return false;
    }
}
