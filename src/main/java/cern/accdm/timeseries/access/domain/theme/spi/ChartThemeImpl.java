/*
 * Holds one chart theme: an id, name, description, background and legend colors, and per-series
 * stroke and marker settings kept in separate lists indexed by series number. A Builder collects
 * the id, the texts and the red, green and blue channels, and build() passes itself to the
 * constructor, which turns the channels into Color objects and starts every per-series list empty.
 * Callers append one entry per series with the add methods before a get or set for that index can
 * succeed, and nothing ties the lengths of the different lists together.
 */
package cern.accdm.timeseries.access.domain.theme.spi;

import cern.accdm.timeseries.access.domain.theme.ChartTheme;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * A Chart Theme Holder class to be used in graph production
 * 
 * Uses Marker & Stroke Properties.
 * 
 * Set's Background color as well as a Legend color.
 */
public class ChartThemeImpl implements ChartTheme, Serializable {
    private static final long serialVersionUID = -8576006414339421103L;

    /*
     * The Theme Id
     */
    private int themeId;

    /*
     * The theme name
     */
    private String name;

    /*
     * The theme description
     */
    private String description;

    /*
     * The chart background color
     */
    private Color background;

    /*
     * The chart legend color
     */
    private Color legend;

    /*
     * Lists for the Stroke visual appearance
     */
    private ArrayList<Color> styleStrokeColor;
    /**
     * Each list grows only through its own add method, so series index i in one list matches index
     * i in another only if callers add to all of them in the same order.
     */
    private ArrayList<Float> styleStrokeWidth;
    private ArrayList<Float> dashLength1;
    private ArrayList<Float> dashLength2;
    private ArrayList<Float> dashSpace1;
    private ArrayList<Float> dashSpace2;

    /*
     * Lists for the Marker's visual appearance
     */
    private ArrayList<Integer> markerSize;
    private ArrayList<String> markerType;
    private ArrayList<Color> markerColor;

