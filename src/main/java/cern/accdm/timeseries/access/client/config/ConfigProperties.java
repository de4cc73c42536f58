/*
 * Holds one client configuration, with a default for every optional setting; ConfigFileUtils fills
 * it from a properties source and caches it, so one instance is shared by every caller that asks
 * for the same name.
 */
package cern.accdm.timeseries.access.client.config;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.sql.Timestamp;

/**
 * Data class with structure mapping 'configuration.properties' file.
 */
public class ConfigProperties {

    /**
     * Stays null until set; ConfigFileUtils sets it and the application name before caching.
     */
    private String clientName;
    private String applicationName;
    private DataLocationPreferences datasourcePreferences = DataLocationPreferences.LDB_PRO;
    private LoggingTimeZone timezone = LoggingTimeZone.UTC_TIME;
    private String fileDirectory = ".";
    private boolean timeUnixFormat = false;
    private boolean verbose=true;
    private DerivationSelection derivationSelection = DerivationSelection.BEST_NOW;
    /**
     * Evaluated per instance when it is created, so a configuration loaded without
     * CORRECTION_TIME_UTC keeps its load time, not the time of each later query.
     */
    private Timestamp derivationTime = TimestampFactory.getCurrentTime();

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public DataLocationPreferences getDatasourcePreferences() {
        return datasourcePreferences;
    }

    public void setDatasourcePreferences(DataLocationPreferences datasourcePreferences) {
        this.datasourcePreferences = datasourcePreferences;
    }

    public LoggingTimeZone getTimezone() {
        return timezone;
    }

    public void setTimezone(LoggingTimeZone timezone) {
        this.timezone = timezone;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public boolean getTimeUnixFormat() {
        return timeUnixFormat;
    }

    public void setTimeUnixFormat(boolean timeUnixFormat) {
        this.timeUnixFormat = timeUnixFormat;
    }

    public boolean isVerbose() {
        return verbose;
    }
    
    /**
     * Protected, so only code in this package, such as ConfigFileUtils, or subclasses can change
     * it; the loader only ever sets it to false.
     */
    protected void setVerbose(boolean verbose)
    {
        this.verbose=verbose;
    }

    /**
     * Returns the value stored by setDerivationTime; the getter follows the CORRECTION_ key names
     * while the setter follows the field name.
     */
    public Timestamp getCorrectionTime() {
        return derivationTime;
    }

    /**
     * Returns the value stored by setDerivationSelection, with BEST_NOW when none was configured.
     */
    public DerivationSelection getCorrectionSelection() {
        return derivationSelection;
    }

    public void setDerivationSelection(DerivationSelection derivationSelection) {
        this.derivationSelection = derivationSelection;
    }

    public void setDerivationTime(Timestamp derivationTime) {
        this.derivationTime = derivationTime;
    }
}
