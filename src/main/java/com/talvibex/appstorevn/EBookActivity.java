/*
 * Fetches the e-book list from the server and shows one "name - author" line per book. A tap opens
 * the book's EPUB file or downloads it first. books and the adapter's strings are filled in the
 * same order, so a tap position indexes both. A book marked as downloaded is opened from
 * <id>.epub; otherwise DownloadTask writes the file there and the flag is set to the result.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.talvibex.appstorevn.model.EBook;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.DownloadTask;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the e-books. A tap opens a book that is in <external storage>/Ebook/book/, or downloads
 * it there first.
 */
public class EBookActivity extends AppCompatActivity {

    private final ArrayList<EBook> books = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        // The adapter gets its own list, which the callback fills through adapter.add, and each
        // add also refreshes the view.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final EBook book = books.get(position);
                // The path comes from the id, e.g. id 12 maps to .../Ebook/book/12.epub, and is
                // the same for download and open.
                final File file = new File(Environment.getExternalStorageDirectory() + "/Ebook/book/" + book.getId() + ".epub");
                // Only the book's isDownload flag decides; the file on disk is not checked.
                if (book.isDownload()) {
                    open(file);
                } else {
                    new DownloadTask(EBookActivity.this, book.getFile(), file) {
                        @Override
                        protected void onDownloaded(boolean done) {
                            // Storing the result lets a later tap on the same book open it without
                            // downloading again, for as long as this activity's list lives.
                            book.setIsDownload(done);
                            if (done) {
                                open(file);
                            } else {
                                Util.showToast(EBookActivity.this, getString(R.string.error_network));
                            }
                        }
                    }.execute();
                }
            }
        });
        NetworkOperator.getInstance().init(this).getEbook(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JsonUtil.getEbook(response, books);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, showing the books parsed before it.
                for (EBook book : books) {
                    adapter.add(book.getName() + " - " + book.getAuthor());
                }
            }
        }, Util.getError(this));
    }

    private void open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needs an installed app that handles application/epub+zip; startActivity throws
        // ActivityNotFoundException when none does.
        intent.setDataAndType(Uri.parse("file://" + file), "application/epub+zip");
        startActivity(intent);
    }
}
