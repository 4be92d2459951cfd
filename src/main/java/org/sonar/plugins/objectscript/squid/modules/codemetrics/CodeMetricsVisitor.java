package org.sonar.plugins.objectscript.squid.modules.codemetrics;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Grammar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pelranix.InterSystemsMetadata;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor.Metadata;
import org.sonar.squidbridge.SquidAstVisitor;
import org.sonar.squidbridge.api.SourceCode;

/** Sets LCOM4 per class, then DIT and WIT once every class is known. */
public final class CodeMetricsVisitor extends SquidAstVisitor<Grammar> {
    private final InterSystemsMetadata platform = InterSystemsMetadata.getInstance();
    private final String codeVersion;
    private final Map<SourceCode, AstNode> classes = new LinkedHashMap<>();

    public CodeMetricsVisitor(final String codeVersion) {
        this.codeVersion = codeVersion;
    }

    @Override
    public void init() {
        classes.clear();
        subscribeTo(ClassGrammar.CLASS);
    }

    @Override
    public void leaveNode(final AstNode cls) {
        final SourceCode file = getContext().peekSourceCode();
        file.setMeasure(CodeMetricDefs.LCOM4, lcom4(cls));
        classes.put(file, cls);
    }

    @Override
    public void destroy() {
        classes.forEach((file, cls) -> {
            final AstNode extendsList = cls.getFirstChild(ClassGrammar.EXTENDS_LIST);
            file.setMeasure(CodeMetricDefs.WIT,
                extendsList == null ? 0 : extendsList.getDescendants(References.CLASS).size());
            file.setMeasure(CodeMetricDefs.DIT,
                dit(cls.getFirstDescendant(ClassElements.CLASS).getTokenValue(), new HashSet<>()));
        });
    }

    /** 0 without a known parent, else 1 + the largest DIT of the known parents. */
    private int dit(final String name, final Set<String> path) {
        List<String> parents = Metadata.getExtendedClasses(name);
        if (parents == null) {
            final InterSystemsMetadata.ClassInfo info = platform.classOpen(codeVersion, name);
            parents = info == null ? List.of() : info.getParent();
        }
        if (!path.add(name.toUpperCase())) {
            return 0;
        }
        int depth = 0;
        for (final String parent : parents) {
            if (Metadata.isClass(parent) || platform.classExists(codeVersion, parent)) {
                depth = Math.max(depth, 1 + dit(parent, path));
            }
        }
        path.remove(name.toUpperCase());
        return depth;
    }

    /** The connected components among the methods: calls with ..M() and shared ..P join them. */
    private static int lcom4(final AstNode cls) {
        final List<AstNode> methods = cls.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
        final int[] root = new int[methods.size()];
        final Map<String, Integer> byName = new HashMap<>();
        for (int i = 0; i < root.length; i++) {
            root[i] = i;
            byName.putIfAbsent(ObjectScriptMethod.nameOf(methods.get(i)), i);
        }
        final Map<String, Integer> byProperty = new HashMap<>();
        for (int i = 0; i < root.length; i++) {
            for (final AstNode ref : methods.get(i).getDescendants(References.SELF_METHOD, References.SELF_PROPERTY)) {
                final Integer other = ref.is(References.SELF_METHOD) ? byName.get(ref.getTokenValue())
                    : byProperty.putIfAbsent(ref.getTokenValue(), i);
                if (other != null) {
                    root[find(root, i)] = find(root, other);
                }
            }
        }
        int components = 0;
        for (int i = 0; i < root.length; i++) {
            components += root[i] == i ? 1 : 0;
        }
        return components;
    }

    private static int find(final int[] root, final int i) {
        return root[i] == i ? i : find(root, root[i]);
    }
}
