/*
 * Lets an implementing object report its HandlerDirection to callers.
 */
package mellano.awsi.security;

 public interface MarkedDirection{
     public HandlerDirection getHandlerDirection();

}
