/*
 * Finds calls to methods that cannot be resolved and reports each one as a violation. For every
 * class node, leaveNode records imports, properties and relationships, direct superclasses,
 * property classes and method nodes into maps that persist across all visited files. destroy runs
 * after every class has been visited and checks each stored method, so a lookup can use classes
 * from any file. A call counts as defined when it is found in the InterSystems metadata for the
 * configured version, in the project metadata, as a generated property method, in an ancestor, or
 * through an import.
 */
package org.sonar.objectscript.checks;

import com.google.common.annotations.VisibleForTesting;
import com.sonar.sslr.api.AstNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.pelranix.InterSystemsMetadata;
import org.sonar.api.config.Configuration;
import org.sonar.check.Rule;
import org.sonar.plugins.objectscript.api.ast.AstUtil;
import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.SetLhsGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.check.ObjectScriptClassCheck;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor;
import org.sonar.squidbridge.annotations.ActivatedByDefault;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;

/**
 * Check whether method used in the code is not exist in dependent metadata.
 */
@Rule(key = MethodNotFoundCheck.KEY, name = MethodNotFoundCheck.NAME,
    description = "A called method is not defined in its class nor in its ancestors.")
@ParametersAreNonnullByDefault
@ActivatedByDefault
public final class MethodNotFoundCheck extends ObjectScriptClassCheck {

    /**
     * Shared singleton; every lookup passes codeVersion, so results depend on the configured
     * version.
     */
    static final InterSystemsMetadata metadata = InterSystemsMetadata.getInstance();
    static final String NAME = "Method not found";

    @VisibleForTesting
    static final String KEY = "OS0080";
    @VisibleForTesting
    static final String MESSAGE = "Method %s is not defined ";

    /**
     * Class name to the property-class names that apply to it, from its own PropertyClass modifier
     * plus those implied by well-known parents; read by propertyMethods.
     */
    private final Map<String, HashSet<String>> propertyClass = new HashMap<>();

    /**
     * Keyed by node identity so each method node keeps its own entry, paired with the file it came
     * from, because violations are logged later in destroy.
     */
    private final Map<AstNode, SourceCode> methodBodies = new IdentityHashMap<>();
    /**
     * Class name to the superclass names written in its Extends list; an entry is only added the
     * first time a class name is seen.
     */
    private final Map<String, ArrayList<String>> extendedClasses = new HashMap<>();
    /**
     * Properties and relationships of all visited classes in one flat list, not grouped by class;
     * propertyMethods tests a method name against every entry.
     */
    private final ArrayList<PropertyInfo> nameProperties = new ArrayList<>();
    /**
     * Class name to the packages named in its Import clause; used to qualify short class names.
     */
    private final Map<String, ArrayList<String>> importPackages = new HashMap<>();

    private final String codeVersion ;

    public MethodNotFoundCheck(Configuration config) {
        // Keeps only digits and dots, so "v2021.1" becomes "2021.1", and a missing setting becomes
        // "".
        this.codeVersion =config.get("sonar.objectscript.codeVersion" ).orElse("") .replaceAll("[^\\d.]", "");
    }

