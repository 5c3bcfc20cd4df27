/*
 * Contract for a required component whose type is inferred from constraints, each carrying a
 * variance.
 */
import java.lang.reflect.Type;

public interface TypeAssumption extends RequiredComponent {
    boolean addConstraint(String source, Type type, Variance variance);

    boolean matches(Type type, Variance variance);

    int checkErrors();

    int checkConstraintErrors();

    Type asType();
}
