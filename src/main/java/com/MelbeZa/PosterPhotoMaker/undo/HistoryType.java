/*
 * Kinds of undo history entry, grouped by prefix into text, shape and background edits, as
 * UndoOperation maps them.
 */
package com.MelbeZa.PosterPhotoMaker.undo;

public enum HistoryType {
	text_action, text_move_max, text_create, text_delete, shape_action, shape_move_resize, shape_create, shape_delete, bg_action
}
