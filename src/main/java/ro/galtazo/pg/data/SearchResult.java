/*
 * Holds one directory search result, either a business or a person, in serializable final fields
 * and formats them for display. Names, addresses, cities, counties and categories are title-cased,
 * and the phone is stripped of spaces for dialing. The class also builds a geo: map URI and a
 * multi-line text form. Subclasses supply addContact. equals compares the identifying fields, and
 * the response parsers use it to drop duplicate records. Each string field is read with length()
 * or equals and no null check, so constructors must pass non-null strings and use "" for a missing
 * value.
 */
package ro.galtazo.pg.data;

import android.content.Context;
import android.net.Uri;

import com.daltalio.tools.AndTools;

import java.io.Serializable;
import java.util.StringTokenizer;

import ro.galtazo.pg.R;

public abstract class SearchResult implements Serializable {
	
	public final static int SR_BUSINESS = 1;
	public final static int SR_PEOPLE = 2;
	
	/**
	 * Holds SR_BUSINESS or SR_PEOPLE, set by the subclass constructor, and equals compares it.
	 */
	final protected int type;
	final protected String id;
	final protected String name;
	final protected String desc;		// only for business
	final protected String categ;		// only for business
	final protected double lat;			// only for business
	final protected double lng;			// only for business
	final protected String url;			// only for business
	final protected String email;		// only for business
	final protected String phone;
	final protected String addr;
	final protected String city;
	final protected String postcode;	// only for people
	final protected String county;
	
	/**
	 * A single static slot shared by every instance, for one chosen result; being static, it is
	 * not written out when a result is serialized.
	 */
	public static SearchResult selectedItem;
	
	public SearchResult(int type, String id, String name, String desc, String categ, double lat,
			double lng, String url, String email, String phone, String addr, 
			String city, String postcode, String county) {
		
		this.type = type;
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.categ = categ;
		this.lat = lat;
		this.lng = lng;
		this.url = url;
		this.email = email;
		this.phone = phone;
		this.addr = addr;
		this.city = city;
		this.postcode = postcode;
		this.county = county;
	}
	
	public String getName() {
		return capitalizeFirstLetterEveryWord(name);
	}
	
	public String getAddress() {
		return capitalizeFirstLetterEveryWord(addr);
	}
	
	/**
	 * The comma goes in only when both parts are non-empty. For example, city "CLUJ-NAPOCA" and
	 * county "CLUJ" give "Cluj-Napoca, jud. Cluj", while an empty city with county "Bucuresti"
	 * gives "".
	 */
	public String getCityCounty() {
		StringBuffer result = new StringBuffer();
		if (city.length() > 0) {
			result.append(capitalizeFirstLetterEveryWord(city));
		}
		if (county.length() > 0) {
			String fmtCounty = formatCounty();
			if (fmtCounty.length() > 0) {
				if (city.length() > 0) {
					result.append(", ");
				}
				result.append(fmtCounty);
			}
		}
		return result.toString().trim();
	}
	
	public String getDescription() {
		return desc;
	}
	
	public String getCategory(Context ctx) {
		// An empty category returns "" without touching resources; otherwise the title-cased
		// category fills the label_category format string.
		return categ.length() == 0 ? "" : ctx.getString(R.string.label_category, capitalizeFirstLetterEveryWord(categ));
	}
	
	public String getPhoneForDialing() {
		// For example, "021 123 45 67" becomes "0211234567"; getPhone still returns the spaced
		// form.
		return formatPhone();
	}
	
	public String getPhone() {
		return phone;
	}
		
	public String getEmail() {
		return email;
	}
	
	public String getWebsite() {
		return url;
	}
	
	public abstract void addContact(final Context ctx);
	
	/**
	 * Removes spaces from the phone string
	 * @return phone number without spaces
	 */
	private String formatPhone() {
		return phone.replace(" ", "");
	}
	
	/**
	 * Bucharest gets no county label, every other county is prefixed with "jud."
	 * @return formatted county
	 */
	private String formatCounty() {
		if (!county.equalsIgnoreCase("BUCURESTI") && 
				!county.equalsIgnoreCase("BUCHAREST") && 
				!county.equalsIgnoreCase("BUCUREŞTI")) {
			return "jud. " + capitalizeFirstLetterEveryWord(county);
		} else {
			return "";
		}
	}
	
	/**
	 * Any non-letter (space, hyphen, digit, apostrophe) starts a new word, so "ION POPESCU-POP"
	 * becomes "Ion Popescu-Pop" and "3A" becomes "3A". An empty string gives "".
	 */
	protected String capitalizeFirstLetterEveryWord(String s) {
		char[] cs = s.toCharArray();
		StringBuffer res = new StringBuffer();
		boolean wordStart = true;
		for (char c : cs) {
			if (wordStart) {
				res.append(Character.toUpperCase(c));
			} else {
				res.append(Character.toLowerCase(c));
			}
			if (Character.isLetter(c)) {
				wordStart = false;
			} else {
				wordStart = true;
			}
		}
		return res.toString();
	}
	
