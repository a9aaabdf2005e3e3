/*
 * Builds the GET URL for a server lookup of the place at the given coordinates. isBusiness picks
 * one of two endpoints, and both coordinates are formatted with AndTools.geoFormat. The URL is
 * logged at info level before it is returned.
 */
package ro.galtazo.pg.net;

import android.util.Log;

import com.daltalio.tools.AndTools;

/**
 * GPS based request
 * Used in determining the current city and county, based on coordinates
 */
public class GPSRequest implements GenericRequest {
	
	private double lat;
	private double lng;
	private boolean isBusiness;
	
    public GPSRequest(double lat, double lng, boolean isBusiness) {
    	this.lat = lat;
    	this.lng = lng;
    	this.isBusiness = isBusiness;
    }

    @Override
    public String getRequest() {
		StringBuffer sb = new StringBuffer(250);
		sb.append(isBusiness ? "http://www.directory-service.example/rogeo/findcity.php" : "http://www.directory-service.example/rogeo/findcounty.php");
		sb.append("?lat="); sb.append(AndTools.geoFormat.format(lat));
		sb.append("&lng="); sb.append(AndTools.geoFormat.format(lng));
		String req = sb.toString();
		Log.i("Pagini Galbene", "GPS Request is "+req);
		return req;
    }
}
