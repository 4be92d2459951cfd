/*
 * Finds assignments to properties that cannot be resolved and reports each one. leaveNode stores
 * every method node with its file. destroy then checks each method after all files are visited.
 * Within a method, DIM declarations and SET arguments are read in the order returned, and the
 * class held by each local (or local.property) is tracked from %New calls and from class-method
 * calls whose return type is a class. A SET to var.Prop is reported when the property is missing
 * from the project metadata and from the version metadata of that class and its ancestors.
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
import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.SetLhsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.check.ObjectScriptClassCheck;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor;
import org.sonar.squidbridge.annotations.ActivatedByDefault;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;

/**
 * Check whether property used in the code is not exist in dependent metadata.
 */
@Rule(key = PropertyNotFoundCheck.KEY, name = PropertyNotFoundCheck.NAME,
    description = "A property is not defined in its variable's class nor in its ancestors.")
@SqaleConstantRemediation("1h")
@ParametersAreNonnullByDefault
@ActivatedByDefault
public final class PropertyNotFoundCheck extends ObjectScriptClassCheck {

    static final String NAME = "Property not found";

    @VisibleForTesting
    static final String KEY = "OS0081";
    @VisibleForTesting
    static final String MESSAGE = "Property %s is not defined ";

    /**
     * Identity map from method node to the file it belongs to, so violations can be logged in
     * destroy against the right file.
     */
    private final Map<AstNode, SourceCode> methodBodies = new IdentityHashMap<>();

    /**
     * Shared singleton, queried with codeVersion.
     */
    static final InterSystemsMetadata metadata = InterSystemsMetadata.getInstance();
    
      private final String codeVersion ;

    public PropertyNotFoundCheck(Configuration config) {
        // Keeps only digits and dots of the configured version, e.g. "v2021.1" becomes "2021.1"; a
        // missing setting becomes "".
        this.codeVersion =config.get("sonar.objectscript.codeVersion" ).orElse("") .replaceAll("[^\\d.]", "");
    }


    @Override
    public void leaveNode(AstNode astNode) {
        // Get all method of the current class
        List<AstNode> methods = astNode.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
        for (AstNode method : methods) {
            methodBodies.put(method, getEnclosingFile());
        }
    }

    @Override
    public void destroy() {
        for (Map.Entry<AstNode, SourceCode> entry : methodBodies.entrySet()) {
            checkMethod(entry.getKey(), entry.getValue());
        }
    }

