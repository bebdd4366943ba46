/*
 * Starts the desktop program: builds an EntityManagerFactory for the persistence unit jalralioPU,
 * hands it to the complements panel, fills a toolbar from four of the panel's actions, then shows
 * the panel in the main frame and has it load its data.
 */
package jalralio;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JToolBar;

import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.SingleFrameApplication;

import jalralio.secomplemento.PComplemento;

/**
 * Start of the program: the complements screen in the main frame, under a toolbar with its actions.
 */
public class JalralioApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU");
        PComplemento panel = new PComplemento();
        panel.initEntityManagerFactory(emf);
        // The framework builds this map from the panel's own actions, so each name in the loop
        // must match an action the panel defines.
        ApplicationActionMap actionMap = getContext().getActionMap(panel);
        JToolBar toolBar = new JToolBar();
        for (String action : new String[]{"recargar", "descargar", "activar", "desactivar"}) {
            toolBar.add(actionMap.get(action));
        }
        getMainView().setToolBar(toolBar);
        show(panel);
        // Runs after show, so the panel already sits in the main frame when it loads and opens any
        // dialog.
        panel.onSelected();
    }

    public static void main(String[] args) {
        launch(JalralioApp.class, args);
    }
}
