/*
 * Unchecked exception that IntWriter throws when asked for big-endian ints.
 */
package com.xml.printer;

public class NotImplementedException extends RuntimeException {

}
