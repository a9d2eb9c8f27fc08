package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * This class contains basic information for a Path. <br>
 * It provides convenience functions for getting the Path information.<br>
 * It is essentially a representation of a Shape object. <br>
 */

public class boundedShape {
	/** Toggle class which contains the booleans to know which handles to draw */
	public handlesToggle activeHandles = new handlesToggle();
	/** Horizontal aspect ratio of the path contained. */
	public int aspectX = 1;
	/** Vertical aspect ratio of the path contained. */
	public int aspectY = 1;
	/** Boolean indicating this path is being drawn as preview */
	boolean isPreview = false;

	/**
	 * This selects the aspect ratio, the active handles and the outline in setAspect, setHandles
	 * and getPath.
	 */
	private int shapeId = 0;

	/** Id of the last available shape. */
	public static int lastShapeNum = 23;

	/** Encoded value of appName */
	public static final int[] appName = { 25, 44, 59, 40, 47, 21, 36, 37 };
	/** Encoded value of packageName1 */
	public static final int[] packageName1 = { 51, 44, 59, 40, 47, 47, 36,
			37 };
	/** Encoded value of packageName2 */
	public static final int[] packageName2 = { 44, 48, 36, 42, 44, 49, 54,
			55, 56, 39, 44, 50 };
	// Path
	// Saved path for this boundedShape.
	Path currentPath;

	/**
	 * Constructor for a bounded shape.
	 * 
	 * @param id
	 *            Identification number for this shape.
	 * @param isPreview
	 *            Determine if it is shown as preview
	 */
	public boundedShape(int id, boolean isPreview) {
		shapeId = id;
		this.isPreview = isPreview;
		// The aspect ratio is set before the handles and the path. The handles need no reset here
		// because every handlesToggle field starts true.
		setAspect();
		setHandles();
		currentPath = new Path();
	}

	// -----------------------------------------------------------------------------
	// Main Functions
	// -----------------------------------------------------------------------------
	/**
	 * Change the shape data of this object to the id specified. <br>
	 * <i>Includes updating the aspect ratios, handles, and path.<i>
	 * 
	 * @param shapeId
	 *            New identification number for this shape.
	 */
	public void setShape(int shapeId) {
		this.shapeId = shapeId;
		setAspect();
		// Everything is turned on first because setHandles only switches handles off, and cases 6
		// and 7 clear just three. Without this, handles switched off for the previous shape would
		// stay off.
		activeHandles.toggleAll(true);
		setHandles();
		currentPath.reset();
	}

	/**
	 * Gets the initial area that the shape should occupy.
	 * 
	 * @param width
	 *            Available width.
	 * @param height
	 *            Available height.
	 * @param half
	 *            Whether to halve the size of the area.
	 * @return Rectangle for the area where the shape can fit in.
	 */
	public RectF getInitialArea(int width, int height, boolean half) {
		// Assume minimum width and height.
		if (width == 0 || height == 0) {
			// If either side is zero, both become 1 so the ratio below stays finite and nonzero.
			width = 1;
			height = 1;
		}
		// Get initial area.
		float ratio = Math.min((float) width / aspectX,
				(float) height / aspectY);
		// This is the largest rectangle with the shape's aspect ratio that fits inside width by
		// height. At 800x600 and 20:1, ratio is min(40, 600), giving 800x40.
		RectF newArea = new RectF(0, 0, ratio * aspectX, ratio * aspectY);

		// Reduce size of initial area
		if (half) {
			// Only right and bottom are halved, which is correct because left and top are still 0
			// here. This must happen before centering.
			newArea.right /= 2;
			newArea.bottom /= 2;
		}

		// Center the new Area.
		Point center = new Point(width / 2, height / 2);
		// This centers the area on the available space. At 800x600 a 400x20 area moves by (200,
		// 290).
		newArea.offset(center.x - newArea.centerX(), center.y - newArea.centerY());

		return newArea;
	}

