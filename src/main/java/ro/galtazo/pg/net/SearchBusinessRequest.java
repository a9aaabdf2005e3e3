/*
 * Builds the business search URL from the search term, the location and a map-only flag. Each term
 * is encoded with Uri.encode, the language is fixed to "ro", and the URL ends with '&'.
 */
package ro.galtazo.pg.net;

import android.net.Uri;
import android.util.Log;

public class SearchBusinessRequest implements GenericRequest {
	private String what;
	private String where;
	private boolean mapOnly;
	
	public SearchBusinessRequest(String what, String where, boolean mapOnly) {
		this.what = what;
		this.where = where;
		this.mapOnly = mapOnly;
	}

    @Override
    public String getRequest() {
		StringBuffer sb = new StringBuffer("http://www.directory-service.example/pa/search2.php");
		sb.append("?lang="); sb.append("ro");
		sb.append("&what="); sb.append(Uri.encode(what));
		sb.append("&where="); sb.append(Uri.encode(where));
		// The t parameter is 'm' for a map-only search and 'n' otherwise; the people search sends
		// 'p' to the same endpoint.
		sb.append("&t="); sb.append(mapOnly ? 'm' : 'n');
		sb.append('&');
		String req = sb.toString();
		Log.i("Pagini Galbene", "Search Request is "+req);
		return req;
    }
}
