/*
 * Tells whether a complement name is one of nine fixed names; the check is exact and
 * case-sensitive, and a null name gives false.
 */
package jalralio.seselloscfdi.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The CFDI complements that this version of the program supports.
 */
public class ComplementoUtil {
    private static final Set<String> COMPLEMENTOS = new HashSet<>(Arrays.asList(
            "Pagos", "Nomina", "ImpuestosLocales", "ComercioExterior", "CartaPorte", "Donatarias",
            "LeyendasFiscales", "Divisas", "INE"));

    public static boolean existeComplemento(String nombre) {
        return COMPLEMENTOS.contains(nombre);
    }
}
