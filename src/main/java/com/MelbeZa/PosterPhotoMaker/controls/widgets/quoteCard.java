/*
 * A clickable card that inflates the quote layout into itself, shows the given text and passes
 * clicks to the caller's listener; setQuote replaces the text later.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.R;

public class quoteCard extends RelativeLayout {

    TextView quoteHolder;

    public quoteCard(Context context,String quote,View.OnClickListener onClick) {
        super(context);

        inflate(getContext(), R.layout.quote_card,this);

        // The text view exists only after the inflate call, so this lookup must come after it.
        quoteHolder = findViewById(R.id.quoteText);
        quoteHolder.setText(quote);
        setOnClickListener(onClick);
    }

    public void setQuote(String message){
        quoteHolder.setText(message);
    }

}
