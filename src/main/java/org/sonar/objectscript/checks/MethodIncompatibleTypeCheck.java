/*
 * Finds method calls whose argument types differ from the parameter types the called method
 * declares. While classes are visited, leaveNode records each method and classmethod declaration
 * with its arguments in nameMethods, and keeps each method node with its source file in
 * methodBodies. When the check is destroyed, every stored body goes through checkMethod, which
 * works out a type for each call argument and compares it with the declared "As" type. It draws
 * types from token types, from local assignments read by getDeclarationsType, from a table of
 * system function return types and from MetadataVisitor metadata. Because lookups wait until
 * destroy, a call can match a method declared in a class visited after the caller's class.
 */
package org.sonar.objectscript.checks;

import com.google.common.annotations.VisibleForTesting;
import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.AstNodeType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.sonar.api.config.Configuration;
import org.sonar.check.Rule;
import org.sonar.objectscript.api.system.PairProperty;
import org.sonar.objectscript.api.system.SystemFunctionsReturn;
import org.sonar.objectscript.api.system.SystemParameters;
import org.sonar.objectscript.checks.utils.TypeUtils;
import org.sonar.plugins.objectscript.api.ast.AstUtil;
import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.SetLhsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.CosFunctions;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.check.ObjectScriptClassCheck;
import org.sonar.plugins.objectscript.api.sourcecode.MethodArgument;
import org.sonar.plugins.objectscript.metadata.MetadataVisitor;
import org.sonar.squidbridge.annotations.ActivatedByDefault;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;
import org.sonar.squidbridge.api.CheckMessage;
import org.sonar.squidbridge.api.SourceCode;

/**
 * Registers the rule under KEY, with a constant one-hour remediation cost, and turns it on by
 * default.
 */
@Rule(key = MethodIncompatibleTypeCheck.KEY, name = MethodIncompatibleTypeCheck.NAME,
    description = "An argument's type does not match the type its method declares.")
@SqaleConstantRemediation("1h")
@ParametersAreNonnullByDefault
@ActivatedByDefault
public final class MethodIncompatibleTypeCheck extends ObjectScriptClassCheck {

  static final String NAME = "Incompatible argument type in a method";
  @VisibleForTesting
  static final String KEY = "OS0078";

  /**
   * Placeholders in order are the method name, its class, the quoted declared type, the 1-based
   * position and the quoted inferred type.
   */
  @VisibleForTesting
  static final String MESSAGE = "Method %s (from class %s) expects %s type argument in position %s, but is called with %s";
  
  /**
   * Stands in for NO_TYPE in the reported message when undetermined types are not ignored.
   */
  @VisibleForTesting
  static final String MESSAGE_UNABLE = "Unable to determine type";

  /**
   * When true, arguments whose inferred type is NO_TYPE are not reported.
   */
  private final Optional<Boolean> ignoreUndetermined;
  /**
   * When true, an argument inferred as MACRO_REF counts as equivalent to any declared type in
   * equivalentArguments.
   */
  private final Optional<Boolean> ignoreMacros;

  /**
   * Holds one entry per declared method across all visited classes, in visit order; getMethodInfo
   * searches it linearly.
   */
  private final ArrayList<MethodInfo> nameMethods = new ArrayList<MethodIncompatibleTypeCheck.MethodInfo>();
  private final ArrayList<MethodInfo> nameProperties = new ArrayList<MethodIncompatibleTypeCheck.MethodInfo>();

  /**
   * Keyed by node identity, so each method node keeps the file it was read from and messages found
   * later in destroy are logged against that file.
   */
  private final Map<AstNode, SourceCode> methodBodies = new IdentityHashMap<>();

  private final Map<String, List<PairProperty<String, String>>> systemParametersPerClass = SystemParameters
      .getParametersPerClass();

  /**
   * Maps an upper-cased token type name to the type that system function returns; consulted only
   * for $-prefixed function tokens.
   */
  private final Map<String, String> systemFunctionsReturn = SystemFunctionsReturn.getFunctionsReturns();

  private final Map<String, ArrayList<String>> extendedClasses = new HashMap();

  public MethodIncompatibleTypeCheck(Configuration config) {
    this.ignoreUndetermined = config.getBoolean("sonar.objectscript.ignoreUndetermined");
    this.ignoreMacros = config.getBoolean("sonar.objectscript.ignoreMacro");
  }

