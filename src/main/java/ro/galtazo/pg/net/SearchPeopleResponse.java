/*
 * Turns a split server reply into person results, 7 slots per record, skipping slot i*7. For
 * example, i = 2 reads slots 15 to 20. The phone comes last in the reply but second in the
 * constructor call. A record equal to an earlier one is dropped.
 */
package ro.galtazo.pg.net;

import java.util.ArrayList;

import ro.galtazo.pg.data.SearchResultPeople;

/**
 * Parses the string response from server 
 */
public class SearchPeopleResponse {
	
	public SearchPeopleResponse() {
		
	}
	
	public ArrayList<SearchResultPeople> parse(String[] splits, int numResults) {
		ArrayList<SearchResultPeople> newResults = new ArrayList<SearchResultPeople>();
		
		for (int i = 0; i < numResults; i++) {
			String name = splits[i*7+1].trim();
			String addr = splits[i*7+2].trim();
			String city = splits[i*7+3].trim();
			String postcode = splits[i*7+4].trim();
			String county = splits[i*7+5].trim();
			String phone = splits[i*7+6].trim();
			SearchResultPeople newResult = new SearchResultPeople(name, phone, addr, city, postcode, county);
			if (!newResults.contains(newResult)) {
				newResults.add(newResult);
			}
		}
		
		return newResults;
	}
	
}
