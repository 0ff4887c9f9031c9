/*
 * Shared React Native activity base; onResume only defers to ReactActivity.
 */
package com.solriren.pushlibrary;

import com.facebook.react.ReactActivity;

public class BaseActivity extends ReactActivity {
    @Override
    protected void onResume() {
        super.onResume();
    }
}
