/*
 * Keeps chart themes in an ArrayList and adds lookups by name and by id, each a linear scan from
 * index 0 that stops at the first match, so with duplicate names or ids only the earliest entry is
 * found. A miss gives -1 from the index lookups and null from the theme lookups.
 */
package cern.accdm.timeseries.access.domain.theme.spi;

import cern.accdm.timeseries.access.domain.theme.ChartTheme;
import cern.accdm.timeseries.access.domain.theme.ChartThemeSet;

import java.util.ArrayList;

/**
 * A collection of themes to be accessed
 * 
 */
public class ChartThemeSetImpl extends ArrayList<ChartTheme> implements ChartThemeSet {
    private static final long serialVersionUID = -8576006414339421103L;

    @Override
    public String toString() {
        // Each theme is preceded by the platform line separator, so the result starts with a
        // newline and an empty set yields an empty string.
        String stringList = new String();
        for (int index = 0; index < size(); index++) {
            stringList += System.getProperty("line.separator") + this.get(index).toString();
        }
        return stringList;
    }

    /**
     * Checks whether a theme with the given name exists.
     * 
     * @param themeName
     * @return if theme exists
     */
    public boolean containsTheme(String themeName) {
        for (ChartTheme theme : this) {
            if (theme.getName().equals(themeName)) {
                return true;
            }
        }
        return false;
    }

    public int getThemeIndexByThemeName(String themeName) {
        // Starts at -1 and increments before the test, so the first theme reports index 0.
        int index = -1;
        for (ChartTheme theme : this) {
            index++;
            // String.equals makes the match exact and case-sensitive.
            if (theme.getName().equals(themeName)) {
                return index;
            }
        }
        return -1;
    }

    public ChartTheme getByThemeName(String themeName) {
        for (ChartTheme theme : this) {
            if (theme.getName().equals(themeName)) {
                return theme;
            }
        }
        return null;

    }

    @Override
    public ChartTheme getByThemeId(int themeId) {
        for (ChartTheme theme : this) {
            if (theme.getThemeId() ==themeId) {
                return theme;
            }
        }
        return null;
    }

    @Override
    public int getThemeIndexByThemeId(int themeId) {
        int index = -1;
        for (ChartTheme theme : this) {
            index++;
            if (theme.getThemeId() == themeId) {
                return index;
            }
        }
        return -1;
    }

}
