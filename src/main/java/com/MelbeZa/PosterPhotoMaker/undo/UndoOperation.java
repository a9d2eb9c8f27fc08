/*
 * Reverts the latest editing step by reading the last History entry, a Bundle holding a type, a
 * target reference and saved data, and restoring the background, a text or a shape from it. Before
 * a single (non-chained) entry is undone, repeated move entries and identical action entries at
 * the end of the history are dropped, so one undo reaches further back. Entries flagged to keep
 * going are undone one after another by recursion. While an option editor is open, undo goes to
 * the drawing panel or cancels that editor instead of touching the history.
 */
package com.MelbeZa.PosterPhotoMaker.undo;

import android.os.Bundle;
import android.widget.Toast;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.undo.History.ComponentType;

public class UndoOperation {
	private UndoOperation(){}
	/**
	 * Undo a step in the history, given that the history is not empty
	 * 
	 * @param mainActivity
	 *            The main activity that has the current history
	 */
	public static void undo(MainActivity mainActivity) {
		if (mainActivity.history.hasHistory()) {
			final boolean keepGoing_ = mainActivity.history.getLast().getBoolean(History.HISTORY_KEEP_GOING);

			try {
				// While an option editor is open, the history is left alone and the else branch
				// handles the undo.
				if (!mainActivity.isOptionExpandOpen()) {
					// Pruning runs only for an entry that does not chain, so entries inside a
					// chained group are undone exactly as they were recorded.
					if (keepGoing_ == false) {
						// forget unnecessary actions
						// forget duplicate actions
						forgetUnnecessaryHistory(mainActivity.history);
						forgetDuplicateHistory(mainActivity.history);
					}

					final Bundle last_ = mainActivity.history.getLast();
					if (last_ != null) {
						final HistoryType type_ = (HistoryType) last_.getSerializable(History.HISTORY_TYPE);
						final String reference_ = last_.getString(History.HISTORY_REFERENCE);
						final Bundle saved_ = last_.getBundle(History.HISTORY_DATA);

						// A null or unlisted type maps to unspecified, so no component is
						// restored, but the entry is still removed further down.
						if (getComponentType(type_) == ComponentType.bg) {
							mainActivity.recreatePreviewBg(saved_);
							mainActivity.updateBackground(true);
						} else if (getComponentType(type_) == ComponentType.text) {
							// Null when no text has this reference; the create branch and the
							// action and move branches then do nothing.
							final TextComponent text_ = mainActivity.textContain.getTextByRef(reference_);
							if (type_ == HistoryType.text_create) {
								if (text_ != null) {
									mainActivity.textContain.undoCreateText(reference_);
								}
							} else if (type_ == HistoryType.text_delete) {
								// Recreates the deleted text from its saved bundle, in the
								// recorded layout and under its old reference.
								if (saved_ != null) {
									mainActivity.textContain.undoDeleteText(saved_, last_.getInt(History.HISTORY_LAYOUT_ID), reference_);
								}
							}

							if (saved_ != null && text_ != null) {
								if (type_ == HistoryType.text_action) {
									// on simple text action undo
									text_.applyBundle(saved_, false);
								} else if (type_ == HistoryType.text_move_max) {
									// on text move undo
									final float height_ = MainActivity.helperClass.getContainerHeight();
									final float width_ = MainActivity.helperClass.getContainerWidth();

									final float posX_ = saved_.getFloat(History.HISTORY_POS_X);
									final float posY_ = saved_.getFloat(History.HISTORY_POS_Y);
									final float max_ = saved_.getFloat(History.HISTORY_TEXT_MAX);

									// Positions are stored as fractions of the container and
									// multiplied back by its current size, e.g. posX 0.25 in an
									// 800-wide container gives x 200.
									final float actX_ = posX_ * width_;
									final float actY_ = posY_ * height_;
									float actMax_ = 0;

									// The max is restored only when the entry recorded a resize; a
									// move-only entry keeps the current max.
									if (last_.getBoolean(History.HISTORY_OBJECT_MOVE_ONLY) == false) {
										// if resize too
										actMax_ = max_ * width_;
										text_.setMax(actMax_);
									}

									text_.setX(actX_);
									text_.setY(actY_);
								}

							}
						} else if (getComponentType(type_) == ComponentType.shape) {
							final ShapeComponent shape_ = mainActivity.textContain.getShapeByRef(reference_);
							
							if (type_ == HistoryType.shape_create) {
								if (shape_ != null) {
									mainActivity.textContain.undoCreateShape(reference_);
								}
							} else if (type_ == HistoryType.shape_delete) {
								if (saved_ != null) {
									mainActivity.textContain.undoDeleteShape(saved_, last_.getInt(History.HISTORY_LAYOUT_ID), reference_);
								}
							}

							if (shape_ != null && saved_ != null) {
								if (type_ == HistoryType.shape_action) {
									// on simple shape action undo
									shape_.applyBundle(saved_, false);
								} else if (type_ == HistoryType.shape_move_resize) {
									// on shape move undo
									final float height_ = MainActivity.helperClass.getContainerHeight();
									final float width_ = MainActivity.helperClass.getContainerWidth();

									final float posX_ = saved_.getFloat(History.HISTORY_POS_X);
									final float posY_ = saved_.getFloat(History.HISTORY_POS_Y);
									final float sWidth_ = saved_.getFloat(History.HISTORY_SHAPE_WIDTH);
									final float sHeight_ = saved_.getFloat(History.HISTORY_SHAPE_HEIGHT);

									final float actX_ = posX_ * width_;
									final float actY_ = posY_ * height_;
									float actWidth_ = 0;
									float actHeight_ = 0;

									// Width scales by the container width and height by the
									// container height, e.g. 0.5 by 0.1 in an 800 by 600 container
									// gives 400 by 60.
									if (last_.getBoolean(History.HISTORY_OBJECT_MOVE_ONLY) == false) {
										// if resize too
										actWidth_ = sWidth_ * width_;
										actHeight_ = sHeight_ * height_;

										shape_.setDims(actWidth_, actHeight_);
									}

									shape_.setX(actX_);
									shape_.setY(actY_);
								}
							}
						}
					}

					// The entry is removed even when its component was not found, so a missing
					// target cannot hold back later undos.
					mainActivity.history.undoneLast();
					// Chained entries recurse until an entry without the flag has been undone, or
					// until the history runs out, which then shows the toast.
					if (keepGoing_ == true) {
						// call me again, if there are more to go
						undo(mainActivity);
					}
				} else {
					// In drawing mode the panel undoes its own stroke; otherwise the open editor
					// is cancelled.
					if (mainActivity.drawingPanel.isDrawing()) {
						mainActivity.drawingPanel.undo();
					} else {
						// if there's any editor opened on the options tab,
						// cancel that
						mainActivity.optionExpandCancelAction();
					}
				}
			} catch (final Exception ex) {
				// A failure while restoring is only printed, and because it skips undoneLast the
				// entry stays in the history.
				ex.printStackTrace();
			}
		} else {
			// notify user
			Toast.makeText(mainActivity.getApplicationContext(), "No undo left", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drops the newest entry while it is a text_action or shape_action of the same type as the
	 * entry before it and the two bundles compare equal, repeating until the last pair differs.
	 */
	private static void forgetDuplicateHistory(History history) {
		if (history.getCount() >= 2) {
			boolean done_ = false;
			// done_ is cleared only after a removal, so the loop rechecks the new last pair and
			// stops once a single entry remains.
			while (done_ == false && history.getCount() > 1) {
				done_ = true;

				final Bundle last_ = history.getLast();

				final HistoryType type_ = (HistoryType) last_.getSerializable(History.HISTORY_TYPE);
				if (type_ != null) {
					final boolean canForget_ = (type_ == HistoryType.text_action || type_ == HistoryType.shape_action);

					if (canForget_) {
						final Bundle before_ = history.getBeforeLast();
						final HistoryType bType = (HistoryType) before_.getSerializable(History.HISTORY_TYPE);

						if (bType == type_) {
							final boolean sameData_ = commonFuncs.equalBundles(last_, before_);
							if (sameData_) {
								history.undoneLast();
								done_ = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collapses a run of text_move_max or shape_move_resize entries for the same reference with
	 * the same move-only flag by dropping the newer entry each time, which leaves the oldest entry
	 * of the run at the end. E.g. three drags of one shape in a row leave one entry, which the
	 * undo then restores.
	 */
	private static void forgetUnnecessaryHistory(History history) {
		if (history.getCount() >= 2) {
			boolean done_ = false;
			int maxTry_ = 0;
			// maxTry_ caps the loop at 11 passes, so at most 11 entries are dropped per undo.
			while (done_ == false && maxTry_ <= 10 && history.getCount() > 1) {
				maxTry_++;

				done_ = true;

				final Bundle last_ = history.getLast();

				final String reference_ = last_.getString(History.HISTORY_REFERENCE);
				final HistoryType type_ = (HistoryType) last_.getSerializable(History.HISTORY_TYPE);
				final boolean canForget_ = (type_ != null && (type_ == HistoryType.text_move_max || type_ == HistoryType.shape_move_resize));

				if (reference_ != null && canForget_) {
					final Bundle before_ = history.getBeforeLast();
					final String bReference_ = before_.getString(History.HISTORY_REFERENCE);
					final HistoryType bType = (HistoryType) before_.getSerializable(History.HISTORY_TYPE);
					final boolean sameMoveOnly_ = last_.getBoolean(History.HISTORY_OBJECT_MOVE_ONLY) == before_.getBoolean(History.HISTORY_OBJECT_MOVE_ONLY);

					if (bReference_ != null && bReference_.equals(reference_) && bType == type_ && sameMoveOnly_ == true) {
						history.undoneLast();
						done_ = false;
					}
				}
			}
		}
	}

	/**
	 * Returns unspecified for a type not listed in the switch, and for a group marker, which has
	 * no type.
	 */
	private static ComponentType getComponentType(HistoryType type) {
		ComponentType ret_ = ComponentType.unspecified;
		// The null check is needed because a switch on a null enum throws.
		if (type != null) switch (type) {
		case text_action:
		case text_create:
		case text_delete:
		case text_move_max:
			ret_ = ComponentType.text;
			break;
		case shape_action:
		case shape_create:
		case shape_delete:
		case shape_move_resize:
			ret_ = ComponentType.shape;
			break;
		case bg_action:
			ret_ = ComponentType.bg;
			break;

		default:
			break;
		}

		return ret_;
	}

}
