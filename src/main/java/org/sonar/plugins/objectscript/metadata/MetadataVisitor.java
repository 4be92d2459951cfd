/*
 * Collects each parsed class's upper-cased name, full parent names, method return types and
 * property, relationship and parameter types into the static CLASSES map, which init empties for
 * each scan. Metadata answers lookups from that map, matching class names regardless of case and
 * member names exactly. Its find walks a class and then its project ancestors breadth-first,
 * skipping classes outside the project and any already seen. The map is complete only after every
 * file is visited, so CodeMetricsVisitor reads it in destroy.
 */
package org.sonar.plugins.objectscript.metadata;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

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

/** Gathers the project's classes into {@link Metadata}, for the checks' destroy(). */
public final class MetadataVisitor extends SquidAstVisitor<Grammar> {

  @Override
  public void init() {
    // The map is static and outlives this visitor, so without clearing a later scan would see an
    // earlier scan's classes.
    Metadata.CLASSES.clear();
    subscribeTo(ClassGrammar.CLASS);
  }

  @Override
  public void visitNode(AstNode cls) {
    String name = cls.getFirstDescendant(ClassElements.CLASS).getTokenValue();
    ClassData data = new ClassData(name.toUpperCase(), new ArrayList<>(), new HashMap<>(), new HashMap<>());
    AstNode extendsList = cls.getFirstChild(ClassGrammar.EXTENDS_LIST);
    if (extendsList != null) {
      for (AstNode parent : extendsList.getDescendants(References.CLASS)) {
        // Extends names are resolved against this class's own name, so parents are stored as full
        // names.
        data.parents().add(AstUtil.getFullClassName(parent.getTokenValue(), name));
      }
    }
    for (AstNode method : cls.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD)) {
      data.methods().put(ObjectScriptMethod.nameOf(method),
        typeOf(method.getFirstChild(MethodGrammar.METHOD_DECLARATION, MethodGrammar.CLASSMETHOD_DECLARATION)));
    }
    for (AstNode member : cls.getDescendants(PropertyGrammar.PROPERTY, PropertyGrammar.RELATIONSHIP,
        MemberGrammar.PARAMETER)) {
      // The second child is the name after the keyword, so Property Name As %String stores Name
      // mapped to %String; a member without As maps to null.
      data.properties().put(member.getChildren().get(1).getTokenValue(), typeOf(member));
    }
    Metadata.CLASSES.put(data.name(), data);
  }

  /** The type after As, as written, or null. */
  private static String typeOf(AstNode member) {
    // The first class reference under As is returned as written, not resolved to a full name, and
    // any missing step yields null.
    AstNode as = member == null ? null : member.getFirstChild(AsClassGrammar.ASCLASS);
    AstNode type = as == null ? null : as.getFirstDescendant(References.CLASS);
    return type == null ? null : type.getTokenValue();
  }

  /**
   * The type maps may hold null values, so lookups test containsKey rather than get.
   */
  private record ClassData(String name, ArrayList<String> parents, Map<String, String> methods,
      Map<String, String> properties) {
  }

  /**
   * The project's classes, names compared without regard to case. Members are looked up in the
   * class, then in its project ancestors.
   */
  public static final class Metadata {
    private static final Map<String, ClassData> CLASSES = new HashMap<>();

    private Metadata() {
    }

    public static boolean isClass(String name) {
      return get(name) != null;
    }

    /** The direct parents (full names), or null for a class outside the project. */
    public static ArrayList<String> getExtendedClasses(String name) {
      ClassData data = get(name);
      return data == null ? null : data.parents();
    }

    public static boolean containsMethod(String className, String method) {
      return find(className, c -> c.methods().containsKey(method)) != null;
    }

    public static boolean containsProperty(String className, String property) {
      return find(className, c -> c.properties().containsKey(property)) != null;
    }

    public static String getMethodReturnType(String className, String method) {
      ClassData data = find(className, c -> c.methods().containsKey(method));
      return data == null ? null : data.methods().get(method);
    }

    /** The type of a property, relationship or parameter. */
    public static String getPropertyType(String className, String property) {
      ClassData data = find(className, c -> c.properties().containsKey(property));
      return data == null ? null : data.properties().get(property);
    }

    /** True when ancestor is a project ancestor of className. */
    public static boolean containsExtendedClasses(String className, String ancestor) {
      // The ancestor is resolved once, against className, and compared regardless of case with the
      // parents of the class and of each project ancestor; a null className yields false.
      String wanted = className == null || ancestor == null ? "" : AstUtil.getFullClassName(ancestor, className);
      return find(className, c -> c.parents().stream().anyMatch(wanted::equalsIgnoreCase)) != null;
    }

    private static ClassData get(String name) {
      return name == null ? null : CLASSES.get(name.toUpperCase());
    }

    /** The first of the class and its project ancestors that passes the test. */
    private static ClassData find(String className, Predicate<ClassData> test) {
      Set<String> seen = new HashSet<>();
      List<String> todo = new ArrayList<>();
      // Taking from the front makes the walk breadth-first: for C Extends (B1, B2) with B1 Extends
      // D, the order is C, B1, B2, D.
      todo.add(className);
      while (!todo.isEmpty()) {
        ClassData data = get(todo.remove(0));
        // Null means a class outside the project, which is skipped along with its ancestors; a
        // name reached again through a diamond or a cycle is not tested twice, so cyclic Extends
        // lists end.
        if (data != null && seen.add(data.name())) {
          if (test.test(data)) {
            return data;
          }
          todo.addAll(data.parents());
        }
      }
      return null;
    }
  }
}
