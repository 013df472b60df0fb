/*
 * Prices a ride from charge rules fetched through DriverOrderLogic.GetChargeRuleSB and cached in
 * one shared instance. Each public Account call stores its input and listener in fields. It then
 * prices at once from the cached rules, or requests them and lets the matching rule listener price
 * when they arrive. Waiting is priced from the first rule alone, and driving by walking the rules
 * in list order as distance bands, with a zero driving price replaced by a flag-fall value.
 * reloadChargeRule clears the cache and refetches, and each answer resets the stored wait seconds
 * and distance to "0".
 */
package com.eltetro.android.siji.order;

import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.model.ChargeRuleSBModel;
import com.eltetro.android.siji.model.OrderModel;

import java.util.ArrayList;
import java.util.Iterator;

public class ChargeRuleClass {
	public interface OnAccountedListener{
		void onAccounted(String quantity, Double price);
	}
	
	public interface OnAccountedTotalListener{
		void onAccoutned(String waitSeconds, String distance, Double waitPrice, Double drivePrice);
	}
	private static ChargeRuleClass _Instance = null;
	/**
	 * Creates the shared instance on first use and starts a rule fetch, fetching the order first
	 * when the session has none. A failed fetch leaves the rule cache null, so a later Account
	 * call requests rules itself.
	 */
	public static ChargeRuleClass getInstance()
	{
		if (null == _Instance)
		{
			_Instance = new ChargeRuleClass();
			// the charge rules depend on the current order, so load it first if missing
			if (null == SessionShip.getOrderModel())
			{
				DriverOrderLogic.GetOrder.request(new DriverOrderLogic.GetOrder.Listener() {
					
					@Override
					public void onSuccess(OrderModel orderModel) {
						SessionShip.setOrderModel(orderModel);
						_Instance.reloadChargeRule();
					}
					
					@Override
					public void onSSOFailure() {
					}
					
					@Override
					public void onFailure() {
					}
				});
			}
			else
				_Instance.reloadChargeRule();
		}
		return _Instance;
	}
	
	/**
	 * Cached rules, null until a reply arrives; every rule listener overwrites it, so a reply to
	 * any request serves all three kinds of pricing.
	 */
	private ArrayList<ChargeRuleSBModel> mChargeRuleSBs = null;
	private OnAccountedListener mWaitListener = null;
	private OnAccountedListener mDriveListener = null;
	private OnAccountedTotalListener mTotalListener = null;
	/**
	 * Inputs are held as text until rules are available; wait and total calls share mWaitSeconds,
	 * and drive and total calls share mDistance, so the latest call's value is the one priced.
	 */
	private String mWaitSeconds = "0";
	private String mDistance = "0";
	/**
	 * Only fills the cache and prices nothing, unlike the three listeners below.
	 */
	private DriverOrderLogic.GetChargeRuleSB.Listener getChargeRuleSBListener = new DriverOrderLogic.GetChargeRuleSB.Listener() {
		
		@Override
		public void onSuccess(ArrayList<ChargeRuleSBModel> chargeRuleModels) {
			mChargeRuleSBs = chargeRuleModels;
		}
		
		@Override
		public void onSSOFailure() {
		}
		
		@Override
		public void onFailure() {
		}
	};
	
	private DriverOrderLogic.GetChargeRuleSB.Listener getChargeRuleSBWaitListener = new DriverOrderLogic.GetChargeRuleSB.Listener() {
		
		@Override
		public void onSuccess(ArrayList<ChargeRuleSBModel> chargeRuleModels) {
			mChargeRuleSBs = chargeRuleModels;
			_AccountWaitPrice();
		}
		
		@Override
		public void onSSOFailure() {
		}
		
		@Override
		public void onFailure() {
		}
	};
	
	private DriverOrderLogic.GetChargeRuleSB.Listener getChargeRuleSBDriveListener = new DriverOrderLogic.GetChargeRuleSB.Listener() {
		
		@Override
		public void onSuccess(ArrayList<ChargeRuleSBModel> chargeRuleModels) {
			mChargeRuleSBs = chargeRuleModels;
			_AccountDrivePrice();
		}
		
		@Override
		public void onSSOFailure() {
		}
		
		@Override
		public void onFailure() {
		}
	};
	
