/*
 * Annotation kept at runtime on types, carrying one required Class value, targetException, which
 * reflection can read.
 */
package mellano.awsi.generator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExceptionMapper 
{
	Class targetException();
}
