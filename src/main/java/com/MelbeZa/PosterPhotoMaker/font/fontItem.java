package com.MelbeZa.PosterPhotoMaker.font;

/**
 * An entry of the fontListAdapter: either a section header or a font item,
 * along with its position data for the list.
 */
public class fontItem {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final String category_name;
    public final String font_path;
    public final String font_name;
    /**
     * fontListAdapter sets these positions after construction. Headers set only category_name;
     * font items set only name and path.
     */
    public int listPosition;
    public int sectionPosition;
    public boolean user = false;


    //Default constructor of the class
    public fontItem(int type, String category_name, String font_name, String font_path, boolean user) {
        this.type = type;
        this.font_name = font_name;
        this.font_path = font_path;
        this.category_name = category_name;
        this.user = user;
    }

    @Override
    public String toString() {
        // Headers have no font name, so they return a fixed string. Items return font_name, which
        // is the text ArrayAdapter's filter matches against.
        if (type == SECTION) {
            return ":\"";
        }

        return font_name;
    }
}
