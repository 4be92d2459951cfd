/*
 * Computes three class metrics and sets them on each class's source file. LCOM4 is set when a
 * class node is left, from that class alone, and the node is kept with its file. WIT and DIT are
 * set in destroy, because DIT follows parents through Metadata, which is complete only after every
 * file is visited. For classes outside the project, DIT falls back to the platform's class data,
 * queried with the configured code version.
 */
package org.sonar.plugins.objectscript.squid.modules.codemetrics;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.Grammar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pelranix.InterSystemsMetadata;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor.Metadata;
import org.sonar.squidbridge.SquidAstVisitor;
import org.sonar.squidbridge.api.SourceCode;

/** Sets LCOM4 on each class's file, then DIT and WIT once every class is known. */
public final class CodeMetricsVisitor extends SquidAstVisitor<Grammar> {
  private final InterSystemsMetadata platform = InterSystemsMetadata.getInstance();
  private final String codeVersion;
  private final Map<SourceCode, AstNode> classes = new LinkedHashMap<>();

  public CodeMetricsVisitor(String codeVersion) {
    this.codeVersion = codeVersion;
  }

  @Override
  public void init() {
    classes.clear();
    subscribeTo(ClassGrammar.CLASS);
  }

  @Override
  public void leaveNode(AstNode cls) {
    SourceCode file = getContext().peekSourceCode();
    file.setMeasure(CodeMetricDefs.LCOM4, lcom4(cls));
    classes.put(file, cls);
  }

  @Override
  public void destroy() {
    classes.forEach((file, cls) -> {
      AstNode extendsList = cls.getFirstChild(ClassGrammar.EXTENDS_LIST);
      // Every class reference in the Extends list counts, known or not, so Extends (A.L1, X.Y,
      // %Populate, %XML.Adaptor) gives 4.
      file.setMeasure(CodeMetricDefs.WIT, extendsList == null ? 0 : extendsList.getDescendants(References.CLASS).size());
      file.setMeasure(CodeMetricDefs.DIT, dit(cls.getFirstDescendant(ClassElements.CLASS).getTokenValue(), 0));
    });
  }

  /** 0 without a known parent, else 1 + the largest DIT of the known parents. */
  private int dit(String name, int depth) {
    // Project parents are used first; otherwise the platform is asked, and a class it does not
    // know has no parents.
    List<String> parents = Metadata.getExtendedClasses(name);
    if (parents == null) {
      InterSystemsMetadata.ClassInfo info = platform.classOpen(codeVersion, name);
      parents = info == null ? List.of() : info.getParent();
    }
    int dit = 0;
    for (String parent : parents) {
      // A parent known to neither source adds nothing, and the depth cap of 100 makes a cyclic
      // Extends list end.
      if (depth < 100 && (Metadata.isClass(parent) || platform.classExists(codeVersion, parent))) {
        dit = Math.max(dit, 1 + dit(parent, depth + 1));
      }
    }
    return dit;
  }

  /** The connected components among the methods; ..M() calls and shared ..P properties join them. */
  private static int lcom4(AstNode cls) {
    List<AstNode> methods = cls.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
    int[] root = new int[methods.size()];
    Map<String, Integer> byName = new HashMap<>();
    for (int i = 0; i < root.length; i++) {
      root[i] = i;
      byName.putIfAbsent(ObjectScriptMethod.nameOf(methods.get(i)), i);
    }
    Map<String, Integer> byProperty = new HashMap<>();
    int components = root.length;
    for (int i = 0; i < root.length; i++) {
      for (AstNode ref : methods.get(i).getDescendants(References.SELF_METHOD, References.SELF_PROPERTY)) {
        // putIfAbsent returns null for a property's first user and that first method for every
        // later user, so all users are joined; a call to a method absent from this class also
        // yields null.
        Integer other = ref.is(References.SELF_METHOD) ? byName.get(ref.getTokenValue())
          : byProperty.putIfAbsent(ref.getTokenValue(), i);
        if (other != null && root(root, i) != root(root, other)) {
          root[root(root, i)] = root(root, other);
          // Components start at the method count and drop by one per merge: with A calling B, and
          // C and D sharing P, five methods give 3.
          components--;
        }
      }
    }
    return components;
  }

  private static int root(int[] root, int i) {
    return root[i] == i ? i : root(root, root[i]);
  }
}
