import java.util.ArrayList;
import java.util.List;

public interface Test {
    RequiredClass[] getRequiredClasses();

    RequiredFunction[] getRequiredFunctions();

    TypeVariable[] getTypeVariables();

    RequiredValue[] getRequiredValues();

    String getName();
    int getMaxMarks();

    /**
     * Checks classes, functions and values only; type variables are not consulted.
     */
    default boolean canRun() {
        for (var lrc : getRequiredClasses()) {
            if (!lrc.isValid()) {
                return false;
            }
        }
        for (var lrf : getRequiredFunctions()) {
            if (!lrf.isValid()) {
                return false;
            }
        }
        for (var lrv : getRequiredValues()) {
            if (!lrv.isValid()) {
                return false;
            }
        }
        return true;
    }

    default List<String> missingComponents() {
        List<String> list = new ArrayList<>();
        for (var lrc : getRequiredClasses()) {
            if (!lrc.isValid()) {
                // Classes are named by their source file, e.g. "File Foo.java".
                list.add("File " + lrc.getName() + ".java");
            }
        }
        for (var lrf : getRequiredFunctions()) {
            if (!lrf.isValid()) {
                list.add("Function " + lrf.getName());
            }
        }
        for (var lrv : getRequiredValues()) {
            if (!lrv.isValid()) {
                list.add("Value for " + lrv.getName());
            }
        }
        return list;
    }

    int runTest();

    /**
     * Pass or fail for use inside a composite test such as OrTest.
     */
    boolean runAsComponent();
}
