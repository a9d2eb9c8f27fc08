package com.MelbeZa.PosterPhotoMaker.controls.functions;

/**
 * A character range of a text, start inclusive and end exclusive, as the text selector gives it.
 */
public class baseInterval {
    private int start;
    private int end;

    public baseInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
