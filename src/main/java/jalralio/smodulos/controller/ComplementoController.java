package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.jdesktop.observablecollections.ObservableCollections;

import jalralio.smodulos.jpa.Complemento;

/**
 * Stores complements and keeps listaComplementos, the bound list of every stored one. The list is
 * observable and never replaced, so the table bound to it keeps its columns and renderer.
 */
public class ComplementoController {
    private EntityManagerFactory emf;
    private final List<Complemento> listaComplementos = ObservableCollections.observableList(new ArrayList<Complemento>());

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public void crear(Complemento complemento) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            em.persist(complemento);
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    public void editar(Complemento complemento) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            em.merge(complemento);
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    public List<Complemento> getListaComplementos() {
        return listaComplementos;
    }

    /**
     * Reads every stored complement again into listaComplementos.
     */
    public void updateListaComplementos() {
        EntityManager em = emf.createEntityManager();
        try {
            List<Complemento> lista = em.createQuery("SELECT c FROM Complemento c ORDER BY c.id", Complemento.class).getResultList();
            listaComplementos.clear();
            listaComplementos.addAll(lista);
        } finally {
            em.close();
        }
    }
}
