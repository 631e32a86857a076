/*
 * Reads the keyword only when the search button is tapped. An entry that is empty after trimming
 * gets a toast asking for input. Any other entry starts SearchActivity with the trimmed text as
 * the "SEARCH" extra.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvibex.appstorevn.util.Util;

/**
 * Takes a keyword and opens its search results.
 */
public class SearchKeyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_key);
        // Declared final so the click listener can read the field's current text on every tap, not
        // the text at creation.
        final EditText keyword = (EditText) findViewById(R.id.keyword);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes before the empty check, so an entry of only spaces such as "   "
                // counts as empty and is not searched.
                String s = keyword.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    Util.showToast(SearchKeyActivity.this, getString(R.string.input_keyword));
                } else {
                    Intent intent = new Intent(SearchKeyActivity.this, SearchActivity.class);
                    intent.putExtra("SEARCH", s);
                    startActivity(intent);
                }
            }
        });
    }
}
