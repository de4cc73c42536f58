package cern.accdm.timeseries.access.domain.theme;

import java.awt.Color;

/**
 * 
 * A Chart Theme Holder class to be used in graph production
 * 
 * Uses Marker & Stroke Properties.
 * 
 * Set's Background color as well as a Legend color.
 */
public interface ChartTheme {

    /**
     * @return The theme Id
     */
    int getThemeId();

    /**
     * @return the theme name
     */
    String getName();

    /**
     * @return the theme description
     */
    String getDescription();

    /**
     * @param i the id
     */
    void setId(int i);

    /**
     * @param name the theme's name
     */
    void setName(String name);

    /**
     * @param description the description
     */
    void setDescription(String description);

    /**
     * @return the chart background color
     */
    Color getBackgroundColor();

    /**
     * @return the chart legend color
     */
    Color getLegendColor();

    /**
     * Sets the chart background color
     * 
     * @param color to set as the background
     */
    void setBackgroundColor(Color color);

    /**
     * Sets the color of the legend
     * 
     * @param color to set as the legend color
     */
    void setLegendColor(Color color);

    /**
     * Get the strokes color
     * 
     * @param seriesIndex at index i
     * @return the stroke color required
     */
    Color getStyleStrokeColor(int seriesIndex);

    /**
     * @param seriesIndex the index needed
     * @param color the color to set as the stroke color
     */
    void setStyleStrokeColor(int seriesIndex, Color color);

    /**
     * add to the list, a color to set as the stroke
     */
    void addStyleStrokeColor(Color color);

    /**
     * @param seriesIndex the seriesIndex needed
     * @return float corresponding to the stroke size
     */
    float getStyleStrokeWidth(int seriesIndex);

    /**
     * Sets the stroke size of the chart
     * 
     * @param seriesIndex the index needed
     * @param width a float, the stroke size
     */
    void setStyleStrokeWidth(int seriesIndex, float width);

    /**
     * adds to a list, the stroke width to add
     */
    void addStyleStrokeWidth(float width);

    /**
     * Gets the size of the stroke Dash Length 1
     * 
     * @param seriesIndex
     * @return the length 
     */
    float getDashLength1(int seriesIndex);

    /**
     * Sets the Dash Length 1 of the chart Stroke
     * 
     * @param seriesIndex
     * @param dashLength the dashLength
     */
    void setDashLength1(int seriesIndex, float dashLength);

    /**
     * Adds to a list, the Dash Length 1 of the chart Stroke
     * 
     * @param dashLength the dashLength
     */
    void addDashLength1(float dashLength);

    /**
     * Gets the size of the stroke Dash Length 2
     * 
     * @param seriesIndex
     * @return the length 
     */
    float getDashLength2(int seriesIndex);

    /**
     * Every per-series property below follows one pattern: add appends the value for the next
     * series, and set replaces the value of a series that was already added.
     */
    void setDashLength2(int seriesIndex, float dashLength);

    void addDashLength2(float dashLength);

    float getDashSpace1(int seriesIndex);

    void setDashSpace1(int seriesIndex, float dashSpace);

    void addDashSpace1(float dashSpace);

    float getDashSpace2(int seriesIndex);

    void setDashSpace2(int seriesIndex, float dashSpace);

    void addDashSpace2(float dashSpace);

    /**
     * Marker size is an int, while stroke widths, dash lengths and dash spaces are floats.
     */
    int getMarkerSize(int seriesIndex);

    void setMarkerSize(int seriesIndex, int markerSize);

    void addMarkerSize(int markerSize);

    /**
     * The marker type is a free string, and this interface does not restrict its values.
     */
    String getMarkerType(int seriesIndex);

    void setMarkerType(int seriesIndex, String markerType);

    void addMarkerType(String markerType);

    Color getMarkerColor(int seriesIndex);

    void setMarkerColor(int seriesIndex, Color color);

    void addMarkerColor(Color color);

    /**
     * Redeclared so that every theme has a readable text form; ChartThemeSetImpl builds its own
     * text from these strings, one line per theme.
     */
    @Override
    String toString();
}
