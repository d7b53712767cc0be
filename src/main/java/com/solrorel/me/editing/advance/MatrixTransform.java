/*
 * Splits an Android Matrix into rotation, scale and translation, and offers gesture helpers that
 * measure the angle and the distance ratio between two touch points around a pivot. decompose and
 * getCornerPoints both read into the same reusable nine-value buffer.
 */
package com.solrorel.me.editing.advance;

import android.graphics.Matrix;
import android.graphics.PointF;

public class MatrixTransform {
	private final float[] matrixValues = new float[9];

	public float rotation;
	public float scaleX, scaleY;
	public float translateX, translateY;

	public void decompose(Matrix m) {
		m.getValues(matrixValues);
		translateX = matrixValues[Matrix.MTRANS_X];
		translateY = matrixValues[Matrix.MTRANS_Y];

		float scalex = matrixValues[Matrix.MSCALE_X];
		float scaley = matrixValues[Matrix.MSCALE_Y];
		float skewx = matrixValues[Matrix.MSKEW_X];
		float skewy = matrixValues[Matrix.MSKEW_Y];
		// Each scale is the length of one matrix column, and the determinant's sign goes onto
		// scaleY, so a mirrored matrix gives a negative scaleY. A 90 degree rotation at scale 2
		// (scalex 0, skewx -2, skewy 2, scaley 0) gives 2, 2 and determinant 4.
		scaleX = (float) Math.sqrt(scalex * scalex + skewy * skewy);
		scaleY = (float) Math.sqrt(scaley * scaley + skewx * skewx);
		scaleY *= Math.signum(scalex * scaley - skewx * skewy);
		// In radians, unlike angleBetween, which returns degrees.
		rotation = (float) Math.atan2(-skewx, scalex);
	}

	public float angleBetween(PointF referencePoint, PointF p1, PointF p2) {
		// Not normalized, so the result lies between -360 and 360; pivot (0,0), p1 (1,0) and p2
		// (0,1) give 90.
		return (float) Math.toDegrees(Math.atan2(p2.y - referencePoint.y, p2.x - referencePoint.x)
				- Math.atan2(p1.y - referencePoint.y, p1.x - referencePoint.x));
	}

	public float scaleRatio(PointF referencePoint, PointF p1, PointF p2) {
		// Pivot (0,0), p1 (3,4) and p2 (6,8) give 10 / 5 = 2; a p1 equal to the pivot divides by
		// zero.
		return (float) (Math.hypot(referencePoint.x - p2.x, referencePoint.y - p2.y) / Math.hypot(referencePoint.x - p1.x, referencePoint.y - p1.y));
	}

	public float[] getCornerPoints(Matrix m, int w, int h) {
		m.getValues(matrixValues);
		// Maps (0,0), (w,0), (0,h), (w,h) in that order with affine values only, ignoring
		// perspective.
		float x0 = matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * 0 + matrixValues[Matrix.MTRANS_X];
		float y0 = matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * 0 + matrixValues[Matrix.MTRANS_Y];
		float x1 = matrixValues[Matrix.MSCALE_X] * w + matrixValues[Matrix.MSKEW_X] * 0 + matrixValues[Matrix.MTRANS_X];
		float y1 = matrixValues[Matrix.MSKEW_Y] * w + matrixValues[Matrix.MSCALE_Y] * 0 + matrixValues[Matrix.MTRANS_Y];
		float x2 = matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * h + matrixValues[Matrix.MTRANS_X];
		float y2 = matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * h + matrixValues[Matrix.MTRANS_Y];
		float x3 = matrixValues[Matrix.MSCALE_X] * w + matrixValues[Matrix.MSKEW_X] * h + matrixValues[Matrix.MTRANS_X];
		float y3 = matrixValues[Matrix.MSKEW_Y] * w + matrixValues[Matrix.MSCALE_Y] * h + matrixValues[Matrix.MTRANS_Y];
		return new float[] { x0, y0, x1, y1, x2, y2, x3, y3 };
	}

	@Override
	public String toString() {
		return "MatrixUtils [rotation=" + rotation + ", scaleX=" + scaleX + ", scaleY=" + scaleY + ", translateX=" + translateX + ", translateY=" + translateY
				+ "]";
	}
}
