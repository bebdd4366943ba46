/*
 * STAND-IN for the complement bean of the maker's activation web service client.
 */
package mx.jalralio.activacion;

public class WSComplemento {
    private final String nombre;
    private final String descripcion;

    public WSComplemento(String nombre, String descripcion) {
        this.nombre = nombre;
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
