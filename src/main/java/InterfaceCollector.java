/*
 * Resolves each required class by name through a URL class loader and registers the loaded class
 * with it. If that fails it falls back to the all-lower-case name, which is reported as a misnamed
 * file, and it prints a notice when neither loads. A class that can't be found is left
 * unregistered rather than stopping the run.
 */
import java.net.URLClassLoader;

public class InterfaceCollector {
    static Class<?> loadClass(URLClassLoader loader, String name) {
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
    /**
     * Each RequiredClass accepts one registration, so collecting the same instance twice throws
     * IllegalStateException.
     */
    static void collectClass(RequiredClass requiredClass, URLClassLoader loader) {
        Class<?> clazz = loadClass(loader, requiredClass.name);

        if (clazz != null) {
            requiredClass.registerClass(clazz);
        } else {
            var lowerClazz = loadClass(loader, requiredClass.name.toLowerCase());
            if (lowerClazz != null) {
                requiredClass.registerClass(lowerClazz);
                System.out.println("Misnamed file: '" + requiredClass.name.toLowerCase() + ".java'. Should be '" + requiredClass.name + ".java'!");
            } else {
                System.out.println("Could not find '" + requiredClass.name + ".java', or it could not be compiled!");
            }
        }
    }
    public static void collect(RequiredClass[] requiredClasses, URLClassLoader loader) {
        for (RequiredClass requiredClass : requiredClasses) {
            collectClass(requiredClass, loader);
        }
    }
}
