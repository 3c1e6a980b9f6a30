package iwork.state;

/**
 * This class defines the StateSpaceException.
 */

public class StateSpaceException
    extends Exception
{

    // Any other throwable objects that caused a state exception
    public Throwable detail;
    
    // Constructors
    public StateSpaceException()
    {
        super();
    }

    public StateSpaceException(String message)
    {
        super(message);
    }

    /**
     * s is joined to the fixed text with no separator: s "Bad" gives "Badnested exception is:
     * ...".
     */
    public StateSpaceException(String s,
                               Throwable ex)
    {
        super(s + "nested exception is: \n\t" +
              ex.toString());
        // The cause is kept only in detail and is not passed to the superclass, so getCause
        // returns null.
        detail = ex;
    }

    public StateSpaceException(Throwable ex)
    {
        super("nested exception is: \n\t" +
              ex.toString());
        detail = ex;
    }    

    // Throwable methods
    public Throwable getDetail()
    {
        return detail;
    }

   

}
