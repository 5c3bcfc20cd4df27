/*
 * Decides Java subtyping between reflected types, covering classes, parameterized types, bound
 * type variables and wildcard arguments. The general SubtypeOf dispatches on the runtime kinds of
 * both types to a more specific overload, and those overloads call back into it while climbing
 * generic superclasses and interfaces. The map carries bindings from a class's type parameters to
 * the arguments seen lower in the hierarchy; overloads that add bindings copy it first, so one
 * branch of the climb never sees another's bindings. CheckSubtyping turns a Variance into the
 * direction of the test.
 */
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

public class Util {
    /**
     * Each call starts from an empty binding map. Covariant asks whether subType is below
     * superType, contravariant swaps the two, and invariant needs both, so Integer and Number are
     * covariantly related but not invariantly.
     */
    static boolean CheckSubtyping(Type subType, Type superType, Variance variance) {
        return switch (variance) {
            case INVARIANT -> SubtypeOf(subType, superType, new HashMap<>()) && SubtypeOf(superType, subType, new HashMap<>());
            case COVARIANT -> SubtypeOf(subType, superType, new HashMap<>());
            case CONTRAVARIANT -> SubtypeOf(superType, subType, new HashMap<>());
        };
    }

    /* Check whether superType is a supertype of subType */
    static boolean SubtypeOf(Type subType, Type superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        // Object accepts every type, checked before dispatch so no hierarchy climb is needed.
        if (superType.equals(Object.class)) return true;
        if (subType instanceof ParameterizedType ptSub) return SubtypeOf(ptSub, superType, map);
        if (subType instanceof Class<?> classSub) return SubtypeOf(classSub, superType, map);
        // A type variable bound earlier in the climb is replaced by its argument and tested again.
        if (subType instanceof java.lang.reflect.TypeVariable<?> tvSub && map.containsKey(tvSub)) return SubtypeOf(map.get(tvSub), superType, map);
        // Any other kind, such as a wildcard or an unbound type variable like a generic method's own
        // type parameter, must be exactly equal.
        return subType.equals(superType);
    }

    static boolean SubtypeOf(ParameterizedType subType, Type superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        if (superType instanceof ParameterizedType ptSup) return SubtypeOf(subType, ptSup, map);
        if (superType instanceof Class<?> classSup) return SubtypeOf(subType, classSup, map);
        // A type-variable supertype is replaced by its binding in map before comparing.
        if (superType instanceof java.lang.reflect.TypeVariable<?> tvSup) return SubtypeOf(subType, map.get(tvSup), map);
        return subType.equals(superType);
    }

    static boolean SubtypeOf(Class<?> subType, Type superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        if (superType instanceof ParameterizedType ptSup) return SubtypeOf(subType, ptSup, map);
        if (superType instanceof Class<?> classSup) return SubtypeOf(subType, classSup, map);
        if (superType instanceof java.lang.reflect.TypeVariable<?> tvSup) return SubtypeOf(subType, map.get(tvSup), map);
        return subType.equals(superType);
    }

