/*
 * Handles a broadcast that carries install referral data. It first starts a GCM registration
 * check, then parses the referrer extra as an ampersand-separated list of key=value pairs. The
 * utm_source value becomes the referral code, and an ss_source pair in the referrer overrides the
 * ss_source extra, which defaults to "-1". Both values are passed to InstallerService as extras,
 * and any parse failure is printed instead of starting the service.
 */
package com.pridedex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pridedex.helpers.GCMHelper;

import java.util.HashMap;

public class InstallerBrodcast extends BroadcastReceiver {

	String gcm_id;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String EXTRA_MESSAGE = "message";
	public static final String SOURCE = "ss_source";
	public static final String REFERRER = "referrer";

	private String ss_source = "-1";
	private String referral_code = "-1";
	/**
	 * Filled from the parsed pairs; if a key appears twice in the referrer, its last value is
	 * kept.
	 */
	HashMap<String, String> refererValue = new HashMap<String, String>();

	@Override
	public void onReceive(Context context, Intent rIntent) 
	{
		
		GCMHelper.checkAndRegisterGCMID(context);
		context.getApplicationContext();
		System.out.println("Intent data " + rIntent.toString());
		Bundle extras = rIntent.getExtras();
		ss_source = rIntent.getStringExtra("ss_source");
		if (ss_source == null)
		{
			ss_source = "-1";
		}
		System.out.println("ss_source" + ss_source);
		String referrer = rIntent.getStringExtra(REFERRER);
		Log.d("Referrer", "" + referrer);
		if (referrer == null)
		{
			// With no referrer at all it is read as empty, which starts no service below.
			referrer = extras == null ? "" : extras.getString(REFERRER, "");
			Log.d("Referrer", referrer);
		}
		else if (referrer.equalsIgnoreCase(""))
		{
			referrer = extras.getString(REFERRER);
			Log.d("Referrer", referrer);

		}
		System.out.println("Main Ref" + referrer);
		// For example, "utm_source=abc&ss_source=7" splits into the two params "utm_source=abc"
		// and "ss_source=7".
		String[] params = referrer.split("&");
		System.out.println("params: " + params.toString());

		try {
			for (String param : params) 
			{
				System.out.println("param: " + param);
				// "utm_source=abc" gives the pair ["utm_source","abc"]; a param without "=" gives
				// one element, so reading pair[1] throws and the catch skips starting the service.
				String[] pair = param.split("=");
				System.out.println("pair: " + pair.toString());
				System.out.println("Referal params " + pair[0] + " "+ pair[1]);
				refererValue.put(pair[0], pair[1]);
			}
			
			System.out.println("Referrer toString: "+ refererValue.toString());
			// This is null when the referrer has no utm_source pair, and that null is what gets
			// put in the service extra.
			referral_code = refererValue.get("utm_source");
			if (refererValue.containsKey(SOURCE))
				ss_source = refererValue.get(SOURCE);
			System.out.println("referral_code: " + referral_code);
			System.out.println("ss_source" + ss_source);

			Intent intent = new Intent(context, InstallerService.class);

			intent.putExtra(REFERRER, referral_code);
			intent.putExtra(SOURCE, ss_source);
			// The REFERRER and SOURCE keys, "referrer" and "ss_source", are the keys that
			// InstallerService reads from its start intent.
			context.startService(intent);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
