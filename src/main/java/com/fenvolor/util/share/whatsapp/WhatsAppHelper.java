/*
 * Hands text or images to WhatsApp by building ACTION_SEND intents limited to the com.whatsapp
 * package and starting them from the given Activity. Only the File overload catches a failed
 * launch and shows a toast; the other two let the exception from startActivity reach the caller.
 */
package com.fenvolor.util.share.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class WhatsAppHelper {

	public static void sendWhatsAppMessage(Activity act, String message) {

		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		waIntent.setPackage("com.whatsapp");

		if (waIntent != null) {
			waIntent.putExtra(Intent.EXTRA_TEXT, message);
			act.startActivity(waIntent);
		}

	}

	public static void sendWhatsAppMessageWithPic(Activity act, String subject, String message, String imagePath) {

		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setPackage("com.whatsapp");
		// The image path becomes a file URI, and the subject and text travel as extras.
		waIntent.setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)))
				.putExtra(Intent.EXTRA_TEXT, message)
				.putExtra(Intent.EXTRA_SUBJECT, subject);

		act.startActivity(waIntent);
	}
	
	public static void sendWhatsAppMessageWithPic(Activity act, File imagePath) {

		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setPackage("com.whatsapp");
		waIntent.setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
		
		// Starting the intent fails when no app in the com.whatsapp package can take it, hence the
		// toast.
		try {
			act.startActivity(waIntent);
		} catch (Exception e) {
			Toast.makeText(act.getApplicationContext(), "You Don't Have WhatsApp Installed", Toast.LENGTH_SHORT).show();
		}
	}
}
