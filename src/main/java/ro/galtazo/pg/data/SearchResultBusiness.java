/*
 * Builds a business search result, always with an empty postcode. It adds the business to the
 * device contacts by launching the platform's contact-insert activity, prefilled with the name and
 * with a work address, work phone and work email. Each of these is added only when its raw field
 * is non-empty. The record is written by the launched activity, not by this method.
 */
package ro.galtazo.pg.data;

import android.content.Context;
import android.content.Intent;
import android.provider.Contacts;

public class SearchResultBusiness extends SearchResult {
	
	public SearchResultBusiness(String id, String name, String desc, String categ, double lat,
			double lng, String url, String email, String phone, String addr, 
			String city, String county) {
		super(SR_BUSINESS, id, name, desc, categ, lat, lng, url, email, phone, addr, city, "", county);

	}
	
	@Override
	public void addContact(final Context ctx) {
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        addContactIntent.putExtra(Contacts.Intents.Insert.NAME, getName());
        // The check uses the raw address, but the postal text is the title-cased address plus a
        // newline, followed by the city/county line from getCityCounty.
        if (addr.length() > 0) {
        	String text = "";
        	if (getAddress().length() > 0) {
        		text += getAddress() + "\n";
        	}
        	text += getCityCounty();
        	addContactIntent.putExtra(Contacts.Intents.Insert.POSTAL, text);
        	addContactIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
        }
        if (phone.length() > 0) {
            // The phone is passed as received, spaces included, unlike getPhoneForDialing.
            addContactIntent.putExtra(Contacts.Intents.Insert.PHONE, phone);
            addContactIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
        }
        if (email.length() > 0) {
            addContactIntent.putExtra(Contacts.Intents.Insert.EMAIL, email);
            addContactIntent.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
        }
        ctx.startActivity(addContactIntent);
	}

}
