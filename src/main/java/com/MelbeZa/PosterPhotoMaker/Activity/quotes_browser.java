/*
 * Reads each line of the quotes asset into a list and adds one clickable card per line to
 * quotes_holder. When a card is tapped, its text goes back to the caller through setResult and the
 * screen closes. The result code and the extra key are public so the caller can match them.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.quoteCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the quotes of assets/quotes/quotes.txt (one a line) as quote cards. A tapped quote goes
 * back to the editor with result code 12 and the text in the "quoteExported" extra.
 */
public class quotes_browser extends AppCompatActivity {

    static final String QUOTES_FILE = "quotes/quotes.txt";
    public static final int RESULT_QUOTE = 12;
    public static final String EXTRA_QUOTE = "quoteExported";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_browser);
        LinearLayout holder = findViewById(R.id.quotes_holder);
        // The 4 dp margin is converted to pixels; at density 2.0 it becomes 8 px, and the int cast
        // drops any fraction.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // quote is final so that each anonymous listener captures its own line.
        for (final String quote : readQuotes()) {
            quoteCard card = new quoteCard(this, quote, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result must be set before finish, so it is already in place when the
                    // activity closes.
                    setResult(RESULT_QUOTE, new Intent().putExtra(EXTRA_QUOTE, quote));
                    finish();
                }
            });
            card.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            holder.addView(card, params);
        }
    }

    private ArrayList<String> readQuotes() {
        ArrayList<String> quotes = new ArrayList<>();
        // try-with-resources closes the reader and the asset stream whether reading succeeds or
        // fails, and the text is decoded as UTF-8 rather than the platform default.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(QUOTES_FILE), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Every line becomes a card, blank lines included.
                quotes.add(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged; the lines read so far, possibly none,
            // are returned, and the screen shows that many cards.
            e.printStackTrace();
        }
        return quotes;
    }
}
