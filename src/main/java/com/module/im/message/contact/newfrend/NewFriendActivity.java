/*
 * Screen that hosts a single NewFriendFragment inside fragment_container and closes itself when
 * the search_back view is clicked. It also forwards skin changes to the fragment so the list
 * dividers are rebuilt for the current theme. onCreate must set the layout before bindViews and
 * initFragment, because both look up views in it.
 */
package com.module.im.message.contact.newfrend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;

@Route(path = "/im/new_friend")
public class NewFriendActivity extends BaseActivity {

    public static String fragmentTag = "SubRecommendActivity";

    private NewFriendFragment fragment;

    private View backButton;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_tab_message_contact_new_friend);
        readArguments(savedInstanceState);
        bindViews();
        bindBackListener();
        initFragment();
        new SlidingLayout(NewFriendActivity.this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        backButton = findViewById(R.id.search_back);
    }

    private void bindBackListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.search_back) {
                    finish();
                }
            }
        };
        backButton.setOnClickListener(listener);
    }

    /**
     * Looks the fragment up by its class-name tag first. A fragment the FragmentManager restored
     * after recreation is then shown again, instead of a second copy being added on top of it.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = (NewFriendFragment) fragmentManager.findFragmentByTag(NewFriendFragment.class.getName());
        if (fragment == null) {
            fragment = new NewFriendFragment();
            fragmentTransaction.add(R.id.fragment_container, fragment, NewFriendFragment.class.getName());
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the transaction right away, so the fragment is attached by the time onCreate
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override public void onSkinChanged() {
        super.onSkinChanged();

        // fragment is only set once initFragment has run; the check keeps a skin change that
        // arrives before then from failing.
        if (fragment != null) {
            fragment.refreshDecoration();
        }
    }

    private void readArguments(Bundle bundle) {
    }
}
