package ralteno.strategist.debugger;

/**
 * Debugger Thread
 * <br>
 * <br>
 */
public interface StrategistDebugger extends Runnable
{
	/**
	 * main run method
	 */
	public void run();

   /**
    * DEBUG statement to be called by other classes to output data
    * 
    * @param information
    */
   public void DEBUG(Object information);
	
}