    // subType and superType are both ParameterizedType
    static boolean SubtypeOf(ParameterizedType subType, ParameterizedType superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        Type subRawType         = subType.getRawType();
        Type[] subTypeArgs      = subType.getActualTypeArguments();
        Type superRawType       = superType.getRawType();
        Type[] superTypeArgs    = superType.getActualTypeArguments();

        // Same raw type: arguments are compared position by position, and the shared raw type
        // gives both sides the same number of arguments.
        if (subRawType.equals(superRawType)){
            for (int i = 0; i < subTypeArgs.length; i++){
                Type superTypeArg   = superTypeArgs[i];
                Type subTypeArg     = subTypeArgs[i];

                // Follows chains of bindings until a non-variable or unbound type is reached, for
                // example T to U to String.
                while(superTypeArg instanceof java.lang.reflect.TypeVariable<?> tvSup && map.containsKey(tvSup)) {
                    superTypeArg = map.get(tvSup);
                }
                while(subTypeArg instanceof java.lang.reflect.TypeVariable<?> tvSub && map.containsKey(tvSub)){
                    subTypeArg = map.get(tvSub);
                }
                if (superTypeArg instanceof WildcardType superWildcard) {
                    if (subTypeArg instanceof WildcardType subWildcard) {
                        // Two upper-bounded wildcards: each bound of the supertype's wildcard must
                        // be covered by some bound of the subtype's, so ? extends Integer fits ?
                        // extends Number.
                        if (superWildcard.getLowerBounds().length == 0 && subWildcard.getLowerBounds().length == 0) {
                            for (Type superTypeArgUpperBound : superWildcard.getUpperBounds()) {
                                boolean found = false;
                                for (Type subTypeArgUpperBound : subWildcard.getUpperBounds()) {
                                    if (SubtypeOf(subTypeArgUpperBound, superTypeArgUpperBound, map)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) return false;
                            }
                        } else if (superWildcard.getLowerBounds().length > 0 && subWildcard.getLowerBounds().length > 0 && (superWildcard.getUpperBounds().length == 0 || (superWildcard.getUpperBounds().length == 1 && superWildcard.getUpperBounds()[0].equals(Object.class))) &&
                                (subWildcard.getUpperBounds().length == 0 || (subWildcard.getUpperBounds().length == 1 && subWildcard.getUpperBounds()[0].equals(Object.class)))) {
                            // Two lower-bounded wildcards with no upper bound beyond Object: each
                            // lower bound of the subtype's wildcard must be above some lower bound
                            // of the supertype's, so ? super Number fits ? super Integer.
                            for (Type subTypeArgLowerBound : subWildcard.getLowerBounds()) {
                                boolean found = false;
                                for (Type superTypeArgLowerBound : superWildcard.getLowerBounds()) {
                                    if (SubtypeOf(superTypeArgLowerBound, subTypeArgLowerBound, map)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) return false;
                            }
                        } else {
                            // Mixed wildcard kinds fit only when the supertype's wildcard is
                            // unbounded, that is ? or ? extends Object.
                            return superWildcard.getLowerBounds().length == 0 && (superWildcard.getUpperBounds().length == 0 || (superWildcard.getUpperBounds().length == 1 && superWildcard.getUpperBounds()[0].equals(Object.class)));
                        }
                    } else {
                        // A concrete argument fits ? extends B when it is below B, and ? super B
                        // when B is below it.
                        if (superWildcard.getLowerBounds().length == 0) {
                            for (Type superParamUpperBound : superWildcard.getUpperBounds()) {
                                if (!SubtypeOf(subTypeArg, superParamUpperBound, map)) return false;
                            }
                        } else {
                            for (Type superParamLowerBound : superWildcard.getLowerBounds()) {
                                if (!SubtypeOf(superParamLowerBound, subTypeArg, map)) return false;
                            }
                        }
                    }
                } else {
                    // Non-wildcard arguments are invariant, so List<Integer> is not below
                    // List<Number>.
                    if (!SubtypeOf(subTypeArg, superTypeArg, map) || !SubtypeOf(superTypeArg, subTypeArg, map)) return false;
                }
            }
            return true;
        }
        // Different raw types: bind the subtype's own type parameters to its arguments in a copied
        // map, then climb. For ArrayList<String> against List<String>, E is bound to String, the
        // interface List<E> reaches the same-raw branch, and E resolves to String.
        if (subRawType instanceof Class<?> subClass) {
            // Check inheritance chain
            Type superClass = subClass.getGenericSuperclass();
            java.lang.reflect.TypeVariable<?>[] typeParams = subClass.getTypeParameters();
            Map<java.lang.reflect.TypeVariable<?>, Type> nMap = new HashMap<>(map);

            for (int i = 0; i < typeParams.length; i++) {
                nMap.put(typeParams[i], subTypeArgs[i]);
            }

            if (superClass != null) {
                if (SubtypeOf(superClass, superType, nMap)) return true;
            }

            Type[] interfaces = subClass.getGenericInterfaces();
            for (Type iface : interfaces) {
                if (SubtypeOf(iface, superType, nMap)) return true;
            }

        }
        // Without a matching raw type or a successful climb the types are unrelated; a raw type
        // that is not a Class also ends here.
        return false;
    }

    // subType is Class, superType is ParametrizedType
    static boolean SubtypeOf(Class<?> subType, ParameterizedType superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        Type superRawType = superType.getRawType();

        // A class whose raw type equals the parameterized supertype's counts as a subtype whatever
        // the arguments, so raw List is below List<String>.
        if (subType.equals(superRawType)) {
            return true;
        }

        // A plain class supplies no arguments of its own, so the climb reuses the incoming map.
        Type superClass = subType.getGenericSuperclass();

        if (superClass != null) {
            if (SubtypeOf(superClass, superType, map)) return true;
        }

        Type[] interfaces = subType.getGenericInterfaces();
        for (Type iface : interfaces) {
            if (SubtypeOf(iface, superType, map)) return true;
        }

        return false;
    }

    // superType is Class, subType is ParameterizedType
    static boolean SubtypeOf(ParameterizedType subType, Class<?> superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        Type subRawType = subType.getRawType();

        // Equal raw types succeed regardless of arguments, so List<String> is below raw List.
        if (subRawType.equals(superType)) {
            return true;
        }

        if (subRawType instanceof Class<?> subRawTypeClass) {
            Type superSubClass = subRawTypeClass.getGenericSuperclass();
            Type[] subTypeArgs = subType.getActualTypeArguments();
            java.lang.reflect.TypeVariable<?>[] subTypeParams = subRawTypeClass.getTypeParameters();
            // Bindings go into a copy so the caller's map stays unchanged.
            Map<java.lang.reflect.TypeVariable<?>, Type> subNMap = new HashMap<>(map);

            for (int i = 0; i < subTypeParams.length; i++) {
                subNMap.put(subTypeParams[i], subTypeArgs[i]);
            }

            if (superSubClass != null) {
                if (SubtypeOf(superSubClass, superType, subNMap)) return true;
            }

            Type[] superInterfaces = subRawTypeClass.getGenericInterfaces();
            for (Type iface : superInterfaces) {
                if (SubtypeOf(iface, superType, subNMap)) return true;
            }
        }

        return false;
    }

    //subType and superType are both Class
    static boolean SubtypeOf(Class<?> subType, Class<?> superType, Map<java.lang.reflect.TypeVariable<?>, Type> map) {
        if (subType.equals(superType)) {
            return true;
        }

        // getGenericSuperclass is null for interfaces, primitives and Object, so those climb only
        // through any interfaces they declare.
        Type superSubClass = subType.getGenericSuperclass();

        if (superSubClass != null) {
            if (SubtypeOf(superSubClass, superType, map)) return true;
        }

        Type[] superInterfaces = subType.getGenericInterfaces();

        for (Type iface : superInterfaces) {
            if (SubtypeOf(iface, superType, map)) return true;
        }

        // False once the superclass and every interface have failed.
        return false;
    }
}