	@Override
	public boolean equals(Object secondObj) {
		boolean res;
		if (secondObj == null) {
			res = false;
		} else if (!(secondObj instanceof SearchResult)) {
			res = false;
		} else {
			SearchResult sr = (SearchResult)secondObj;
			// The id, description, category, coordinates, url, email and postcode are ignored, so
			// two records that differ only in those fields count as equal.
			res = this.type == sr.type &&
					this.name.equals(sr.name) &&
					this.addr.equals(sr.addr) &&
					this.city.equals(sr.city) &&
					this.county.equals(sr.county) &&
					this.phone.equals(sr.phone);
		}
		return res;
	}
	
	public String getMapLink() {
		String s;
		
		// Zero for both coordinates means no position. People results always pass zero, and the
		// business parser keeps zero when it cannot parse a coordinate. In that case the link is
		// an address query, or "" if the address has no usable token, so callers must handle an
		// empty link.
		if (this.lat == 0 && this.lng == 0) {
			String ad = formatAddressForGMaps();
			if (ad.length() > 0) {
				s = "geo:0,0?q=" + ad;
			} else {
				s = "";
			}
		} else {
			String fmtLat = AndTools.geoFormat.format(this.lat);
			String fmtLng = AndTools.geoFormat.format(this.lng);
			// The name, encoded but for its spaces, is shown as the marker label next to the
			// coordinates, and z=15 sets the map zoom.
			s = "geo:"+ fmtLat + "," + fmtLng + "?q=" + Uri.encode(getName(), " ") + " @" + fmtLat + "," + fmtLng + "&z=15";
		}
		return s;
	}
	
	@Override
	public String toString() {
		// The lines are the name, the address if present, the city/county line even when it is
		// empty, and the phone if present, followed by a trailing newline.
		String text = getName();
		String tAddr = getAddress();
		if (tAddr.length() > 0) {
			text += "\n"+tAddr;
		}
		text += "\n"+getCityCounty();
		String tPhone = getPhone();
		if (tPhone.length() > 0) {
			text += "\n"+tPhone;
		}
		text += "\n";
		return text;
	}
	
	/**
	 * Format the address so that it can be sent to Google Maps
	 * @return formatted address
	 */
	public String formatAddressForGMaps() {
		// The prefix and stop tokens below are lower-case literals, so lowering the address first
		// lets "Str." and "STR." both match.
		String initAddr = addr.toLowerCase();
		StringTokenizer st = new StringTokenizer(initAddr, " ,\t\r\n");
		// nextToken() below needs at least one token, so an address without one (empty, or only
		// spaces and commas) returns "" here.
		if (!st.hasMoreTokens()) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		boolean savedVillage = false;
		String tok1 = st.nextToken();
		// Only the first token is checked for a prefix. Some prefixes are dropped, abbreviations
		// are expanded to the full word, and "sat" is dropped and also suppresses the city later.
		if (tok1.equals("str.") ||
				tok1.equals("bd.") || tok1.equals("blvd.") ||
				tok1.equals("bd") || tok1.equals("blvd") ||
				tok1.equals("sos.") || tok1.equals("sos") ||
				tok1.equals("şos.") || tok1.equals("şos")) {
			// street and boulevard prefixes are dropped
		} else if (tok1.equals("al.") || tok1.equals("al")) {
			result.append("aleea");
		} else if (tok1.equals("drum") || tok1.equals("drum.")) {
			result.append("drumul");
		} else if (tok1.equals("spl.") || tok1.equals("spl")) {
			result.append("splaiul");
		} else if (tok1.equals("cal.") || tok1.equals("cal")) {
			result.append("calea");
		} else if (tok1.equals("intr.") || tok1.equals("intr")) {
			result.append("intrarea");
		} else if (tok1.equals("parc")) {
			result.append("parcul");
		} else if (tok1.equals("sat")) {
			savedVillage = true;
		} else {
			result.append(tok1);
		}
		// Tokens are copied until the first listed marker, and everything from that marker on is
		// dropped. For example, "Str. Mihai Eminescu nr. 5, bl. A" with city "Cluj-Napoca" and
		// county "Cluj" yields "Mihai Eminescu Cluj-Napoca Cluj Romania".
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.equals("nr.") ||
					tok.equals("fn") ||
					tok.equals("bl.") ||
					tok.equals("sc.") ||
					tok.equals("et.") || tok.equals("etaj") ||
					tok.equals("ap.") || tok.equals("apart.") ||
					tok.equals("ist.")) {
				break;
			}
			result.append(" "+tok);
		}
		// When the address began with "sat", the remaining tokens already name the place, so the
		// city field is left out.
		if (!savedVillage) {
			result.append(" "+city);
		}
		result.append(" "+county);
		result.append(" romania");
		return capitalizeFirstLetterEveryWord(result.toString().trim());
	}
}
