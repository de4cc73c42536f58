package cern.accdm.timeseries.access.domain.theme;

import java.io.Serializable;
import java.util.Collection;

/**
 * A collection of themes to be accessed
 * 
 */
public interface ChartThemeSet extends Collection<ChartTheme>, Serializable {

    /**
     * ChartThemeSetImpl puts the platform line separator before each theme's text. An empty set
     * therefore gives an empty string, and a non-empty set gives text that starts with a line
     * break.
     */
    @Override
    String toString();

    /**
     * Checks whether a theme with the given name exists.
     * 
     * @param themeName
     * @return if theme exists
     */
    boolean containsTheme(String themeName);

    /**
     * Get theme index by theme name
     * 
     * @param themeName the name of the theme that is available
     * @return the index of the theme given 
     */
    int getThemeIndexByThemeName(String themeName);

    /**
     * Gets a theme index by theme id.
     * 
     * @param themeId
     * @return the theme index to use
     */
    int getThemeIndexByThemeId(int themeId);

    /**
     * @param i the index of the chart theme to be rerieved
     * @return the chart theme at index i
     */
    ChartTheme get(int i);

    /**
     * Iterates over the ThemeSet and returns a theme that has a given themeName
     * 
     * @param themeName the theme name to be retrieved
     * @return the chart theme with the given name
     */
    ChartTheme getByThemeName(String themeName);

    /**
     * Iterates over the ThemeSet and returns a theme that has a given themeId
     * 
     * @param themeId the themeID to be retrieved
     * @return the theme with the given ID
     */
    ChartTheme getByThemeId(int themeId);
}