    /**
     * Only the Builder's fields are read; any channel not set on the Builder is 0, so a theme
     * built with just a name and description gets a black background and legend.
     */
    public ChartThemeImpl(Builder builder) {
        themeId = builder.themeId;
        name = builder.name;
        description = builder.description;
        // java.awt.Color rejects channels outside 0 to 255 with IllegalArgumentException, so a bad
        // Builder value fails here at build time.
        background = new Color(builder.bgr, builder.bgg, builder.bgb);
        legend = new Color(builder.legendr, builder.legendg, builder.legendb);

        // Every list starts empty: getStyleStrokeColor(0) on a fresh theme throws
        // IndexOutOfBoundsException until addStyleStrokeColor has been called once.
        styleStrokeColor = new ArrayList<Color>();
        styleStrokeWidth = new ArrayList<Float>();
        dashLength1 = new ArrayList<Float>();
        dashSpace1 = new ArrayList<Float>();
        dashLength2 = new ArrayList<Float>();
        dashSpace2 = new ArrayList<Float>();
        markerSize = new ArrayList<Integer>();
        markerColor = new ArrayList<Color>();
        markerType = new ArrayList<String>();
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Color getBackgroundColor() {
        return background;
    }

    @Override
    public Color getLegendColor() {
        return legend;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;

    }

    @Override
    public void setBackgroundColor(Color background) {
        this.background = background;

    }

    @Override
    public void setLegendColor(Color legend) {
        this.legend = legend;

    }

    /**
     * Reads the entry appended for this series; the index must lie between 0 and one less than the
     * number of add calls made for this property.
     */
    @Override
    public Color getStyleStrokeColor(int seriesIndex) {
        return styleStrokeColor.get(seriesIndex);
    }

    @Override
    public void setStyleStrokeColor(int seriesIndex, Color bgrStrokeColor) {
        // ArrayList.set only replaces an existing entry and never grows the list, so setting
        // series 2 after only two adds throws IndexOutOfBoundsException.
        this.styleStrokeColor.set(seriesIndex, bgrStrokeColor);
    }

    @Override
    public void addStyleStrokeColor(Color bgrStrokeColor) {
        // Appends at the end, so the nth call defines the stroke color for series n-1.
        this.styleStrokeColor.add(bgrStrokeColor);
    }

    @Override
    public float getStyleStrokeWidth(int seriesIndex) {
        return styleStrokeWidth.get(seriesIndex);
    }

    @Override
    public void setStyleStrokeWidth(int seriesIndex, float bgrStrokeWidth) {
        this.styleStrokeWidth.set(seriesIndex, bgrStrokeWidth);
    }

    @Override
    public void addStyleStrokeWidth(float bgrStrokeWidth) {
        this.styleStrokeWidth.add(bgrStrokeWidth);
    }

    @Override
    public float getDashLength1(int seriesIndex) {
        return dashLength1.get(seriesIndex);
    }

    @Override
    public void setDashLength1(int seriesIndex, float dashLength1) {
        this.dashLength1.set(seriesIndex, dashLength1);
    }

    @Override
    public void addDashLength1(float dashLength1) {
        this.dashLength1.add(dashLength1);
    }

    @Override
    public float getDashLength2(int seriesIndex) {
        return dashLength2.get(seriesIndex);
    }

    @Override
    public void setDashLength2(int seriesIndex, float dashLength2) {
        this.dashLength2.set(seriesIndex, dashLength2);
    }

    @Override
    public void addDashLength2(float dashLength2) {
        this.dashLength2.add(dashLength2);
    }

    @Override
    public float getDashSpace1(int seriesIndex) {
        return dashSpace1.get(seriesIndex);
    }

    @Override
    public void setDashSpace1(int seriesIndex, float dashSpace1) {
        this.dashSpace1.set(seriesIndex, dashSpace1);
    }

    @Override
    public void addDashSpace1(float dashSpace1) {
        this.dashSpace1.add(dashSpace1);
    }

    @Override
    public float getDashSpace2(int seriesIndex) {
        return dashSpace2.get(seriesIndex);
    }

    @Override
    public void setDashSpace2(int seriesIndex, float dashSpace2) {
        this.dashSpace2.set(seriesIndex, dashSpace2);
    }

    @Override
    public void addDashSpace2(float dashSpace2) {
        this.dashSpace2.add(dashSpace2);
    }

    @Override
    public int getMarkerSize(int seriesIndex) {
        return markerSize.get(seriesIndex);
    }

    @Override
    public void setMarkerSize(int seriesIndex, int markerSize) {
        this.markerSize.set(seriesIndex, markerSize);
    }

    @Override
    public void addMarkerSize(int markerSize) {
        this.markerSize.add(markerSize);
    }

    @Override
    public String getMarkerType(int seriesIndex) {
        return markerType.get(seriesIndex);
    }

    @Override
    public void setMarkerType(int seriesIndex, String markerType) {
        this.markerType.set(seriesIndex, markerType);
    }

    @Override
    public void addMarkerType(String markerType) {
        this.markerType.add(markerType);
    }

    @Override
    public Color getMarkerColor(int seriesIndex) {
        return markerColor.get(seriesIndex);
    }

    @Override
    public void setMarkerColor(int seriesIndex, Color markerColor) {
        this.markerColor.set(seriesIndex, markerColor);

    }

    @Override
    public void addMarkerColor(Color markerColor) {
        this.markerColor.add(markerColor);

    }

    @Override
    public String toString() {
        // The marker type and marker color lists are printed in ArrayList form such as [a, b]; the
        // stroke and dash lists are not included.
        return themeId + " : " + name + " - " + description + " - BGColor : " + this.background + " - LegendColor : " + this.legend
                + " MarkerType1 :" + this.markerType + "markerColor : " + this.markerColor;
    }

    /**
     * Gathers the constructor inputs; each setter returns the same Builder so calls chain, e.g.
     * new Builder(3).name("n").bgr(255).build() gives id 3, a red background (255, 0, 0) and a
     * black legend.
     */
    public static class Builder {
        private int themeId;
        private String name;
        private String description;
        private int bgr;
        private int bgg;
        private int bgb;
        private int legendr;
        private int legendg;
        private int legendb;

        /**
         * Without an id the theme id is 0, the same as the int default.
         */
        public Builder() {
            themeId = 0;
        }

        public Builder(int id) {
            this.themeId = id;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder bgr(int bgr) {
            this.bgr = bgr;
            return this;
        }

        public Builder bgg(int bgg) {
            this.bgg = bgg;
            return this;
        }

        public Builder bgb(int bgb) {
            this.bgb = bgb;
            return this;
        }

        public Builder legendr(int legendr) {
            this.legendr = legendr;
            return this;
        }

        public Builder legendg(int legendg) {
            this.legendg = legendg;
            return this;

        }

        public Builder legendb(int legendb) {
            this.legendb = legendb;
            return this;
        }

        /**
         * Each call creates a new theme with its own empty lists and new Color objects, so one
         * Builder can produce several independent themes that share id, name and colors.
         */
        public ChartThemeImpl build() {
            return new ChartThemeImpl(this);
        }

    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Changes only the id; ChartThemeSetImpl's id lookups call getThemeId on every search, so they
     * see the new value on the next call.
     */
    @Override
    public void setId(int id) {
        this.themeId = id;
    }
}