	/**
	 * Adds the points to the path. Can close the path by to connecting it to
	 * the first point;
	 * 
	 * @param xPoint
	 *            Array containing the ratio of the width based on the value
	 *            given.
	 * @param yPoint
	 *            Array containing the ratio of the height based on the value
	 *            given.
	 * @param width
	 * @param height
	 * @param connect
	 *            Boolean to determine if the points will be connected to the
	 *            first point.
	 */
	void addPointsToPath(float[] xPoint, float[] yPoint, float width,
			float height, boolean connect) {
		// The shorter array decides the point count, and extra entries in the longer one are
		// ignored. With fewer than two points, nothing is added.
		int numPoints = Math.min(xPoint.length, yPoint.length);

		// Make sure we have at least 2 points.
		if (numPoints > 1) {
			// Loop through the list of points and add them to the path.
			for (int i = 0; i < numPoints; i++) {
				// Move to the first point then iterate through the rest.
				if (i == 0) {
					// Points are fractions of width and height measured from (0,0). getPath shifts
					// them into place afterwards.
					currentPath.moveTo(xPoint[i] * width, yPoint[i] * height);
				} else {
					currentPath.lineTo(xPoint[i] * width, yPoint[i] * height);
				}
			}

			// Connect to first point.
			if (connect) {
				// close adds the closing segment back to the first point.
				currentPath.close();
			}
		}
	}

	/**
	 * Adds the points to the path. Will close the path by connecting to the
	 * first point by default;
	 * 
	 * @param xPoint
	 *            Array containing the ratio of the width based on the value
	 *            given.
	 * @param yPoint
	 *            Array containing the ratio of the height based on the value
	 *            given.
	 * @param width
	 * @param height
	 */
	void addPointsToPath(float[] xPoint, float[] yPoint, float width,
			float height) {
		addPointsToPath(xPoint, yPoint, width, height, true);
	}

	/**
	 * Sets the aspect ratio information for this shape.
	 */
	void setAspect() {
		// Ids not listed here are drawn at 1:1. These ratios drive getInitialArea and preview
		// fitting, so they must match the outlines drawn in getPath.
		switch (shapeId) {
		case 2:
		case 3:
			aspectX = 4;
			aspectY = 3;
			break;
		case 4:
			aspectX = 20;
			aspectY = 1;
			break;
		case 5:
		case 17:
			aspectX = 26;
			aspectY = 5;
			break;
		case 14:
			aspectX = 9;
			aspectY = 7;
			break;
		case 15:
			aspectX = 19;
			aspectY = 17;
			break;
		case 18:
			aspectX = 5;
			aspectY = 26;
			break;
		case 21:
		case 22:
			aspectX = 3;
			aspectY = 1;
			break;
		default:
			aspectX = 1;
			aspectY = 1;
			break;
		}
	}

	/**
	 * Turns on and off the handles based on the shape selected.
	 */
	private void setHandles() {
		switch (shapeId) {
		case 0:
		case 1:
			activeHandles.toggleSecondary(false);
			break;
		case 2:
		case 3:
			activeHandles.toggleMain(false);
			break;
		case 4:
		case 5:
		case 17:
		case 18:
			// These shapes keep only the two handles 1H and H1.
			activeHandles.toggleAll(false);
			activeHandles.active_1H = true;
			activeHandles.active_H1 = true;
			break;
		case 6:
		case 7:
			activeHandles.active_00 = false;
			activeHandles.active_01 = false;
			activeHandles.active_10 = false;
			break;
		default:
			// This is used for every id not listed above, including all ids from 8 upward.
			activeHandles.applyPreset1();
			break;
		}
	}