  @Override
  public void leaveNode(AstNode astNode) {
    // The class name is taken from the first CLASS token under the visited node.
    String className = astNode.getFirstDescendant(ClassElements.CLASS).getTokenValue();

    List<AstNode> methods = astNode.getDescendants(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD);
    for (AstNode method : methods) {
      // The enclosing file is captured now, while the visitor is inside it, because checkMethod
      // runs later with no current file.
      methodBodies.put(method, getEnclosingFile());

      AstNode nameNode = method.getFirstDescendant(ClassElements.CLASSMETHOD, ClassElements.METHOD);
      String methodName = nameNode.getTokenValue();

      // Instance and class methods wrap their argument list in different declaration node types,
      // so the declaration to read depends on the method kind.
      AstNodeType declType = null;
      if (method.is(MethodGrammar.METHOD)) {
        declType = MethodGrammar.METHOD_DECLARATION;
      } else {
        declType = MethodGrammar.CLASSMETHOD_DECLARATION;
      }

      /*
       * Get the method arguments
       */
      AstNode declaration = method.getFirstChild(declType);
      // Arguments keep declaration order, so the i-th entry lines up with the i-th call position
      // counted in checkMethod.
      List<MethodArgument> arguments = declaration.getFirstChild(MethodGrammar.ARGUMENTS)
          .getChildren(MethodGrammar.ARGUMENT)
          .stream()
          .map(MethodArgument::new)
          .collect(Collectors.toList());
      nameMethods.add(new MethodInfo(methodName, className, arguments));
    }

  }