    @Override
    public void leaveNode(AstNode astNode) {
        String className = astNode.getFirstDescendant(ClassElements.CLASS).getTokenValue();

        AstNode importNode = astNode.getFirstDescendant(ClassGrammar.IMPORT);
        if (importNode != null) {
            // Only the first IMPORT node of the class is read.
            List<AstNode> iPackages = importNode.getDescendants(References.PACKAGE);
            ArrayList<String> packages = new ArrayList<>();
            for (AstNode p : iPackages) {
                packages.add(p.getTokenValue());
            }
            importPackages.put(className, packages);
        }

        // method property
        List<AstNode> properties = astNode.getDescendants(PropertyGrammar.PROPERTY);
        for (AstNode property : properties) {
            // The property name is the second child's token.
            String nameProperty = property.getChildren().get(1).getTokenValue();
            // The type comes from the "As" clause; a property with no "As" clause gets "" as its
            // type.
            String typeProperty = (property.getFirstDescendant(AsClassGrammar.ASCLASS) == null ? "" : property
                    .getFirstDescendant(AsClassGrammar.ASCLASS).getFirstDescendant(References.CLASS).getTokenValue());
            nameProperties.add(new PropertyInfo(nameProperty, className, typeProperty));
        }
        // relationships are handled as properties
        List<AstNode> relations = astNode.getDescendants(ClassElements.RELATIONSHIP);
        for (AstNode relation : relations) {
            // For a relationship, the name is the token value of the relationship node itself.
            String nameProperty = relation.getTokenValue();
            String typeProperty = (relation.getFirstDescendant(AsClassGrammar.ASCLASS) == null ? "" : relation
                    .getFirstDescendant(AsClassGrammar.ASCLASS).getFirstDescendant(References.CLASS).getTokenValue());
            nameProperties.add(new PropertyInfo(nameProperty, className, typeProperty));
        }
        // Get all method of the current class
        List<AstNode> methods = astNode.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
        for (AstNode method : methods) {
            methodBodies.put(method, getEnclosingFile());
        }

        // Stays empty when the class was already in extendedClasses, so inherited property classes
        // are only added on the first visit of a class name.
        ArrayList<String> allParents = new ArrayList<String>();

        if (extendedClasses.get(className) == null) {
            AstNode extendList = astNode.getFirstChild(ClassGrammar.EXTENDS_LIST);
            if (extendList != null) {
                List<AstNode> listClass = extendList.getDescendants(References.CLASS);
                ArrayList<String> classesExtended = new ArrayList<String>();
                for (AstNode c : listClass) {
                    classesExtended.add(c.getTokenValue());
                    // Puts the same list object on each pass; an Extends list with no class
                    // references stores nothing.
                    extendedClasses.put(className, classesExtended);
                }
                allParents.addAll(classesExtended);
            }
        }

        HashSet<String> currentPropertyClass = new HashSet<String>();

        // get property class
        if (astNode.getFirstDescendant(ClassGrammar.CLASS_MODIFIERS) != null
                && astNode.getFirstDescendant(ClassGrammar.CLASS_MODIFIERS).getFirstDescendant(
                        ClassModifier.PROPERTYCLASS) != null) {
            // Takes every class reference under the parent of the PropertyClass modifier, so a
            // list of several property classes is collected in full.
            for (AstNode pc : astNode.getFirstDescendant(ClassGrammar.CLASS_MODIFIERS)
                    .getFirstDescendant(ClassModifier.PROPERTYCLASS).getParent().getDescendants(References.CLASS)) {
                currentPropertyClass.add(pc.getTokenValue());
            }
        }

        // inherit property class parent
        for (String parentClass : allParents) {
            String parentPropertyClass = "";
            // Maps known framework parents to the property classes they contribute; the two
            // %Library.Populate names are joined by a comma and split below.
            switch (parentClass) {
            case "%Persistent":
            case "%Library.Persistent":
                parentPropertyClass = "%Library.PersistentProperty";
                break;
            case "%Library.Populate":
                parentPropertyClass = "%Compiler.Type.Populate,%Library.CachePopulate";
                break;
            case "%XML.Adaptor":
                parentPropertyClass = "%XML.PropertyParameters";
                break;
            case "%JSON.Adaptor":
                parentPropertyClass = "%JSON.PropertyParameters";
                break;
            default:
                break;
            }
            if (!parentPropertyClass.isEmpty()) {
                currentPropertyClass.addAll(Arrays.asList(parentPropertyClass.split(",")));
            }
        }
        // Overwrites any earlier set for the same class name.
        propertyClass.put(className, currentPropertyClass);
    }