	private DriverOrderLogic.GetChargeRuleSB.Listener getChargeRuleSBTotalListener = new DriverOrderLogic.GetChargeRuleSB.Listener() {
		
		@Override
		public void onSuccess(ArrayList<ChargeRuleSBModel> chargeRuleModels) {
			mChargeRuleSBs = chargeRuleModels;
			_AccountTotalPrice();
		}
		
		@Override
		public void onSSOFailure() {
		}
		
		@Override
		public void onFailure() {
		}
	};
	
	public void reloadChargeRule()
	{
		// Clearing first makes an Account call made before the reply fetch its own rules instead
		// of pricing from the old list.
		mChargeRuleSBs = null;
		DriverOrderLogic.GetChargeRuleSB.request(getChargeRuleSBListener);
	}
	
	public void AccountWaitPrice(String waitSeconds, OnAccountedListener listener)
	{
		mWaitSeconds = waitSeconds;
		// Wait and drive calls keep their own listener and input. A second call of the same kind
		// made while rules are still loading replaces the first, so only the latest is answered.
		mWaitListener = listener;
		if (null == mChargeRuleSBs)
		{
			DriverOrderLogic.GetChargeRuleSB.request(getChargeRuleSBWaitListener);
		}
		else
			this._AccountWaitPrice();
	}
	
	private void _AccountWaitPrice()
	{
		// Does nothing without a listener or without at least one rule, leaving the stored input
		// for a later reply.
		if (null != mWaitListener && null != mChargeRuleSBs && 1 <= mChargeRuleSBs.size())
		{
			Double minutes = Double.valueOf(mWaitSeconds) / 60;
			Double price = 0.0;
			ChargeRuleSBModel chargeRule = mChargeRuleSBs.get(0);
			if (minutes < chargeRule.getFreeWaitMins())
			{
				mWaitListener.onAccounted(mWaitSeconds, price);
				mWaitSeconds = "0";
			}
			else {
				minutes -= chargeRule.getFreeWaitMins();
				// Once the free minutes are used up, one unit is charged at once plus one per
				// whole unit beyond: with 10 free minutes and units of 5 minutes at 2, 1500
				// seconds give 25 minutes, 15 over, so 2 + 3 * 2 = 8.
				price += chargeRule.getWaitUnitPrice() + Double.valueOf(minutes / chargeRule.getWaitUnitMins()).intValue() * chargeRule.getWaitUnitPrice();
				mWaitListener.onAccounted(mWaitSeconds, price);
				mWaitSeconds = "0";
			}
			
			
		}
	}
	
	public void AccountDrivePrice(String distance, OnAccountedListener listener)
	{
		mDistance = distance;
		mDriveListener = listener;
		if (null == mChargeRuleSBs)
		{
			DriverOrderLogic.GetChargeRuleSB.request(getChargeRuleSBDriveListener);
		}
		else {
			_AccountDrivePrice();
		}
	}
	
