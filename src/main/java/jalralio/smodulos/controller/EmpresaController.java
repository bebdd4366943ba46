/*
 * Looks up a company by id, opening an EntityManager from the factory given to
 * setEntityManagerFactory and closing it before returning, so the Empresa comes back detached, or
 * null when no row has that id.
 */
package jalralio.smodulos.controller;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.jpa.Empresa;

public class EmpresaController {
    private EntityManagerFactory emf;

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public Empresa find(Integer id) {
        EntityManager em = emf.createEntityManager();
        try {
            return em.find(Empresa.class, id);
        } finally {
            em.close();
        }
    }
}
