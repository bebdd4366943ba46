package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The company that uses the program. claveApi is its licence's API key.
 */
@Entity
public class Empresa implements Serializable {
    @Id
    private Integer id;
    private String claveApi;

    public String getClaveApi() {
        return claveApi;
    }
}
