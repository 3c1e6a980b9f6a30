/*
 * A checked exception that carries only a message and has no fields of its own.
 */
package iwork.icrafter.util;

/**
 * Thrown when a DOM node does not have the shape that XMLHelper expects.
 */
public class XMLException extends Exception
{
  public XMLException(String message)
  {
    super(message);
  }
}