  @Override
  public void destroy() {
    /*
     * Each method body is examined for calls with incompatible argument types
     */
    for (Map.Entry<AstNode, SourceCode> entry : methodBodies.entrySet()) {
      checkMethod(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Collects the method calls in one body, infers a type for each argument and reports those that
   * do not match the called method's declared parameter types.
   */
  private void checkMethod(AstNode body, SourceCode sourceCode) {

    // Stays empty when the body has no calls, which saves the scan done by getDeclarationsType.
    Map<String, String> declarations = new HashMap();
    /*
     * Get the principal class of the method
     */
    String principalClass = body.getFirstAncestor(ClassGrammar.CLASS)
        .getFirstChild(ClassElements.CLASS)
        .getTokenValue();

    /*
     * Search call methods
     */
    List<AstNode> methodCalls = body.getDescendants(MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS);
    if (methodCalls.size() > 0) {
      /*
       * Get the declaration of the variables Create a list with the name of the variable and its type
       */
      declarations = getDeclarationsType(body, sourceCode);
    }

    // Holds every CosFunctions token type, so an argument whose first token has one of these types
    // can be recognized as a system function.
    Set<CosFunctions> set = EnumSet.allOf(CosFunctions.class);
    for (AstNode methodCall : methodCalls) {
      /*
       * Get the method name associated with this method call
       */
      AstNode caller = methodCall.getPreviousSibling();
      String methodName = caller.getTokenValue();

      if (methodName.equals("%New")) {
        continue;
      }
      /*
       * Get the class name associated with this method call
       */
      String className = getClassName(caller);

      // getClassName returns the empty literal when it cannot resolve the class; such calls are
      // skipped.
      if (className == "") {
        continue;
      }

      // Commas are kept alongside the arguments so positions can be counted even for omitted
      // arguments. For the call (a,,b), a is at index 0, the two commas raise the index to 2, and
      // b is checked at index 2.
      List<AstNode> arguments = methodCall.getChildren(MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENT, Symbols.COMMA);

      /*
       * Get the arguments associated with this method
       */
      MethodInfo mi = getMethodInfo(methodName, className);

      // Calls to methods not declared in any visited class cannot be checked.
      if (mi == null) {
        continue;
      }

      List<MethodArgument> margs = mi.getArguments();

      int index = 0;
      String vartypeargument;
      for (AstNode argument : arguments) {
        if (argument.getType().equals(Symbols.COMMA)) {
          index++;
          continue;
        }
        // Arguments whose text begins with % are not checked.
        if (argument.getTokenValue().startsWith("%")) {
          continue;
        }
        // The starting guess is the grammar name of the argument's first token, for example
        // STRING, NUMBER, LOCAL, SELF or CLASS.
        vartypeargument = argument.getToken().getType().getName();
        // A parenthesised argument that contains a comparison such as (x>1) is taken as %Boolean.
        if (vartypeargument.contentEquals(Symbols.LPAREN.getName())) {
          AstNode operatorNode = argument.getFirstDescendant(BinaryOps.GE, BinaryOps.LE, BinaryOps.EQ,
              BinaryOps.GT,
              BinaryOps.LT);
          if (operatorNode != null) {
            vartypeargument = "%Boolean";
          }
        }
        // Literal and special token names are mapped to ObjectScript types; PASS_BY_REF becomes
        // ByRef so it can match a ByRef parameter.
        if (vartypeargument.contentEquals("STRING")) {
          vartypeargument = "%String";
        }
        if (vartypeargument.contentEquals("NUMBER")) {
          vartypeargument = "%Number";
        }
        if (vartypeargument.contentEquals("BOOLEAN")) {
          vartypeargument = "%Boolean";
        }
        if (vartypeargument.contentEquals("PASS_BY_REF")) {
          vartypeargument = "ByRef";
        }
        if (vartypeargument.contentEquals("JOB")) {
          vartypeargument = "%String";
        }
        // A reference to the current object takes the type of the class that holds the calling
        // method.
        if (vartypeargument.contentEquals("THIS")) {
          vartypeargument = principalClass;
        }
        if (vartypeargument.contentEquals("CASE")) {
          continue;
        }
        // For a call to a method of the current class, the argument takes that method's return
        // type from metadata. If none is known, the type stays SELF.
        if (vartypeargument.contentEquals("SELF")) {
          AstNode calledMethod = argument.getFirstDescendant(References.SELF_METHOD);
          if (calledMethod != null) {
            if (calledMethod.getTokenValue().startsWith("%")) {
              continue;
            }
            String returnType = MetadataVisitor.Metadata.getMethodReturnType(principalClass,
                calledMethod.getTokenValue());
            if (returnType != null) {
              vartypeargument = returnType;
            }
          }
        }
        // An argument that is itself a ##class method call is not checked.
        if (vartypeargument.contentEquals("CLASS")) {
          AstNode calledMethod = argument.getFirstDescendant(References.METHOD);
          if (calledMethod != null) {
            continue;
          }
        }

        // A leading unary plus forces a numeric value, so the argument is %Number.
        if (vartypeargument.contentEquals("PLUS")) {
          vartypeargument = "%Number";
        } else {
          boolean isFunction = set.contains(argument.getToken().getType());
          // A system function token must also begin with $ to use the return-type table; functions
          // not in the table default to %String.
          if (isFunction && argument.getTokenValue().startsWith("$")) {

            // Use the known return type of the system function, %String otherwise
            if (systemFunctionsReturn.containsKey(vartypeargument.toUpperCase())) {
              vartypeargument = systemFunctionsReturn.get(vartypeargument.toUpperCase());
            } else {
              vartypeargument = "%String";
            }

          } else {
            // Local variables take the type found by getDeclarationsType. A variable with no entry
            // gives null, and the comparison is then skipped.
            if (vartypeargument.equals("LOCAL")) {
              if (!argument.getTokenValue().startsWith("%")) {
                vartypeargument = declarations.get(argument.getTokenValue());
              }
            }

            // Follows a property chain from the variable's type. With p typed Sample.Person,
            // p.Home.City first looks up Home in Sample.Person, then City in the type found for
            // Home, stepping over each DOT sibling.
            AstNode property = argument.getFirstDescendant(References.PROPERTY, References.PARAMETER);
            if (property != null) {
              if (vartypeargument != null) {
                // For ##class(X).Prop, the property or parameter is looked up on the named class
                // X.
                if (vartypeargument.equals("CLASS")) {
                  AstNode nameClass = argument.getFirstDescendant(References.CLASS);
                  if (nameClass != null) {
                    vartypeargument = MetadataVisitor.Metadata.getPropertyType(nameClass.getTokenValue(),
                        property.getTokenValue());
                  }
                } else {
                  vartypeargument = MetadataVisitor.Metadata.getPropertyType(vartypeargument, property.getTokenValue());
                  AstNode actualProperty = property;
                  while (actualProperty.getNextSibling() != null
                      && actualProperty.getNextSibling().getType().equals(Symbols.DOT)) {
                    actualProperty = actualProperty.getNextSibling().getNextSibling();
                    vartypeargument = MetadataVisitor.Metadata.getPropertyType(vartypeargument,
                        actualProperty.getTokenValue());
                  }

                }
              }
            }
            // Parameters and properties of the current object are looked up with the upper-cased
            // principal class name.
            AstNode parameter = argument.getFirstDescendant(References.SELF_PARAMETER);
            if (parameter != null) {
              vartypeargument = MetadataVisitor.Metadata.getPropertyType(principalClass.toUpperCase(),
                  parameter.getTokenValue());
            }

            AstNode selfProperty = argument.getFirstDescendant(References.SELF_PROPERTY);
            if (selfProperty != null) {
              vartypeargument = MetadataVisitor.Metadata.getPropertyType(principalClass.toUpperCase(),
                  selfProperty.getTokenValue());
            }

            /*
             * Check %ID type
             */
            AstNode methodId = argument.getFirstDescendant(References.METHOD);
            // A call to %Id, in any case, is typed %String.
            if (methodId != null && methodId.getTokenValue().toUpperCase().equals("%ID")) {
              vartypeargument = "%String";
            }
          }
        }
        /*
         * Verify the type declared in the methods matches with the argument calls
         */
        String vartypeargumentcall = "%String";

        // Call positions beyond the declared parameters have nothing to compare against.
        if (margs.size() <= index) {
          continue;
        }
        /*
         * Obtain the information about the method argument
         */
        MethodArgument ma = margs.get(index);
        if (ma.isByRef()) {
          vartypeargumentcall = "ByRef";
        } else {
          /*
           * Check the type of argument
           */
          AstNode type = ma.getNode().getFirstDescendant(ClassKeywords.AS);
          if (type != null) {
            if (vartypeargument != null && vartypeargument.startsWith("%")) {
              vartypeargumentcall = type.getNextSibling().getTokenValue();
            } else {
              vartypeargumentcall = type.getNextSibling().getTokenValue();
            }
          }
        }

        // Nothing is compared while either side is unknown.
        if (vartypeargument != null && vartypeargumentcall != null) {
          // %ScrollableResultSet arguments are compared as %String.
          if (vartypeargument.equals("%ScrollableResultSet")) {
            vartypeargument = "%String";
          }
          if (!vartypeargument.equals(vartypeargumentcall)) {
            // The literals 1, 0 and "" are accepted for %Boolean and %Library.Boolean parameters.
            if ((vartypeargumentcall.equals("%Boolean") || vartypeargumentcall.equals("%Library.Boolean"))
                && (argument.getTokenValue().equals("1") || argument.getTokenValue().equals("0"))) {
              continue;
            } else if ((vartypeargumentcall.equals("%Boolean") || vartypeargumentcall.equals("%Library.Boolean"))
                && (argument.getTokenValue().equals("\"\""))) {
              continue;
            } else if (vartypeargument.equals("NO_TYPE")) {
              if (!ignoreUndetermined.get()) {
                vartypeargument = MESSAGE_UNABLE;
                addViolation(methodName, className, vartypeargumentcall, vartypeargument, methodCall, sourceCode,
                    index);
              } else {
                continue;
              }
            } else {
              // An argument whose class is recorded as extending the declared type is accepted.
              if (!containsParents(vartypeargumentcall, vartypeargument)
                  && !MetadataVisitor.Metadata.containsExtendedClasses(vartypeargument, vartypeargumentcall)) {
                addViolation(methodName, className, vartypeargumentcall, vartypeargument, methodCall, sourceCode,
                    index);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns true when any parent recorded for className in extendedClasses contains varCall as a
   * substring.
   */
  private boolean containsParents(String varCall, String className) {
    ArrayList<String> parents = extendedClasses.get(className);
    if (parents != null) {
      for (String nameParent : parents) {
        if (nameParent.contains(varCall)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Applies the last filters, then logs one message at the line of the call's first token, with
   * the position shown 1-based.
   */
  private void addViolation(String methodName, String className, String vartypeargumentcall, String vartypeargument,
      AstNode methodCall, SourceCode sourceCode, int index) {
    /*
     * Check for ObjectHandle
     */
    if (vartypeargumentcall.equals("ObjectHandle")) {
      return;
    }
    /*
     * Checks equivalent arguments
     */
    if (vartypeargumentcall.equals(vartypeargument) || equivalentArguments(vartypeargumentcall, vartypeargument)) {
      return;
    }

    // For example: Method Save (from class Demo.A) expects '%Integer' type argument in position 2,
    // but is called with '%String'.
    String msg = String.format(MESSAGE, methodName, className, "'" + vartypeargumentcall + "'", index + 1,
        "'" + vartypeargument + "'");
    CheckMessage message = new CheckMessage(this, msg);
    message.setLine(methodCall.getTokenLine());
    sourceCode.log(message);
  }

  /**
   * Treats the %Library. package prefix as equal to the short % form, so %Library.Integer matches
   * %Integer. The numeric rules apply in one direction only: %Numeric and %Integer parameters
   * accept %Number, and %DataType accepts %Integer.
   */
  private boolean equivalentArguments(
      String vartypeargumentcall,
      String vartypeargument) {

    if (vartypeargumentcall.startsWith("%Library.")) {
      vartypeargumentcall = vartypeargumentcall.replace("%Library.", "%");
    }

    if (vartypeargument.startsWith("%Library.")) {
      vartypeargument = vartypeargument.replace("%Library.", "%");
    }

    if (vartypeargumentcall.equals(vartypeargument)) {
      return true;
    }

    if (ignoreMacros.get() && vartypeargument.equals("MACRO_REF")) {
      return true;
    }
    if (vartypeargumentcall.equals("%Numeric") && vartypeargument.equals("%Number")) {
      return true;
    }
    if (vartypeargumentcall.equals("%Integer") && vartypeargument.equals("%Number")) {
      return true;
    } else if (vartypeargumentcall.equals("%DataType") && vartypeargument.equals("%Integer")) {
      return true;
    } else if (vartypeargumentcall.equals("%Library.String") && vartypeargument.equals("%String")) {
      return true;
    }
    return false;
  }

  /**
   * Resolves the class a call targets. A self method gives the enclosing class. A method reached
   * through a ##class(...) reference with exactly one dot gives that full class name. Anything
   * else gives the empty string.
   */
  private String getClassName(AstNode caller) {
    if (caller.is(References.SELF_METHOD)) {
      return caller.getFirstAncestor(ClassGrammar.CLASS)
          .getFirstChild(ClassElements.CLASS)
          .getTokenValue();
    } else if (caller.is(References.METHOD)) {
      AstNode parent = caller.getParent();
      if (parent.is(HashReferenceGrammar.CLASS) && parent.getChildren(Symbols.DOT).size() == 1) {
        AstNode refClassNode = parent.getFirstChild(References.CLASS);
        if (refClassNode != null) {
          return AstUtil.getFullClassName(refClassNode);
        }
      }
    }
    return "";
  }

  /**
   * Method to obtain the variable types from previous definitions. Using the do and Set syntax with new
   */
  private Map<String, String> getDeclarationsType(AstNode body, SourceCode sourceCode) {
    /*
     * Get all the local variables in a method
     */
    List<AstNode> allLocals = TypeUtils.getLocalVariables(body);
    /*
     * Get all the arguments in a method
     */
    List<MethodArgument> arguments = TypeUtils.getMethodArguments(body);
    Map<String, String> varDecl = new HashMap<>();
    /*
     * The arguments in a method have a type associated defined by the language
     */
    for (MethodArgument argument : arguments) {
      // Argument types come from the method signature.
      varDecl.put(argument.getName(), TypeUtils.getMethodArgumentType(argument.getNode()));
    }
    /*
     * Search the type of the local variables checking the type of its assignation
     */

    for (AstNode local : allLocals) {

      String varname = local.getTokenValue();
      // Variables declared through a dim-style preprocessor form take the declared type and need
      // no assignment analysis.
      if (local.getType().equals(PreprocessorGrammar.DIM_VARS)) {
        varDecl.put(varname, TypeUtils.getVariableDimType(local));
        continue;
      }

      /*
       * The type comes from the assigned expression, the argument's own EXPRESSION child
       */

      AstNode expression = local.getFirstChild(ExpressionGrammar.EXPRESSION);
      if (expression != null) {

        // When TypeUtils.geVariableNewType gives a type for the assigned expression, that type is
        // used directly.
        String newType = TypeUtils.geVariableNewType(expression);
        if (newType != null) {
          varDecl.put(varname, newType);
        } else {
          /*
           * Determine whether the assigned expression is a STRING or a NUMBER
           */
          String typeNode = "NO_TYPE";
          // Only an expression whose first child is a string or number literal gets a concrete
          // type; anything else stays NO_TYPE.
          boolean isNumberOrString = (expression != null && expression.getChildren().size() > 0
              && (expression.getChildren().get(0).getName().toUpperCase().equals("STRING")
                  || expression.getChildren().get(0).getName().toUpperCase().equals("NUMBER")));
          if (isNumberOrString) {
            typeNode = expression.getChildren().get(0).getName().toUpperCase();
            if (typeNode.contentEquals("STRING")) {
              typeNode = "%String";
            }
            if (typeNode.contentEquals("NUMBER")) {
              typeNode = "%Number";
            }
          }

          /*
           * Search the variable name
           */
          AstNode lhsNode = local.getFirstDescendant(SetLhsGrammar.SET_LHS_ARG);
          // Locals with no SET left-hand side are left out of the map.
          if (lhsNode == null) {
            continue;
          }
          String vartypeargument = expression.getToken().getType().getName();

          // Assigning the result of a current-class method gives the variable that method's return
          // type from metadata. If no return type is known, the variable keeps any earlier entry.
          if (vartypeargument.contentEquals("SELF")) {
            AstNode calledMethod = expression.getFirstDescendant(References.SELF_METHOD);
            if (calledMethod != null) {
              String className = getClassName(calledMethod);

              String returnType = MetadataVisitor.Metadata.getMethodReturnType(className,
                  calledMethod.getTokenValue());
              if (returnType != null) {
                varDecl.put(varname, returnType);
              }
              continue;
            }
          }
          // Assigning the result of a ##class method call works the same way, using the class that
          // getClassName resolves.
          if (vartypeargument.contentEquals("CLASS")) {
            AstNode calledMethod = expression.getFirstDescendant(References.METHOD);
            if (calledMethod != null) {
              String className = getClassName(calledMethod);
              String returnType = MetadataVisitor.Metadata.getMethodReturnType(className,
                  calledMethod.getTokenValue());
              if (returnType != null) {
                varDecl.put(varname, returnType);
              }
              continue;
            }
          }

          // A property write leaves the variable's type alone; a literal types it, anything else
          // makes it NO_TYPE.
          if (lhsNode.getFirstDescendant(References.PROPERTY) == null) {
            varDecl.put(varname, typeNode);
          }
        }
      }

    }
    return varDecl;
  }

  /**
   * Finds the first recorded method whose name and class both equal the arguments, using a probe
   * MethodInfo with MethodInfo.equals; the match is case-sensitive. Returns null when nothing
   * matches.
   */
  private MethodInfo getMethodInfo(String method, String className) {
    for (MethodInfo mi : nameMethods) {
      if (mi.equals(new MethodInfo(method, className))) {
        return mi;
      }
    }

    return null;
  }

  /**
   * Identity is the name and class pair only; arguments and type play no part in equals or
   * hashCode.
   */
  private class MethodInfo {
    private String name;
    private String className;
    private List<MethodArgument> arguments;
    private String type;

    /**
     * Builds a lookup probe with an empty argument list.
     */
    public MethodInfo(String name, String className) {
      this.name = name;
      this.className = className;
      arguments = new ArrayList<MethodArgument>();
    }

    public MethodInfo(String name, String className, List<MethodArgument> arguments) {
      this.name = name;
      this.className = className;
      this.arguments = arguments;
    }

    public MethodInfo(String name, String className, String type) {
      this.name = name;
      this.className = className;
      this.type = type;
      arguments = new ArrayList<MethodArgument>();
    }

    public String getType() {
      return type;
    }

    public List<MethodArgument> getArguments() {
      return arguments;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The enclosing check instance takes part in the hash, matching equals, which also compares
      // it.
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
      MethodInfo other = (MethodInfo) obj;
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

    private MethodIncompatibleTypeCheck getOuterType() {
      return MethodIncompatibleTypeCheck.this;
    }

  }

}
