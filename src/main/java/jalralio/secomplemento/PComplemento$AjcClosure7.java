/*
 * Wraps the activar body for ActionAspect's around advice; run ignores its argument and passes the
 * stored panel and join point to activarBody.
 */
package jalralio.secomplemento;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PComplemento$AjcClosure7 extends AroundClosure {
    public PComplemento$AjcClosure7(Object[] values) { super(values); }
    public Object run(Object[] temps) {
        Object[] state = super.state;
          PComplemento.activarBody((PComplemento) state[0], (JoinPoint) state[1]);
        return null;
    }
}
