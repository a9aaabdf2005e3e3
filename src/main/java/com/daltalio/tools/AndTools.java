/*
 * Static helpers that hand common phone actions to other apps through intents: dialing, calling,
 * texting, emailing, sharing text, showing a map point and opening a web page. Each method builds
 * one intent and starts it from the given Context, and getDirections passes its built URL on to
 * openWebsite. The shared geoFormat, set up once in the static block, fixes how coordinates are
 * written into geo URIs.
 */
package com.daltalio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.NumberFormat;
import java.util.Locale;

public class AndTools {

	private AndTools() {
		//this class has only static methods
	}
	
	/**
	 * At most six fraction digits, a decimal point whatever the phone's language, and no grouping,
	 * so 12345.6789012 formats as 12345.678901 with no thousands separator.
	 */
	public static NumberFormat geoFormat = NumberFormat.getNumberInstance(Locale.US);
	static {
		geoFormat.setMaximumFractionDigits(6);
		geoFormat.setGroupingUsed(false);
	}

	
	@SuppressWarnings("deprecation")
	public static void hideKeyboard(Activity act) {
		InputMethodManager inputManager = (InputMethodManager)
				act.getSystemService(Context.INPUT_METHOD_SERVICE);
		View fv = act.getCurrentFocus();
		// With no focused view the token passed is null, and HIDE_NOT_ALWAYS leaves a keyboard
		// that was shown with SHOW_FORCED open.
		inputManager.hideSoftInputFromWindow(
				fv == null ? null : fv.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void dialPhone(Context c,String number) {
		// ACTION_DIAL only fills the number into the dialer and the user still presses call; the
		// number is appended after "tel:" without escaping.
		Intent dial = new Intent(Intent.ACTION_DIAL,Uri.parse(
				"tel:"+number));
		c.startActivity(dial);
	}
	public static void callPhone(Context c,String number) {
		// ACTION_CALL places the call at once, which Android allows only when the app holds the
		// CALL_PHONE permission.
		Intent dial = new Intent(Intent.ACTION_CALL,Uri.parse(
				"tel:"+number));
		c.startActivity(dial);
	}

	public static void sendSMS(Context c,String number,String msg) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// The number and text travel as the "address" and "sms_body" extras that a messaging app
		// reads for this type.
		sendIntent.setType("vnd.android-dir/mms-sms");
	    sendIntent.putExtra("address", number);
	    sendIntent.putExtra("sms_body", msg);
	    c.startActivity(sendIntent);
	}
	public static void sendSMS(Context c,String number) {
		sendSMS(c,number,"");
	}

	public static void sendEmail(Context c,String title,String addr) {
		// A null subject and body mean no subject extra and an empty text.
		sendEmail(c,title,addr,null,null);
	}
	public static void sendEmail(Context c,String title,String addr,
			String subject,String msg) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
	    emailIntent.putExtra(Intent.EXTRA_EMAIL,
	    		new String[] {addr});
	    if (subject!=null) {
	    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    }
	    if (msg!=null) {
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
	    } else {
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, "");
	    }
	    // createChooser shows a picker headed by title instead of going straight to one app.
	    c.startActivity(Intent.createChooser(emailIntent,title));
	}
	
	public static void send(Context c,String title,String msg) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	    if (msg!=null) {
	    	shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
	    } else {
	    	shareIntent.putExtra(Intent.EXTRA_TEXT, "");
	    }
	    c.startActivity(Intent.createChooser(shareIntent,title));
	}
	
	public static void viewMap(Context c,double lat,double lon) {
		// geoFormat keeps locale commas out of the URI, e.g. lat 48.8583701 and lon 2.2944813 give
		// "geo:48.85837,2.294481".
		Uri mapUri = Uri.parse("geo:"+
				geoFormat.format(lat)
				+","+geoFormat.format(lon));
		Intent it = new Intent(Intent.ACTION_VIEW, mapUri);
		c.startActivity(it);
	}

	public static void getDirections(Context c,double lat1,double lon1,
			double lat2,double lon2) {
		//opens a Google Maps directions page in the browser
		String uri = 
				"http://maps.google.com/maps?f=d&" +
                "saddr="+lat1+"%20"+lon1+"&" +
                "daddr="+lat2+"%20"+lon2+"&hl=en";
		openWebsite(c,uri);
	}
	
	public static void openWebsite(Context c,String url) {
		Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		c.startActivity(browser);
	}
}
