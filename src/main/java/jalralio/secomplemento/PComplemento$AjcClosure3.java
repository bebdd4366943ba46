/*
 * Wraps the descargar body for ActionAspect's around advice; run ignores its argument and passes
 * the stored panel and join point to descargarBody.
 */
package jalralio.secomplemento;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PComplemento$AjcClosure3 extends AroundClosure {
    public PComplemento$AjcClosure3(Object[] values) { super(values); }
    public Object run(Object[] temps) {
        Object[] state = super.state;
          PComplemento.descargarBody((PComplemento) state[0], (JoinPoint) state[1]);
        return null;
    }
}
