package jalralio.ssicarws;

import mx.jalralio.activacion.Activacion;

/**
 * Holds the program's client of the activation web service.
 */
public class JalralioWS {
    public static final Activacion jalralioWS = new Activacion();
}
