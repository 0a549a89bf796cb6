/*
 * Hosts E_MyTicketFragment in the searchframelayout container, committed once in onCreate, and
 * handles the title back button.
 */
package com.evritro.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.fragment.E_MyTicketFragment;

/**
 * @功能：我的优惠券
 */
public class E_MyTicket extends FragmentActivity

{
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ticket);
		
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.searchframelayout, new E_MyTicketFragment());
		transaction.commit();
	}

	/**
	 * Public, takes a View and is not registered anywhere in this code; it handles only the
	 * title_back id, by calling onBackPressed.
	 */
	public void clickButton(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back:
			onBackPressed();
			break;
		}
	}
	
}
