package ro.galtazo.pg.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * AsyncTask for performing the request
 */
public class PerformRequestTask extends AsyncTask<String, Void, String> {
	
	private PostExecute pe;

    public PerformRequestTask(PostExecute pe) {
    	this.pe = pe;
    }
    
	/**
	 * Only requests[0] is fetched; further arguments are ignored.
	 */
	@Override
    protected String doInBackground(String... requests) {
        BufferedReader in = null;
    	
        String result = null;
		try {
			URL url = new URL(requests[0]);
		    URLConnection uc = url.openConnection();
			in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String line = "";
			result = "";
			while ((line = in.readLine()) != null) {
				// Each line loses its terminator in readLine and gets a "\n" here, so the result
				// ends with a newline; an empty body gives "" rather than null.
				result += line + "\n";
			}
		} catch (Exception e) {
			Log.e("Pagini Galbene", "Error sending request", e);
			// Any failure, including a bad URL or an I/O error, reaches process as null, so
			// callbacks must tell null (failure) apart from "" (empty reply).
			result = null;
		} finally {
	        if (in != null) {
	          try {
	        	  in.close();
	          } catch (Exception e) {
	        	  // ignore
	          }
	        }
		}
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the UI thread, so the callback may touch views directly.
        pe.process(result);
    }

}