	/**
	 * Fills the currentPath with the new shape.
	 * 
	 * @param relativeArea
	 *            Rectangle to draw the shape.
	 * @return Drawn shape in the form of a Path.
	 */
	public Path getPath(RectF relativeArea) {
		// Initialize dimensions used in this function.
		RectF area = relativeArea;
		float width;
		float height;
		boolean preset = true;
		// Adjust the area to the proper width and height of the drawn shape.
		if (isPreview) {
			// The preview fits the shape's aspect ratio inside relativeArea and centers it. For
			// 200x100 at 4:3, ratio is min(50, 33.3), giving 133.3x100 shifted right by 33.3.
			float ratio = Math.min(area.width() / aspectX, area.height()
					/ aspectY);
			area = new RectF(0, 0, ratio * aspectX, ratio * aspectY);
			area.offset(relativeArea.centerX() - area.centerX(),
					relativeArea.centerY() - area.centerY());
		}
		// Clear current path.
		currentPath.reset();
		// Initialize variables for ease of reading function.
		width = area.width();
		height = area.height();

		// Switch for getting the shape to draw.
		switch (shapeId) {
		// Rectangle
		case 0:
		case 2:
		case 4:
			currentPath.addRect(area, Path.Direction.CW);
			preset = false;
			break;
		// Circle
		case 1:
			// The radius uses the shorter side so the circle stays inside a non-square area.
			currentPath.addCircle(area.centerX(), area.centerY(),
					Math.min(area.width(), area.height()) / 2, Path.Direction.CW);
			preset = false;
			break;
		// Oval
		case 3:
			currentPath.addOval(area, Path.Direction.CW);
			preset = false;
			break;
		// Arrow pointing right
		case 5:
			// The arrowhead starts at targetX, so the head is at most as long as the shape is tall
			// and never longer than half the width. At 260x50 targetX is 210; at 60x50 it is 30,
			// not 10.
			float targetX = Math.max(width - height, width / 2);
			currentPath.moveTo(0, height * 0.25f);
			currentPath.lineTo(targetX, height * 0.25f);
			currentPath.lineTo(targetX, 0);
			currentPath.lineTo(width, height * 0.5f);
			currentPath.lineTo(targetX, height);
			currentPath.lineTo(targetX, height * 0.75f);
			currentPath.lineTo(0, height * 0.75f);
			currentPath.close();
			break;
		// Triangle
		case 6:
			currentPath.moveTo(width * 0.5f, 0);
			currentPath.lineTo(width, height);
			currentPath.lineTo(0, height);
			currentPath.close();
			break;
		// Right triangle
		case 7:
			currentPath.moveTo(0, 0);
			currentPath.lineTo(0, height);
			currentPath.lineTo(width, height);
			currentPath.close();
			break;
		// Star
		case 8:
			addPointsToPath(new float[] { 0.5f, 0.61f, 1.0f, 0.7f, 0.8f, 0.5f,
					0.2f, 0.3f, 0.0f, 0.39f }, new float[] { 0.0f, 0.38f,
					0.38f, 0.61f, 1.0f, 0.76f, 1.0f, 0.61f, 0.38f, 0.38f },
					width, height);
			break;
		// Heart
		case 9:
			currentPath.moveTo(width * 0.5f, height);
			currentPath.cubicTo(width * 0.75f, height * 0.875f, width * 1.3199999f,
					0, width * 0.75f, 0);
			currentPath.cubicTo(width * 0.625f, 0, width * 0.50f,
					height * 0.1f, width * 0.50f, height * 0.20f);
			currentPath.cubicTo(width * 0.50f, height * 0.1f, width * 0.375f, 0,
					width * 0.25f, 0);
			currentPath.cubicTo(width * -0.32f, 0, width * 0.25f,
					height * 0.875f, width * 0.50f, height);
			currentPath.close();
			break;
		// Lightning bolt
		case 10:
			addPointsToPath(new float[] { 0.0f, 0.39f, 0.58f, 0.52f, 0.76f,
					0.67f, 1.0f, 0.48f, 0.57f, 0.24f, 0.37f, 0.0f }, new float[] {
					0.18f, 0, 0.28f, 0.32f, 0.55f, 0.6f, 1.0f, 0.69f, 0.65f,
					0.45f, 0.39f, 0.18f }, width, height);
			break;
		// Diamond
		case 11:
			addPointsToPath(new float[] { 0.50f, 1f, 0.5f, 0 }, new float[] {
					0f, 0.5f, 1, 0.5f }, width, height);
			break;
		// Pentagon
		case 12:
			addPointsToPath(new float[] { 0.5f, 1, 0.8f, 0.2f, 0 },
					new float[] { 0, 0.38f, 1, 1, 0.38f }, width, height);
			break;
		// Hexagon
		case 13:
			addPointsToPath(new float[] { 0.25f, 0.75f, 1, 0.75f, 0.25f, 0 },
					new float[] { 0, 0, 0.5f, 1, 1, 0.5f }, width, height);
			break;
		// Speech bubble
		case 14:
			addPointsToPath(new float[] { 0, 1, 1, 0.41f, 0.13f, 0.17f, 0 },
					new float[] { 0, 0, 0.8f, 0.8f, 1, 0.8f, 0.8f }, width,
					height);
			break;
		// Rounded speech bubble
		case 15:
			currentPath.moveTo(width * 0.10f, height * 0.8f);
			// Bottom left
			currentPath.cubicTo(width * 0.10f, height * 0.73f, width * 0.05f,
					height * 0.67f, width * 0.03f, height * 0.60f);
			// Left
			currentPath.cubicTo(width * -0.02f, height * 0.47f, width * 0.02f,
					height * 0.30f, width * 0.08f, height * 0.21f);
			// Top
			currentPath.cubicTo(width * 0.23f, height * 0.00f, width * 0.56f,
					height * -0.04f, width * 0.73f, height * 0.05f);
			// Right
			currentPath.cubicTo(width * 0.88f, height * 0.12f, width * 1.00f,
					height * 0.27f, width * 1.00f, height * 0.47f);
			// Bottom right
			currentPath.cubicTo(width * 1.00f, height * 0.67f, width * 0.86f,
					height * 0.83f, width * 0.69f, height * 0.89f);
			// Bottom
			currentPath.cubicTo(width * 0.51f, height * 0.95f, width * 0.34f,
					height * 0.90f, width * 0.23f, height * 0.92f);
			currentPath.cubicTo(width * 0.14f, height * 0.93f, width * 0.09f,
					height * 0.97f, width * 0.02f, height * 0.99f);
			currentPath.cubicTo(width * 0.04f, height * 0.94f, width * 0.10f,
					height * 0.86f, width * 0.10f, height * 0.80f);
			break;
		// Thought bubble
		case 16:
			currentPath.addOval(
					new RectF(0, 0, width, height * 0.66f),
					Path.Direction.CW);
			// The circles scale with width only, so their size does not follow the height.
			currentPath.addCircle(width * 0.75f, height * 0.80f, width * 0.09f,
					Path.Direction.CW);
			currentPath.addCircle(width * 0.92f, height * 0.92f, width * 0.051f,
					Path.Direction.CW);
			break;
		// Double-headed horizontal arrow
		case 17:
			// Each arrowhead is as long as the height, capped at 37.5% of the width. At 260x50
			// each head is 50 long and the shaft runs from 50 to 210.
			float headLength = Math.min(height, width * 0.375f);
			currentPath.moveTo(0, height * 0.5f);
			currentPath.lineTo(headLength, 0);
			currentPath.lineTo(headLength, height * 0.25f);
			currentPath.lineTo(width - headLength, height * 0.25f);
			currentPath.lineTo(width - headLength, 0);
			currentPath.lineTo(width, height * 0.5f);
			currentPath.lineTo(width - headLength, height);
			currentPath.lineTo(width - headLength, height * 0.75f);
			currentPath.lineTo(headLength, height * 0.75f);
			currentPath.lineTo(headLength, height);
			currentPath.close();
			break;
		// Arrow pointing down
		case 18:
			// Shaft length
			float shaftLength = Math.max(height - width, height / 2);
			currentPath.moveTo(width * 0.25f, 0);
			currentPath.lineTo(width * 0.25f, shaftLength);
			currentPath.lineTo(0, shaftLength);
			currentPath.lineTo(width * 0.5f, height);
			currentPath.lineTo(width, shaftLength);
			currentPath.lineTo(width * 0.75f, shaftLength);
			currentPath.lineTo(width * 0.75f, 0);
			currentPath.close();
			break;
		// Octagon
		case 19:
			addPointsToPath(new float[] { 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f,
					0.0f, 0.0f }, new float[] { 0.0f, 0.0f, 0.3f, 0.7f, 1.0f,
					1.0f, 0.7f, 0.3f }, width, height);
			break;
		// Cross (X)
		case 20:
			addPointsToPath(new float[] { 0.1f, 0.5f, 0.9f, 1.0f, 0.6f, 1.0f,
					0.9f, 0.5f, 0.1f, 0.0f, 0.4f, 0.0f }, new float[] { 0.0f,
					0.4f, 0.0f, 0.1f, 0.5f, 0.9f, 1.0f, 0.6f, 1.0f, 0.9f,
					0.5f, 0.1f }, width, height);
			break;
		// Tag pointing right
		case 21:
			// This is the fraction of the width taken by the point, so the point's length is half
			// the height, capped at 37.5% of the width. At 300x100 separation is 1/6 and the point
			// starts at x=250.
			float separation = Math.min((1 * height) / (2 * width), 0.375f);
			addPointsToPath(new float[] { 0, 1.0f - separation, 1.0f,
					1.0f - separation, 0 },
					new float[] { 0.0f, 0.0f, 0.5f, 1.0f, 1.0f },
					width, height);
			break;
		case 22:
			separation = Math.min((1 * height) / (2 * width), 0.375f);
			addPointsToPath(new float[] { 0, 1.0f - separation, 1.0f, 1.0f - separation, 0 },
					new float[] { 0.0f, 0.0f, 0.5f, 1.0f, 1.0f }, width,
					height, false);
			currentPath.addArc(new RectF(0, 0, 0 * width, height), 90f, 180f);
			currentPath.close();
			break;
		case 23:
			addPointsToPath(new float[] { 1, 1, 0.5f, },
					new float[] { 0, 0.5f, 0 }, width, height, false);
			currentPath.addOval(
					new RectF(0, 0, width, height), Path.Direction.CW);
			currentPath.close();
			break;
		// Rectangle
		default:
			currentPath.addRect(area, Path.Direction.CW);
			preset = false;
			break;
		}
		// Move back the Path if it was not moved yet.
		if (preset)
			currentPath.offset(area.left, area.top);
		return currentPath;
	}

