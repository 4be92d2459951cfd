package org.sonar.plugins.objectscript.metadata;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.pelranix.InterSystemsMetadata;
import org.sonar.plugins.objectscript.api.ast.AstUtil;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MemberGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.squidbridge.SquidAstVisitor;

/** Gathers the project's classes into {@link Metadata} before the checks report. */
public final class MetadataVisitor extends SquidAstVisitor<Grammar> {

    @Override
    public void init() {
        Metadata.CLASSES.clear();
        subscribeTo(ClassGrammar.CLASS);
    }

    @Override
    public void visitNode(final AstNode cls) {
        final String name = cls.getFirstDescendant(ClassElements.CLASS).getTokenValue();
        final ClassData data = new ClassData();
        final AstNode extendsList = cls.getFirstChild(ClassGrammar.EXTENDS_LIST);
        if (extendsList != null) {
            for (final AstNode parent : extendsList.getDescendants(References.CLASS)) {
                data.parents.add(AstUtil.getFullClassName(parent.getTokenValue(), name));
            }
        }
        for (final AstNode method : cls.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD)) {
            final AstNode decl = method.getFirstChild(MethodGrammar.METHOD_DECLARATION,
                MethodGrammar.CLASSMETHOD_DECLARATION);
            data.methods.put(ObjectScriptMethod.nameOf(method), decl == null ? null : typeOf(decl));
        }
        for (final AstNode member : cls.getDescendants(PropertyGrammar.PROPERTY, PropertyGrammar.RELATIONSHIP,
                MemberGrammar.PARAMETER)) {
            data.properties.put(member.getChildren().get(1).getTokenValue(), typeOf(member));
        }
        Metadata.CLASSES.put(key(name), data);
    }

    @CheckForNull
    private static String typeOf(final AstNode member) {
        final AstNode as = member.getFirstChild(AsClassGrammar.ASCLASS);
        final AstNode type = as == null ? null : as.getFirstDescendant(References.CLASS);
        return type == null ? null : type.getTokenValue();
    }

    private static String key(final String name) {
        return name.toUpperCase(Locale.ROOT);
    }

    private static final class ClassData {
        private final ArrayList<String> parents = new ArrayList<>();
        private final Map<String, String> methods = new HashMap<>();
        private final Map<String, String> properties = new HashMap<>();
    }

    /**
     * The project's classes. Class names compare without regard to case; members are looked up in
     * the class and then in its project ancestors.
     */
    public static final class Metadata {
        private static final Map<String, ClassData> CLASSES = new HashMap<>();

        private Metadata() {
        }

        public static boolean isClass(@Nullable final String name) {
            return name != null && CLASSES.containsKey(key(name));
        }

        /** The direct parents (full names), or null for a class outside the project. */
        @CheckForNull
        public static ArrayList<String> getExtendedClasses(@Nullable final String name) {
            final ClassData data = name == null ? null : CLASSES.get(key(name));
            return data == null ? null : data.parents;
        }

        public static boolean containsMethod(@Nullable final String className, final String method) {
            return find(className, true, method, new HashSet<>()) != null;
        }

        public static boolean containsProperty(@Nullable final String className, final String property) {
            return find(className, false, property, new HashSet<>()) != null;
        }

        @CheckForNull
        public static String getMethodReturnType(@Nullable final String className, final String method) {
            final ClassData data = find(className, true, method, new HashSet<>());
            return data == null ? null : data.methods.get(method);
        }

        /** The type of a property, relationship or parameter. */
        @CheckForNull
        public static String getPropertyType(@Nullable final String className, final String property) {
            final ClassData data = find(className, false, property, new HashSet<>());
            return data == null ? null : data.properties.get(property);
        }

        /** True when ancestor is a parent of className, directly or not. */
        public static boolean containsExtendedClasses(@Nullable final String className,
                @Nullable final String ancestor) {
            if (className == null || ancestor == null) {
                return false;
            }
            final String wanted = key(AstUtil.getFullClassName(ancestor, className));
            final Set<String> seen = new HashSet<>();
            final List<String> todo = new ArrayList<>(List.of(className));
            while (!todo.isEmpty()) {
                final String current = todo.remove(todo.size() - 1);
                if (!seen.add(key(current))) {
                    continue;
                }
                List<String> parents = getExtendedClasses(current);
                if (parents == null) {
                    final InterSystemsMetadata.ClassInfo info = InterSystemsMetadata.getInstance().classOpen("",
                        current);
                    parents = info == null ? List.of() : info.getParent();
                }
                for (final String parent : parents) {
                    if (key(parent).equals(wanted)) {
                        return true;
                    }
                    todo.add(parent);
                }
            }
            return false;
        }

        @CheckForNull
        private static ClassData find(@Nullable final String className, final boolean method, final String member,
                final Set<String> seen) {
            final ClassData data = className == null ? null : CLASSES.get(key(className));
            if (data == null || !seen.add(key(className))) {
                return null;
            }
            if ((method ? data.methods : data.properties).containsKey(member)) {
                return data;
            }
            for (final String parent : data.parents) {
                final ClassData found = find(parent, method, member, seen);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
