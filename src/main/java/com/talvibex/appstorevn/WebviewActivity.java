/*
 * Reuses PlayActivity's screen, then replaces the title with the "NAME" extra once the parent has
 * finished setting up.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;

/**
 * Shows the page LINK, titled NAME.
 */
public class WebviewActivity extends PlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("NAME"));
    }
}
