/*
 * Holds a start/end range in a baseInterval together with a color and a font. Start and end reads
 * and writes go through to that base object, while color and font live here. copy() gives a range
 * that can move on its own.
 */
package com.MelbeZa.PosterPhotoMaker.controls.functions;

import com.MelbeZa.PosterPhotoMaker.font.customTypeface;

public class interval
{
    private baseInterval base;
    /**
     * Stays 0 unless the color constructor or setColor sets it; the font constructor leaves it at
     * 0.
     */
    private int color = 0;
    private customTypeface font;

    public interval(int start, int end) {
        this.base = new baseInterval(start, end);
    }

    public interval(int start, int end, int color) {
        this.base = new baseInterval(start, end);
        this.color = color;
    }

    public interval(int start, int end, customTypeface font) {
        this.base = new baseInterval(start, end);
        this.font = font;
    }

    public int getEnd() {
        return this.base.getEnd();
    }

    public int getStart() {
        return this.base.getStart();
    }

    /**
     * Returns the live base object, so changes made through it also move this interval's start and
     * end.
     */
    public baseInterval getBase() {
        return base;
    }

    public int getColor() {
        return color;
    }

    public void setBase(baseInterval base)
    {
        this.base = base;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setEnd(int end) {
        this.base.setEnd(end);
    }

    public customTypeface getFont() {
        return font;
    }

    public void setFont(customTypeface font)
    {
        this.font = font;
    }

    public void setStart(int start) {
        base.setStart(start);
    }

    /**
     * Builds a fresh baseInterval so the copy's range changes independently; the font reference is
     * shared between both.
     */
    interval copy() {
        interval copy = new interval(getStart(), getEnd());
        copy.setColor(getColor());
        copy.setFont(getFont());
        return copy;
    }
}
