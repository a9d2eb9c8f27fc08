package com.MelbeZa.PosterPhotoMaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class TextTabTest extends TextEditorTest {

    static void dump(View v, String ind, StringBuilder sb) {
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() > 0) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) {}
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        if (v.getVisibility() != View.VISIBLE) sb.append(" [hidden]");
        sb.append('\n');
        if (v instanceof ViewGroup && !v.getClass().getSimpleName().equals("slider_ui") && !v.getClass().getSimpleName().equals("option_toggle")) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ", sb);
        }
    }

    @Test
    public void explore() throws Exception {
        openTextTab();
        TextComponent t = addText();
        assertNotNull(t);
        String[] names = {"ui_text_color","ui_text_size","ui_text_rotation","ui_text_curve","ui_text_letter_spacing","ui_text_line_spacing",
            "ui_text_texture","ui_text_opacity","ui_text_bg","ui_text_align","ui_text_style","ui_text_mask","ui_text_stroke","ui_text_shadow",
            "ui_text_shadow_inner","ui_text_emboss","ui_text_reflection","ui_text_3d_text","ui_text_3d_rotate","ui_text_3d_shadow","ui_text_pos","ui_text_relative_position"};
        for (String n : names) {
            StringBuilder sb = new StringBuilder("PANEL " + n + "\n");
            try {
                int id = editor.getResources().getIdentifier(n, "id", editor.getPackageName());
                click(id);
                Fragment f = editor.getSupportFragmentManager().findFragmentByTag("option_expand");
                if (f == null || f.getView() == null) { sb.append("NO PANEL\n"); }
                else {
                    dump(f.getView(), "", sb);
                    screenshot(editor, "x_" + n);
                    View done = f.getView().findViewById(R.id.option_edit_done);
                    done.performClick();
                    idle();
                }
            } catch (Throwable e) { sb.append("FAIL ").append(e).append('\n'); e.printStackTrace(); }
            System.out.println(sb);
        }
    }
}
