/*
 * Shows a friend's signature. The owner must call setSignature before the view is created, because
 * onCreateView copies the text into the TextView only once.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.FriendSignatureActivity;

import im.taltevan.R;

public class FriendSignatureView extends BaseView {
	
	private FriendSignatureActivity activity = null;
	
	private TextView signatureText;
	
	private String signature;
	
	public FriendSignatureView() {
		setLayoutId(R.layout.friend_signature);
		signatureText = null;
		signature = "";
	}
	
	public static FriendSignatureView newInstance(FriendSignatureActivity owner) {
		FriendSignatureView instance = new FriendSignatureView();
		instance.setActivity(owner);
		return instance;
	}
	
	@Override
	public void setActivity(BaseActivity owner) {
		// A repeat call with the same owner does nothing. Otherwise it keeps a typed reference
		// that the back action uses, and an owner of any other type fails the cast.
		if (activity != owner) {
			super.setActivity(owner);
			activity = (FriendSignatureActivity) owner;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		signatureText = (TextView) rootView.findViewById(R.id.tv_signature);
		// The signature starts as an empty string, so if setSignature is never called an empty
		// text shows; calls made after this point do not reach the TextView.
		signatureText.setText(signature);
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.backWithRelease();
				break;
		}
		return true;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
