package jalralio.sacciones;

/**
 * Unchecked exception of the program's actions.
 */
public class JalralioException extends RuntimeException {

    public JalralioException(String message) {
        super(message);
    }

    /**
     * Returns the value, or throws when it is null or empty.
     */
    public static String check(String value) {
        if (value == null || value.isEmpty()) {
            throw new JalralioException("Valor vacío");
        }
        return value;
    }
}