    @Override
    public void destroy() {
        // Runs only after all classes are visited, so the maps hold data from every file when
        // methods are checked.
        for (Map.Entry<AstNode, SourceCode> entry : methodBodies.entrySet()) {
            checkMethod(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Each method-call argument list is paired with the node just before it, which names the
     * method being called. Self calls are resolved against the enclosing class. ##class(X).M()
     * calls are resolved against X. Names starting with "%" are never reported.
     */
    private void checkMethod(AstNode body, SourceCode sourceCode) {
        List<AstNode> methodCalls = body.getDescendants(MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS);
        // Name of the class that holds the method; used to find that class's imports when a
        // ##class name is unqualified.
        String classFileName = body.getFirstAncestor(ClassGrammar.CLASS).getFirstChild(ClassElements.CLASS)
                .getTokenValue();

        for (AstNode methodCall : methodCalls) {
            AstNode caller = methodCall.getPreviousSibling();
            String methodName = caller.getTokenValue();
            // Non-null when the call sits inside $ORDER, $QUERY or $DATA.
            AstNode fnOrder = caller.getFirstAncestor(CosFunctionsGrammar.FN_ORDER, CosFunctionsGrammar.FN_QUERY,
                    CosFunctionsGrammar.FN_DATA);
            // The node before the caller's parent; null or "(" marks the call as the direct
            // argument of such a function.
            AstNode firstParameter = caller.getParent().getPreviousSibling();

            // Non-null when the call is the target of SET or MERGE, which is an assignment rather
            // than a call to check.
            AstNode ret = caller.getFirstAncestor(SetLhsGrammar.SET_LHS_ARG, CommandsGrammar.MERGE_LHS);
            if (methodName.startsWith("%")) {
                continue;
            }
            if (caller.is(References.SELF_METHOD)) {
                String className = caller.getFirstAncestor(ClassGrammar.CLASS).getFirstChild(ClassElements.CLASS)
                        .getTokenValue();
                // Skips the call if the method exists in the version metadata, if it is a
                // SET/MERGE target, or if it is inside $ORDER/$QUERY/$DATA with nothing or "("
                // before its parent.
                if (metadata.methodExists(codeVersion, className, methodName) || ret != null
                        || (fnOrder != null && (fnOrder == null || firstParameter == null || firstParameter.getType().equals(Symbols.LPAREN)))) {
                    continue;
                }

                // A property with the method's name is also accepted, so property-style access is
                // not reported.
                if (MetadataVisitor.Metadata.containsMethod(className, methodName) || propertyMethods(className, methodName)
                        || containsParents(className, methodName) || MetadataVisitor.Metadata.containsProperty(className, methodName)) {
                    continue;
                }
                generateViolation(methodName, sourceCode, caller.getTokenLine());
            } else if (caller.is(References.METHOD)) {
                AstNode parent = caller.getParent();
                // Only handles the ##class(X).M form with exactly one dot.
                if (parent.is(HashReferenceGrammar.CLASS) && parent.getChildren(Symbols.DOT).size() == 1) {
                    // onlyClass keeps the name as written, for import lookup; className is the
                    // name made full by AstUtil.
                    String onlyClass = parent.getFirstChild(References.CLASS).getTokenValue();
                    String className = AstUtil.getFullClassName(parent.getFirstChild(References.CLASS));

                    if (metadata.methodExists(codeVersion, className, methodName)) {
                        continue;
                    }

                    if (propertyMethods(className, methodName) || containsParents(className, methodName)
                            || containsInPackage(onlyClass, methodName, classFileName) || MetadataVisitor.Metadata.containsMethod(className, methodName)) {
                        continue;
                    }
                    // Class names starting with "csp" are never reported.
                    if (className.startsWith("csp")) {
                        continue;
                    }
                    generateViolation(methodName, sourceCode, caller.getTokenLine());
                }
            }
        }
    }

    /**
     * Matches generated property methods: when the method name starts with a known property name,
     * the rest is looked up as a method. For example, property "Name" and call "NameGet" give
     * suffix "Get". The suffix is searched in the property's type, then in the class's property
     * classes, then in %Library.Object and %Compiler.Type.Object. Properties from every visited
     * class are tried, not only those of className.
     */
    private boolean propertyMethods(String className, String method) {
        // test class system
        ArrayList<String> classList = new ArrayList<>();
        if (propertyClass.get(className) != null) {
            classList.addAll(propertyClass.get(className));
        }
        classList.add("%Library.Object");
        classList.add("%Compiler.Type.Object");
        for (PropertyInfo nameProperty : nameProperties) {
            if (method.startsWith(nameProperty.name)) {
                String suffix = method.substring(nameProperty.name.length());

                if (metadata.methodExists(codeVersion, nameProperty.typeProperty, suffix)) {
                    return true;
                }
                for (String propertyClassName : classList) {
                    if (metadata.methodExists(codeVersion, propertyClassName, suffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Qualifies an unqualified class name with each package imported by the calling class. For
     * example, import "Pkg" and class "Util" give "Pkg.Util". That name is then looked up in
     * project metadata and its ancestors.
     */
    private boolean containsInPackage(String classToSearch, String method, String classFile) {

        // название класса уже полное, то не переназначаем
        if (classToSearch.indexOf('.') != -1) {
            return false;
        }
        // Imports are looked up by the calling class's name, not by the called class.
        List<String> importsPack = this.importPackages.get(classFile);
        if (importsPack != null) {
            for (String p : importsPack) {
                String realNameClass = p + "." + classToSearch;
                if (MetadataVisitor.Metadata.containsMethod(realNameClass, method) || containsParents(realNameClass, method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the superclasses of className, taken from the project Extends lists and, for known
     * classes, from the version metadata. Each parent is checked in the metadata and for generated
     * property methods. If className has imports, each parent is then tried under each imported
     * package; otherwise the search recurses into the parent.
     */
    private boolean containsParents(String className, String methodName) {
        ArrayList<String> parents = null;
        parents = extendedClasses.get(className);
        if (parents == null) {
            parents = new ArrayList<>();
        }
        if (metadata.classExists(codeVersion, className)) {
            // Adds to the list object taken from extendedClasses when one is stored there.
            parents.addAll(metadata.classOpen(codeVersion, className).getParent());
        }
        List<String> importsPack = this.importPackages.get(className);
        if (parents != null) {
            for (String nameParent : parents) {
                if (metadata.methodExists(codeVersion, nameParent, methodName)) {
                    return true;
                }
                if (propertyMethods(nameParent, methodName)) {
                    return true;
                }
                if (importsPack != null) {
                    for (String p : importsPack) {
                        String realNameClass = p + "." + nameParent;
                        if (MetadataVisitor.Metadata.containsMethod(realNameClass, methodName)) {
                            return true;
                        }
                        if (metadata.methodExists(codeVersion, realNameClass, methodName)) {
                            return true;
                        }
                    }
                } else {
                    if (containsParents(nameParent, methodName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Produces e.g. "Method Foo is not defined " on the caller's line in the file recorded for
     * that method.
     */
    private void generateViolation(String methodName, SourceCode sourceCode, int line) {
        String msg = String.format(MESSAGE, methodName);
        CheckMessage message = new CheckMessage(this, msg);
        message.setLine(line);
        sourceCode.log(message);
    }

    /**
     * One property or relationship: its name, declaring class and declared type; equality and
     * hashing use the outer instance, className and name, and ignore typeProperty.
     */
    private class PropertyInfo {
        private final String name;
        private final String className;
        private final String typeProperty;

        public PropertyInfo(String name, String className, String typeProperty) {
            this.name = name;
            this.className = className;
            this.typeProperty = typeProperty;
        }

        private MethodNotFoundCheck getOuterType() {
            return MethodNotFoundCheck.this;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((className == null) ? 0 : className.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PropertyInfo other = (PropertyInfo) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (className == null) {
                if (other.className != null)
                    return false;
            } else if (!className.equals(other.className))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        public String getName() {
            return this.name;
        }

        public String getClassName() {
            return this.className;
        }

    }

}
