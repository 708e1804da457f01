/*
 * Annotation kept at runtime on methods, carrying one required String, name, which reflection can
 * read from the annotated method.
 */
package mellano.awsi.generator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WSOperation 
{
	String name();
}
