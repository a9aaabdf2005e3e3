package ro.galtazo.pg.net;

/**
 * The process method will handle the response received from server
 */
public interface PostExecute {
	/**
	 * result is null when the request failed; otherwise it is the body with every line ending in
	 * "\n".
	 */
	void process(String result);
}