    private void checkMethod(AstNode body, SourceCode sourceCode) {

        // Entries are handled in the order returned, so a property check only sees types recorded
        // by earlier declarations or assignments.
        List<AstNode> allLocals = body.getDescendants(PreprocessorGrammar.DIM_VARS,
                CommandsGrammar.SET_COMMAND_ARGUMENT);
        // Names to known classes for this method only; rebuilt for each method.
        ArrayList<PropertyInfo> varDecl = new ArrayList<PropertyInfo>();
        for (AstNode local : allLocals) {
            // Token value of the first token, i.e. the assigned local's name.
            String varname = local.getTokenValue();
            String parentName = varname;

            AstNode expression = local.getFirstChild(ExpressionGrammar.EXPRESSION);
            if (expression != null) {
                // Only the first method reference in the right-hand side decides the type.
                AstNode newObject = expression.getFirstDescendant(References.METHOD);
                if (newObject != null) {
                    // For example, "set obj = ##class(Pkg.A).%New()" records obj as Pkg.A; when
                    // the target is obj.Child, the name recorded is "obj.Child".
                    if (newObject.getTokenValue().equals("%New")) {
                        AstNode parentnewObject = newObject.getParent();
                        AstNode classVar = parentnewObject.getFirstDescendant(References.CLASS);
                        if (classVar != null) {
                            if (!local.getType().equals(PreprocessorGrammar.DIM_VARS)) {
                                AstNode lhsNode = local.getFirstDescendant(SetLhsGrammar.SET_LHS_ARG);
                                if (lhsNode != null) {
                                    AstNode lhsNodeProperty = lhsNode.getFirstDescendant(References.PROPERTY);
                                    if (lhsNodeProperty != null) {
                                        parentName = varname + "." + lhsNodeProperty.getTokenValue();
                                    }
                                }
                            }
                            String nameClass = AstUtil.getFullClassName(classVar);
                            String target = parentName;
                            // Drops any earlier entry with the same name, so the latest %New for a
                            // name wins.
                            varDecl.removeIf(pi -> pi.getName().equals(target));
                            varDecl.add(new PropertyInfo(parentName, nameClass));

                        } else {
                            if (parentnewObject.getType().equals(LocalReferenceGrammar.LOCAL_SINGLE)) {
                                // обработка типа z=%New(y)
                                String localVar = parentnewObject.getTokenValue();
                                // The assigned variable takes the class of the first earlier
                                // entry with the same name as the local that %New is called on.
                                for (PropertyInfo varDeclSub : varDecl) {
                                    if (varDeclSub.getName().equals(localVar)) {
                                        varDecl.add(new PropertyInfo(varname, varDeclSub.getClassName()));
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // For other class-method calls, the target's type is the method's return
                        // type from project metadata, used only if that type is a known class.
                        AstNode parentnewObject = newObject.getParent();
                        AstNode classVar = parentnewObject.getFirstDescendant(References.CLASS);
                        if (classVar != null) {
                            String returnType = MetadataVisitor.Metadata.getMethodReturnType(classVar.getTokenValue(),
                                    newObject.getTokenValue());
                            if (MetadataVisitor.Metadata.isClass(returnType)) {
                                if (!local.getType().equals(PreprocessorGrammar.DIM_VARS)) {
                                    AstNode lhsNode = local.getFirstDescendant(SetLhsGrammar.SET_LHS_ARG);
                                    if (lhsNode != null) {
                                        AstNode lhsNodeProperty = lhsNode.getFirstDescendant(References.PROPERTY);
                                        if (lhsNodeProperty != null) {
                                            parentName = varname + "." + lhsNodeProperty.getTokenValue();
                                        }
                                    }
                                }
                                // Updates an existing entry in place; a new entry is added only
                                // when the name is not yet tracked.
                                boolean isRegistered = false;
                                for (PropertyInfo varDeclSub : varDecl) {
                                    if (varDeclSub.getName().equals(parentName)) {
                                        varDeclSub.setClassName(returnType);
                                        isRegistered = true;
                                        break;
                                    }
                                }
                                if (!isRegistered) {
                                    varDecl.add(new PropertyInfo(parentName, returnType));
                                }

                            }
                        }
                    }
                }
            }
            // check property
            if (!local.getType().equals(PreprocessorGrammar.DIM_VARS)) {
                AstNode lhsNode = local.getFirstDescendant(SetLhsGrammar.SET_LHS_ARG);
                if (lhsNode != null) {

                    AstNode lhsNodeProperty = lhsNode.getFirstDescendant(References.PROPERTY);
                    if (lhsNodeProperty != null) {

                        String propertyVar = lhsNodeProperty.getTokenValue();
                        // Each entry whose name matches the local is checked on its own, so a
                        // local with several entries can be reported more than once.
                        for (PropertyInfo pi : varDecl) {

                            if (pi.getName().equals(varname)) {
                                // The property is accepted if project metadata lists it, if the
                                // version metadata has it on the class or an ancestor, or if the
                                // class name starts with "%".
                                if (MetadataVisitor.Metadata.containsProperty(pi.getClassName(), propertyVar)
                                        || containsMetadata(pi.getClassName(), propertyVar)
                                        || pi.getClassName().startsWith("%")) {
                                    continue;
                                }
                                generateViolation(propertyVar, sourceCode, local.getTokenLine());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive ancestor search: checks className in the version metadata, then walks the Extends
     * lists known to project metadata. For example, with C extends B and B extends A, a property
     * on A is found through B. Classes with no known parents end the search.
     */
    private boolean containsMetadata(String className, String propertyName) {
        // check metadata
        if (metadata.propertyExists(codeVersion, className, propertyName)) {
            return true;
        }
        ArrayList<String> parents = MetadataVisitor.Metadata.getExtendedClasses(className);
        if (parents != null) {
            for (String nameParent : parents) {
                if (metadata.propertyExists(codeVersion, nameParent, propertyName)) {
                    return true;
                } else if (containsMetadata(nameParent, propertyName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A tracked local or local.property name with the class it holds; className is mutable so
     * later assignments can change the type.
     */
    private class PropertyInfo {

        private String name;
        private String className;

        public PropertyInfo(String name, String className) {
            this.name = name;
            this.className = className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        private PropertyNotFoundCheck getOuterType() {
            return PropertyNotFoundCheck.this;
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

    /**
     * Produces e.g. "Property Foo is not defined " on the line of the SET argument.
     */
    private void generateViolation(String propertyName, SourceCode sourceCode, int line) {
        String msg = String.format(MESSAGE, propertyName);
        CheckMessage message = new CheckMessage(this, msg);
        message.setLine(line);
        sourceCode.log(message);
    }
}
