/*
 * Three-valued direction tag: output, input, or unknown when undetermined.
 */
package mellano.awsi.security;

public enum HandlerDirection{
    output,
    input,
    unknown
}
