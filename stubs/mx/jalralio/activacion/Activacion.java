/*
 * STAND-IN for the client port of the maker's activation web service, which cannot be had here.
 * obtenerComplementos reads the service's catalogue from a plain-text file, one complement a line
 * as "nombre;descripción": stubs/catalogo.txt, or the file named by the system property
 * activacion.catalogo. activarComplemento is the purchase check: it answers unpaid (false) unless a
 * test's own call to marcarComprado has marked that complement bought.
 */
package mx.jalralio.activacion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Activacion {
    private final Set<String> comprados = new HashSet<>();

    public List<WSComplemento> obtenerComplementos(String claveApi) throws RemoteException {
        List<WSComplemento> lista = new ArrayList<>();
        try {
            for (String linea : Files.readAllLines(Paths.get(System.getProperty("activacion.catalogo", "stubs/catalogo.txt")), StandardCharsets.UTF_8)) {
                String[] campos = linea.split(";", 2);
                if (campos.length == 2) {
                    lista.add(new WSComplemento(campos[0].trim(), campos[1].trim()));
                }
            }
        } catch (IOException ex) {
            throw new RemoteException("Catálogo no disponible", ex);
        }
        return lista;
    }

    public boolean activarComplemento(String claveApi, String nombre) throws RemoteException {
        return comprados.contains(nombre);
    }

    /**
     * Only tests call this.
     */
    public void marcarComprado(String nombre) {
        comprados.add(nombre);
    }
}
