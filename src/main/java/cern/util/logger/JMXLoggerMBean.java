/*
 * Management interface: Path is read-only and Level is readable and writable.
 */
package cern.util.logger;

public interface JMXLoggerMBean {

    public String getPath();

    public String getLevel();

    public void setLevel(String _level) throws Exception;
    
	
}
