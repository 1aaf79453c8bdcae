/*
 * Hosts the cart fragment in its layout's container, passing the host activity, the plugin package
 * and an intent whose "is_show_back" is true, so the fragment's title bar setup receives showBack
 * set to true.
 */
package com.xiaomi.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.xiaomi.plugin.XmPluginBaseActivity;

public class CartPagerActivity extends XmPluginBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_pager);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Intent intent = new Intent();
        intent.putExtra("is_show_back", true);
        // commitAllowingStateLoss lets the add go through even after the state has been saved, at
        // the cost of the transaction possibly being lost on restore.
        transaction.add(R.id.container, new CartPagerFragment(mMainActivity, mPluginPackage, intent)).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void handleMessage(Message msg) {
    }
}
