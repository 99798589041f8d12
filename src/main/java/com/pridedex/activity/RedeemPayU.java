package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemPayU extends Activity
{

	private TextView amountText;
	private DatabaseHandler helper;
	private ProgressDialog getAmountDialog;
	private JSONObject getAmountJSON;
	private int userId = -1;
	private int amountBal;
	private boolean isGettingAmount = false;
	private Button _infoButton;
	private boolean isPopup = false;
	private String pHeader;
	private String pMessage;

	private String auth_user = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// This has to come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.redeem_pay_u_layout);

		helper = new DatabaseHandler(this);
        _infoButton = (Button) findViewById(R.id.infoButton);
        _infoButton.setVisibility(View.GONE);

        amountText = (TextView) findViewById(R.id.account_money_detail_text);

		helper = new DatabaseHandler(getApplicationContext());
		userId = helper.getJustUserID();

		new GetAmount().execute();
	}

    public void mRedeemAsPayU(View v)
    {
    }

	public class GetAmount extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			isGettingAmount = true;
			super.onPreExecute();
			getAmountDialog = ProgressDialog.show(RedeemPayU.this, "", getString(R.string.redeem_current_balance), true);
		}

		@Override
		protected String doInBackground(String... args)
		{
			UserFunctions userFunction = new UserFunctions();
			getAmountJSON = userFunction.getUserBalance(userId, helper.getUCode());
			if(getAmountJSON != null)
			{
				try
				{
					// if its not an authorized user
					auth_user = getAmountJSON.getString("auth_user");

					if(!auth_user.equalsIgnoreCase("0"))
					{
						System.out.println("Success is " + getAmountJSON.getString("success"));
						amountBal = Integer.parseInt(getAmountJSON.getString("amount_balance"));
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					// A reply lacking these fields counts as no reply, so the balance error shows.
					getAmountJSON = null;
				}
			}

            // The popup is parsed in its own try, so a missing "popup" object leaves isPopup false
            // without affecting the balance already read. A reply dropped above shows none.
            if(getAmountJSON != null)
            {
                try
                {
                    JSONObject jObj = getAmountJSON.getJSONObject("popup");
                    pHeader = jObj.getString("header");
                    pMessage = jObj.getString("message");
                    isPopup = true;
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

			return null;
		}// end of do in background

		@Override
		protected void onPostExecute(String result)
		{
			isGettingAmount = false;
			super.onPostExecute(result);
			if(!isFinishing())
			{
                // The popup is shown before the auth check, so it also appears for unauthorized
                // responses.
                if(isPopup)
                {
	                PopupUtils.createPopup(RedeemPayU.this,pHeader, pMessage);
                }
				// check its not the unauthorized user
				if((getAmountJSON != null) && (!auth_user.equalsIgnoreCase("0")))
				{
					getAmountDialog.dismiss();
					// set the amount balance
					amountText.setText(getString(R.string.Rs_amount, amountBal));
				}
				else
				{
					getAmountDialog.dismiss();
					// A reply that got here refused the session; no reply at all is a balance error.
					if(getAmountJSON != null)
					{
						showToast(getString(R.string.auth_error_text));
					}
					else
					{
						showToast(getString(R.string.redeem_current_balance_error));	
					}
				}	
			}
		}// end of on post execute
	}

	private void showToast(final String text)
	{
		// Posting to the UI thread makes this callable from any thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(RedeemPayU.this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
