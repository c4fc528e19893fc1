package ralteno.strategist.debugger;

/**
 * DefaultDebugger to be used in release mode.
 *  
 */

public class DefaultDebugger implements StrategistDebugger
{

    /**
     * constructor
     */
    public DefaultDebugger()
    {
    }

    /**
     * @see ralteno.strategist.debugger.StrategistDebugger#run()
     */
    public void run()
    {
        // no operation
    }

    /**
     * Prints string representation of the information to output stream
     * 
     * @param information
     */
    public void DEBUG(Object information)
    {
        // Throwables print their stack trace and other values their string form, both on
        // System.out; null prints "null".
        if (information instanceof Throwable)
        {
            ((Throwable) information).printStackTrace(System.out);
        }
        else
        {
            System.out.println(String.valueOf(information));
        }
    }

}
