/*
 * Builds a person search result with an empty id, description, category, url and email and zero
 * coordinates, so getMapLink always falls back to an address query. addContact mirrors the
 * business version but marks the address and phone as home and never adds an email.
 */
package ro.galtazo.pg.data;

import android.content.Context;
import android.content.Intent;
import android.provider.Contacts;

public class SearchResultPeople extends SearchResult {
	public SearchResultPeople(String name, String phone, String addr, 
			String city, String postcode, String county) {
		// The zero latitude and longitude are what make getMapLink treat this result as having no
		// position.
		super(SR_PEOPLE, "", name, "", "", 0, 0, "", "", phone, addr, city, postcode, county);
	}

	@Override
	public void addContact(final Context ctx) {
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        addContactIntent.putExtra(Contacts.Intents.Insert.NAME, getName());
        if (addr.length() > 0) {
        	String text = "";
        	if (getAddress().length() > 0) {
        		text += getAddress() + "\n";
        	}
        	text += getCityCounty();
            addContactIntent.putExtra(Contacts.Intents.Insert.POSTAL, text);
            addContactIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
        }
        if (phone.length() > 0) {
            addContactIntent.putExtra(Contacts.Intents.Insert.PHONE, phone);
            addContactIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
        }
        ctx.startActivity(addContactIntent);
	}

}
