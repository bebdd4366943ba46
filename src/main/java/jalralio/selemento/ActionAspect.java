package jalralio.selemento;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around advice of the panels' actions. An exception thrown by an action is logged and shown in an
 * error dialog over the panel's main frame, so it never reaches the Swing event thread.
 */
public class ActionAspect {
    private static final ActionAspect INSTANCE = new ActionAspect();

    public static ActionAspect aspectOf() {
        return INSTANCE;
    }

    public Object around(ProceedingJoinPoint point) {
        try {
            return point.proceed();
        } catch (Throwable ex) {
            Logger.getLogger(ActionAspect.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(((PanelElement) point.getThis()).getMainFrame(), "Ocurrió un error: " + ex.getClass().getSimpleName(), "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
