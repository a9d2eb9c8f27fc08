/*
 * Shows a full-screen dialog for picking the fonts of a piece of text: a textSelector preview
 * above a tabbed pager of font lists. setInitParams must be called before the dialog's activity is
 * created, because onActivityCreated reads the text and font spans from those fields to fill the
 * preview. Every pager page gets the same preview, so a click in any list changes its fonts.
 * Pressing OK hands the preview's resulting spans to the listener set by setInterface and then
 * dismisses the dialog.
 */
package com.MelbeZa.PosterPhotoMaker.font;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.MelbeZa.PosterPhotoMaker.GoogleTabStrip.SlidingTabLayout;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;

public class fontDialogFragment extends DialogFragment {
    private View mainView;
    private ViewPager viewPager;
    private SlidingTabLayout titleStrip;
    private String previewText;
    private spansIntervals previewFonts;

    /**
     * Call this before showing the dialog; if either value is null, onActivityCreated calls
     * dismiss.
     */
    public void setInitParams(String text, spansIntervals fontSpans) {
        previewText = text;
        previewFonts = fontSpans;
    }

    @Override public void onStart() {
        super.onStart();
        try {
            // Stretches the window to match the parent in both directions; if this throws, the
            // dialog keeps its default size.
            getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
    }

    @Override public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    public interface   fontDialogInterface {
        void onOkButton(spansIntervals intervals);
    }
    fontDialogInterface listener = null;
    public void setInterface(fontDialogInterface listener) {
        this.listener = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.font_dialog, container);
        TextView cancel = mainView.findViewById(R.id.font_dialog_cancel);
        mainView.findViewById(R.id.font_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the spans the preview holds at the moment OK is pressed;
                    // with no listener set, the choice is dropped.
                    listener.onOkButton(getResultingFonts());
                }
                fontDialogFragment.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fontDialogFragment.this.dismiss();
            }
        });
        return mainView;
    }

    private spansIntervals getResultingFonts() {
        textSelector preview = mainView.findViewById(R.id.textFont);
        return preview.getFontsIds();
    }
    
    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (previewFonts == null || previewText == null) {
            dismiss();
        }
        viewPager = mainView.findViewById(R.id.fonts_pager);
        titleStrip =  mainView.findViewById(R.id.fonts_titleStrip);
        textSelector preview = mainView.findViewById(R.id.textFont);
        preview.setFonts(previewFonts);
        preview.updateText(previewText);
        // The application context only serves the adapter's title strings, while the preview is
        // handed to every fontFragment page.
        viewPager.setAdapter(new FontDialogPagerAdapter(getChildFragmentManager(), getActivity().getApplicationContext(), preview));
        // The tabs are built from the adapter set just above, so this call comes after setAdapter.
        titleStrip.setViewPager(viewPager);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
    }
}
