/*
 * JPA entity for one complement row, with a database-generated id, a name, a description and a
 * llave. After construction only llave can change, which is how a complement is switched between
 * active and inactive.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A CFDI complement. An empty llave means inactive, and an active one holds the encrypted name.
 */
@Entity
public class Complemento implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String nombre;
    private String descripcion;
    private String llave;

    public Complemento() {
    }

    /**
     * Sets every field, id included; with IDENTITY generation the database assigns the id when a
     * new row is inserted.
     */
    public Complemento(Integer id, String nombre, String descripcion, String llave) {
        this.id = id;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.llave = llave;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLlave() {
        return llave;
    }

    /**
     * This is the only setter, so activating or deactivating a complement rewrites llave and
     * leaves name and description as they were.
     */
    public void setLlave(String llave) {
        this.llave = llave;
    }
}
