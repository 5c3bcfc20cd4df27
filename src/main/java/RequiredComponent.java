/**
 * Anything a test needs, identified by name and reporting whether it is usable.
 */
public interface RequiredComponent {
    String getName();
    boolean isValid();
}
