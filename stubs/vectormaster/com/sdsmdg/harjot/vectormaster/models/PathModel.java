// Part of the replacement for the vectormaster drawing library (not served here): one <path> of a
// vector drawable, whose data, fill type and fill colour the caller may change.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

public class PathModel {

    private final String name;
    private String pathData;
    private Path path;
    private Path.FillType fillType = Path.FillType.WINDING;
    private int fillColor;

    public PathModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    /**
     * Turns the current path data into the path that is drawn. The flag is taken as the callers
     * pass it; this replacement has one parser, androidx's PathParser.
     */
    public void buildPath(boolean flag) {
        path = pathData == null ? null : PathParser.createPathFromPathData(pathData);
        if (path != null) {
            path.setFillType(fillType);
        }
    }

    public void setFillType(Path.FillType fillType) {
        this.fillType = fillType;
        if (path != null) {
            path.setFillType(fillType);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }
}