	private void _AccountDrivePrice()
	{
		if (null != mDriveListener && null != mChargeRuleSBs && 1 <= mChargeRuleSBs.size())
		{
			Double distance = Double.valueOf(mDistance);
			Double price = 0.0;
			ChargeRuleSBModel chargeRule = null;
			// Rules are taken as consecutive bands; each band is charged up to its width in whole
			// units rounded up, and a scope max of -1 marks an open band that takes all the rest.
			// Example: band 0 to 3 with unit 3 at 10, then an open band with unit 1 at 2, distance
			// 5: the first band gives 1 * 10, the remaining 2 give 2 * 2, total 14.
			for (int counter = 0; distance > 0 && counter < mChargeRuleSBs.size(); counter++)
			{
				chargeRule = mChargeRuleSBs.get(counter);
				if (-1 == chargeRule.getScopeMax())
				{
					price += getDivValue(distance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
					distance = -1.0;
				}
				else 
				{
					Double chargeRuleDistance = chargeRule.getScopeMax() - chargeRule.getScopeMin();
					if (distance > chargeRuleDistance)
					{
						distance -= chargeRuleDistance;
						price += getDivValue(chargeRuleDistance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
					}
					else 
					{
						price += getDivValue(distance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
						distance -= chargeRule.getScopeMax();
					}
				}
			}
			// A zero total, for example from a distance of 0 that skips the loop, is replaced by
			// the flag fall.
			if (0.0 == price)
			{
				price = getFlagFallPrice();
			}
			mDriveListener.onAccounted(mDistance, price);
			mDistance = "0";
			
		}
	}
	
	public void AccountTotalPrice(String waitSeconds, String distance, OnAccountedTotalListener listener)
	{
		mTotalListener = listener;
		mWaitSeconds = waitSeconds;
		mDistance = distance;
		if (null == mChargeRuleSBs)
		{
			DriverOrderLogic.GetChargeRuleSB.request(getChargeRuleSBTotalListener);
		}
		else {
			this._AccountTotalPrice();
		}
	}
	
	private void _AccountTotalPrice()
	{
		// Uses the same wait and band rules as the separate methods, answered through one callback
		// with both prices.
		if (null != mTotalListener && null != mChargeRuleSBs && 1 <= mChargeRuleSBs.size())
		{
			Double minutes = Double.valueOf(mWaitSeconds) / 60;
			Double wPrice = 0.0;
			ChargeRuleSBModel chargeRule = mChargeRuleSBs.get(0);
			if (!(minutes < chargeRule.getFreeWaitMins()))
			{
				minutes -= chargeRule.getFreeWaitMins();
				wPrice += chargeRule.getWaitUnitPrice() + Double.valueOf(minutes / chargeRule.getWaitUnitMins()).intValue() * chargeRule.getWaitUnitPrice();
			}
			
			
			Double distance = Double.valueOf(mDistance);
			Double dPrice = 0.0;
			for (int counter = 0; distance > 0 && counter < mChargeRuleSBs.size(); counter++)
			{
				chargeRule = mChargeRuleSBs.get(counter);
				if (-1 == chargeRule.getScopeMax())
				{
					dPrice += getDivValue(distance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
					distance = -1.0;
				}
				else 
				{
					Double chargeRuleDistance = chargeRule.getScopeMax() - chargeRule.getScopeMin();
					if (distance > chargeRuleDistance)
					{
						distance -= chargeRuleDistance;
						dPrice += getDivValue(chargeRuleDistance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
					}
					else 
					{
						dPrice += getDivValue(distance, chargeRule.getScopeUnit()) * chargeRule.getScopeValue();
						distance -= chargeRule.getScopeMax();
					}
				}
			}
			if (0.0 == dPrice)
			{
				dPrice = getFlagFallPrice();
			}
			mTotalListener.onAccoutned(mWaitSeconds, mDistance, wPrice, dPrice);
			mWaitSeconds = "0";
			mDistance = "0";
			// answered: a second rule reply (the reload and this call both asked) must not price "0" again
			mTotalListener = null;
			
			
		}
	}
	
	/**
	 * Returns the value of the first rule whose scope starts at 0, otherwise the first rule's
	 * value, and 0.0 when no rules are cached.
	 */
	public Double getFlagFallPrice()
	{
		Double flagFall = 0.0;
		if (null != mChargeRuleSBs && 1 <= mChargeRuleSBs.size())
		{
			Iterator<ChargeRuleSBModel> iterator = mChargeRuleSBs.iterator();
			while (iterator.hasNext())
			{
				ChargeRuleSBModel chargeRuleSBModel = iterator.next();
				if (0.0 == chargeRuleSBModel.getScopeMin())
				{
					return chargeRuleSBModel.getScopeValue();
				}
			}
			flagFall = mChargeRuleSBs.get(0).getScopeValue();
		}
		return flagFall;
	}
	
	/**
	 * Rounds the quotient up to a whole count: 7 by 3 gives 2, and since 7 > 6 one more is added,
	 * so 3; 6 by 3 gives exactly 2.
	 */
	private Double getDivValue(Double dividend, Double divisor)
	{
		Double ret = 1.0;
		if (dividend == divisor)
		{
			ret = 1.0;
		}
		else 
		{
			Integer divRet = (int) (dividend / divisor);
			if (dividend > (divisor * divRet))
				divRet += 1;
			ret = (double) divRet;	
		}
		return ret;
	}
}