	/* Custom Classes */

	// handlesToggle //
	/**
	 * This class contains the booleans to know which handles to draw.
	 */
	class handlesToggle {
		/**
		 * Every handle starts enabled, and setHandles only disables some of them.
		 */
		boolean active_00 = true;
		boolean active_01 = true;
		boolean active_0H = true;
		boolean active_10 = true;
		boolean active_11 = true;
		boolean active_1H = true;
		boolean active_H0 = true;
		boolean active_H1 = true;

		/** Toggles the main 4 handles of the boundedShape */
		void toggleMain(boolean bool) {
			active_00 = bool;
			active_01 = bool;
			active_10 = bool;
			active_11 = bool;
		}

		/** Toggles the secondary 4 handles drawn for the boundedShape */
		void toggleSecondary(boolean bool) {
			active_0H = bool;
			active_H0 = bool;
			active_1H = bool;
			active_H1 = bool;
		}

		/** Toggles all handles drawn on the boundedShape */
		void toggleAll(boolean bool) {
			toggleMain(bool);
			toggleSecondary(bool);
		}

		public void applyPreset1() {
			// Disabled handles
			active_00 = false;
			active_01 = false;
			active_H1 = false;
			active_1H = false;
			active_10 = false;
			// Enabled handles
			active_H0 = true;
			active_11 = true;
			active_0H = true;
		}
	}
}
