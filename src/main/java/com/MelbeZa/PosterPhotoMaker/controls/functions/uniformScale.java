/*
 * Converts between raw control values and applied values with piecewise-linear maps. textSize,
 * removeColorTolerance and textureSize each have an inverse here, and the two segments of every
 * map meet at a knee: for example, textSize(100) gives 180 from both formulas.
 */
package com.MelbeZa.PosterPhotoMaker.controls.functions;

public class uniformScale
{
    public static int removeColorToleranceInverse(int value)
    {
        double result;
        if (value > 30)
        {
            result = value * 0.625F;
            Double.isNaN(result);
            result += 56.25D;
        }
        else
        {
            result = value * 2.5F;
        }
        return (int)result;
    }

    public static int removeColorTolerance(int value)
    {
        // Both segments give 30 at 75, which is the knee removeColorToleranceInverse splits on.
        if (value > 75)
            return (int)(value * 1.6F + -90.0F);

        return (int)(value * 0.4F);
    }

    public static int scaleObjects(int value) {
        // Both branches give 100 at 20, so the curve has no jump.
        return value < 20 ? value * 5 : (value * 6) - 20;
    }

    public static int textSize(int value)
    {
        if (value < 100)
        {
            return (int)(value * 1.6F + 20.0F);
        }
        return (int)(value * 2.5F - 70.0F);
    }

    /**
     * The int casts truncate, so round trips can lose a step: textSize(1)=21, but
     * textSizeInverse(21)=0.
     */
    public static int textSizeInverse(int value)
    {
        if (value < 180)
            return (int)(value * 0.625F + -12.5F);
        return (int)(value * 0.4F + 28.0F);
    }

    public static int textureSizeInverse(int value)
    {
        if (value < 100)
            return (int)(value * 0.1F);
        return (int)(value * 0.01F + 9.0F);
    }

    public static int textureSize(int value)
    {
        // Both branches give 100 at 10, matching the knee textureSizeInverse splits on.
        if (value < 10)
            return value * 10;
        return (value * 100) - 900;
    }
}
