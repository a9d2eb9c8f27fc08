package com.MelbeZa.PosterPhotoMaker.controls.functions;

import android.os.Bundle;

import com.MelbeZa.PosterPhotoMaker.appStateConstants;
import com.MelbeZa.PosterPhotoMaker.font.customTypeface;

import java.util.ArrayList;

/**
 * The character ranges of a text that carry one attribute: a colour, a font, or just presence
 * (bold, italic, underline). A range added later wins over the parts of older ranges it covers,
 * which are trimmed or split, so no two ranges overlap and the newest one is last.
 */
public class spansIntervals {
    private final ArrayList<interval> intervals = new ArrayList<>();

    public spansIntervals() {
    }

    /**
     * Reads what toBundle wrote. A font comes back as its path with a null typeface, for the
     * caller to load.
     */
    public spansIntervals(Bundle bundle) {
        for (int k = 0; bundle.containsKey(String.valueOf(k)); k++) {
            Bundle b = bundle.getBundle(String.valueOf(k));
            interval i = new interval(b.getInt(appStateConstants.TEXTS_SPANS_INTERVALS_START),
                    b.getInt(appStateConstants.TEXTS_SPANS_INTERVALS_END), b.getInt(appStateConstants.TEXTS_SPANS_INTERVALS_COLOR));
            String font = b.getString(appStateConstants.TEXTS_SPANS_INTERVALS_FONT);
            if (font != null) i.setFont(new customTypeface(font, null));
            intervals.add(i);
        }
    }

    /**
     * An empty range (start not below end) is ignored.
     */
    public void addInterval(interval newInterval) {
        if (newInterval.getStart() >= newInterval.getEnd()) return;
        removeRange(newInterval.getStart(), newInterval.getEnd());
        intervals.add(newInterval);
    }

    /**
     * Cuts [start, end) out of every range: a range inside it goes, one across its edge is
     * trimmed, and one around it is split in two.
     */
    public void removeRange(int start, int end) {
        ArrayList<interval> kept = new ArrayList<>();
        for (interval i : intervals) {
            if (i.getEnd() <= start || i.getStart() >= end) {
                kept.add(i);
                continue;
            }
            if (i.getStart() < start) {
                interval left = i.copy();
                left.setEnd(start);
                kept.add(left);
            }
            if (i.getEnd() > end) {
                interval right = i.copy();
                right.setStart(end);
                kept.add(right);
            }
        }
        intervals.clear();
        intervals.addAll(kept);
    }

    /**
     * Follows a change of the text from oldLength to newLength characters: a range that reached
     * the old end reaches the new one, the others are cut to the new length, and empty ones go.
     */
    public void fitToLength(int oldLength, int newLength) {
        ArrayList<interval> kept = new ArrayList<>();
        for (interval i : intervals) {
            if (i.getEnd() >= oldLength || i.getEnd() > newLength) i.setEnd(newLength);
            if (i.getStart() < i.getEnd()) kept.add(i);
        }
        intervals.clear();
        intervals.addAll(kept);
    }

    public ArrayList<interval> getIntervals() {
        return intervals;
    }

    /**
     * The most recently added range, or null when there is none.
     */
    public interval getLastAttr() {
        return intervals.isEmpty() ? null : intervals.get(intervals.size() - 1);
    }

    public spansIntervals copy() {
        spansIntervals c = new spansIntervals();
        for (interval i : intervals) c.intervals.add(i.copy());
        return c;
    }

    /**
     * One nested Bundle per range, under its position ("0", "1", ...), so the order survives JSON.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (int k = 0; k < intervals.size(); k++) {
            interval i = intervals.get(k);
            Bundle b = new Bundle();
            b.putInt(appStateConstants.TEXTS_SPANS_INTERVALS_START, i.getStart());
            b.putInt(appStateConstants.TEXTS_SPANS_INTERVALS_END, i.getEnd());
            b.putInt(appStateConstants.TEXTS_SPANS_INTERVALS_COLOR, i.getColor());
            if (i.getFont() != null) b.putString(appStateConstants.TEXTS_SPANS_INTERVALS_FONT, i.getFont().getPath());
            bundle.putBundle(String.valueOf(k), b);
        }
        return bundle;
    }
}
