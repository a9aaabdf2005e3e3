package ro.galtazo.pg.net;

/**
 * All requests should implement this interface
 */
public interface GenericRequest {
	/**
	 * Returns the complete URL that PerformRequestTask opens.
	 */
	String getRequest();
}
