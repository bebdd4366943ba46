/*
 * Wraps the recargar body so ActionAspect's around advice can run it; run ignores its argument and
 * calls recargarBody with the stored panel and join point.
 */
package jalralio.secomplemento;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PComplemento$AjcClosure1 extends AroundClosure {
    public PComplemento$AjcClosure1(Object[] values) { super(values); }
    public Object run(Object[] temps) {
        Object[] state = super.state;
          PComplemento.recargarBody((PComplemento) state[0], (JoinPoint) state[1]);
        return null;
    }
}
