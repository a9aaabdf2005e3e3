/*
 * Turns a split server reply into business results. Each record spans 13 array slots: for result
 * i, slots i*13+1 through i*13+12 are read and slot i*13 is skipped. For example, i = 1 reads the
 * id from slot 14 and the county from slot 25. The caller must supply at least numResults*13
 * slots, or indexing throws. A record equal to an earlier one is dropped, keeping the first.
 */
package ro.galtazo.pg.net;

import android.net.Uri;

import java.util.ArrayList;

import ro.galtazo.pg.data.SearchResultBusiness;

/**
 * Parses the string response from server 
 */
public class SearchBusinessResponse {
	
	public SearchBusinessResponse() {
		
	}
	
	public ArrayList<SearchResultBusiness> parse(String[] splits, int numResults) {
		ArrayList<SearchResultBusiness> newResults = new ArrayList<SearchResultBusiness>();
		
		for (int i = 0; i < numResults; i++) {
			String id = splits[i*13+1].trim();
			String name = splits[i*13+2].trim();
			String desc = splits[i*13+3].trim();
			// Turning each '+' into %20 before decoding makes plus signs decode to spaces, so
			// "Hoteluri+si+Restaurante" becomes "Hoteluri si Restaurante".
			String categ = Uri.decode(splits[i*13+4].trim().replace("+", "%20"));
			double lat = 0;
			try {
				// An unparseable coordinate stays 0, and a pair of zeros makes getMapLink use the
				// address instead.
				lat = Double.parseDouble(splits[i*13+5].trim());
			} catch (NumberFormatException e) {
				// keep 0
			}
			double lng = 0;
			try {
				lng = Double.parseDouble(splits[i*13+6].trim());
			} catch (NumberFormatException e) {
				// keep 0
			}
			String url = splits[i*13+7].trim();
			String email = splits[i*13+8].trim();
			String phone = splits[i*13+9].trim();
			String addr = splits[i*13+10].trim();
			String city = splits[i*13+11].trim();
			String county = splits[i*13+12].trim();
			SearchResultBusiness newResult = new SearchResultBusiness(id, name, desc, 
					categ, lat, lng, url, email, phone, addr, city, county);
			// contains relies on SearchResult.equals and scans the list, so deduplication grows
			// quadratically with the number of results.
			if (!newResults.contains(newResult)) {
				newResults.add(newResult);
			}
		}
		
		return newResults;
	}
	
}
