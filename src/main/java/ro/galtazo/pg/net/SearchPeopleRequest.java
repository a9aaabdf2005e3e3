/*
 * Builds the people search URL for the same endpoint as the business search. The last name, first
 * name, county, city, street and number each go through Uri.encode. The t flag is always 'p', the
 * URL is logged, and it ends with '&'. Every field is placed in the query even when it is empty,
 * so the server receives an empty value rather than a missing key.
 */
package ro.galtazo.pg.net;

import android.net.Uri;
import android.util.Log;

public class SearchPeopleRequest implements GenericRequest {
	private String lastname;
	private String firstname;
	private String county;
	private String city;
	private String street;
	private String no;
	
	public SearchPeopleRequest(String lastname, String firstname, String county, String city, String street, String no) {
		this.lastname = lastname;
		this.firstname = firstname;
		this.county = county;
		this.city = city;
		this.street = street;
		this.no = no;
	}

    @Override
    public String getRequest() {
		StringBuffer sb = new StringBuffer("http://www.directory-service.example/pa/search2.php");
		sb.append("?lang="); sb.append("ro");
		sb.append("&ln="); sb.append(Uri.encode(lastname));
		sb.append("&fn="); sb.append(Uri.encode(firstname));
		sb.append("&county="); sb.append(Uri.encode(county));
		sb.append("&city="); sb.append(Uri.encode(city));
		sb.append("&street="); sb.append(Uri.encode(street));
		sb.append("&no="); sb.append(Uri.encode(no));		
		sb.append("&t="); sb.append('p');
		sb.append('&');
		String req = sb.toString();
		Log.i("Pagini Galbene", "Search Request is "+req);
		return req;
    }
}
