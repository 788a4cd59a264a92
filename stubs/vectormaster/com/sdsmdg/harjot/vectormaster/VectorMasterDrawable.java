// Small working replacement for the vectormaster drawing library (not served here): reads a <vector>
// drawable resource, lets the caller change a named path, and draws the paths scaled to the bounds.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class VectorMasterDrawable extends Drawable {

    // obtainAttributes needs the ids in ascending order
    private static final int[] VECTOR_ATTRS = {android.R.attr.height, android.R.attr.width,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor,
            android.R.attr.pathData};

    private final List<PathModel> pathModels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;
    private float viewportWidth, viewportHeight;

    public VectorMasterDrawable(Context context, int resId) {
        paint.setStyle(Paint.Style.FILL);
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(resId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // A <group> tag is skipped, so its transforms are never applied and its paths are
                // drawn unmoved; vectormaster applies group transforms.
                if ("vector".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(attrs, VECTOR_ATTRS);
                    height = a.getDimensionPixelSize(0, 0);
                    width = a.getDimensionPixelSize(1, 0);
                    viewportWidth = a.getFloat(2, width);
                    viewportHeight = a.getFloat(3, height);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    // Only the name, fillColor and pathData of each path are read, and draw only
                    // fills them; vectormaster also reads stroke attributes and strokes paths,
                    // which this stub never does.
                    TypedArray a = res.obtainAttributes(attrs, PATH_ATTRS);
                    PathModel pathModel = new PathModel(a.getString(0));
                    pathModel.setFillColor(a.getColor(1, Color.TRANSPARENT));
                    pathModel.setPathData(a.getString(2));
                    pathModel.buildPath(true);
                    pathModels.add(pathModel);
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector resource " + resId, e);
        } finally {
            parser.close();
        }
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel pathModel : pathModels) {
            if (name.equals(pathModel.getName())) {
                return pathModel;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel pathModel : pathModels) {
            if (pathModel.getPath() != null) {
                paint.setColor(pathModel.getFillColor());
                canvas.drawPath(pathModel.getPath(), paint);
            }
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
