package mellano.awsi.util;

/**
 * Abstract process using object as parameter
 */
public interface Processor 
{
   /**
    * Process specified object (of this implentation's type)
    * @param object the object (of this implentation's type) to process
    */
   public abstract void process( Object object );
}
