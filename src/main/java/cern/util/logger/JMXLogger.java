/*
 * Hands out log4j loggers that write to the console, to a file under the deployment directory, to
 * a local fallback file or to a rolling file. It also exposes their shared level and a log path as
 * a JMX MBean. Each factory method sets the logger to the static shared level and records it in
 * the static list. It also calls register, which on its first run puts one JMXLogger instance into
 * the platform MBean server under the application's domain. Writing the Level attribute stores the
 * new level and pushes it to every recorded logger; later loggers start at that level too. Path
 * reports the value last written by getLogger or getConsoleLogger.
 */
package cern.util.logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * A StandardMBean bound to JMXLoggerMBean, so JMX reads and writes of Level and Path are
 * dispatched to getLevel, setLevel and getPath; getMBeanInfo replaces the generated metadata.
 */
public class JMXLogger extends StandardMBean implements JMXLoggerMBean {

    private static final String FILE_NAME = "application.log";
    private static final String PATTERN_LAYOUT_DEFAULT = "%d %-5p %c - %m%n";    
    private static final Level INFO_LEVEL_DEFAULT = Level.INFO;
    /**
     * The one level applied to every logger handed out; only setLevel changes it.
     */
    private static Level level = INFO_LEVEL_DEFAULT;
    /**
     * Every logger handed out, so setLevels can reach them all; a logger requested twice is stored
     * twice.
     */
    private static Vector<Logger> loggers = new Vector<Logger>();
    private static String path = "Console";
    /**
     * Set at the start of the first registration attempt, so register runs its body once.
     */
    private static boolean isRegistered = false; 
    /**
     * The single MBean instance, created lazily by getInstance.
     */
    private static JMXLogger logger = null;
 
    //JMX
    private static final String TYPE_NAME = "Logger";
    private static final String MBEAN_NAME = "JMXLogger";
    private static final String PATH_DESCRIPTION = "The path of the file where the log is beeing written";
    private static final String LEVEL_DESCRIPTION = "The level of information to log";
    
	/**
	 * Guards BasicConfigurator.configure so the root console appender is added only once.
	 */
	private static boolean consoleConfigured = false;
	
    /**
     * Binds the MBean to the JMXLoggerMBean interface; a non-compliant interface throws
     * NotCompliantMBeanException.
     */
    public JMXLogger() throws NotCompliantMBeanException {
        super(JMXLoggerMBean.class);
    }

    public static Logger getLogger(Class<?> clazz, String applicationName) {
        return getLogger(clazz.getName(), applicationName);
    }

    public static Logger getLogger(Class<?> clazz, String applicationName, boolean consolePrint) {
        return getLogger(clazz.getName(), applicationName, consolePrint);
    }



    /**
     * To log in a file or in the console...
     */
    public static Logger getLogger(String className, String applicationName, boolean consolePrint) {
        Logger logger = null;
        try {
            logger = Logger.getLogger(className);
            // A repeated call for the same class replaces the appenders instead of doubling them.
            logger.removeAllAppenders();
            logger.setLevel(level);
            // The console appender is in addition to the file appender added below, not instead of
            // it.
            if (consolePrint){
                logger.addAppender(new ConsoleAppender(new PatternLayout(PATTERN_LAYOUT_DEFAULT)));
            }
            register(applicationName);
            // Example: home "/srv", application "shop", index id "a.b" gives
            // "/srv/application-deployments/shop/a_b/application.log". If the index id property is
            // unset, getProperty returns null, replace throws a NullPointerException and the catch
            // block takes over.
            path = System.getProperty("oracle.j2ee.home") + "/application-deployments/" + applicationName + "/" + System.getProperty("oracle.ons.indexid").replace('.', '_') + "/" + FILE_NAME;
            // The true flag appends to an existing file instead of truncating it.
            FileAppender logfileDev = new FileAppender(new PatternLayout(PATTERN_LAYOUT_DEFAULT), path, true);
            logger.addAppender(logfileDev);
            loggers.add(logger);
        } catch (Exception e) {
            try {
                // Fallback file is relative to the working directory.
                FileAppender logfileDev = new FileAppender(new PatternLayout(PATTERN_LAYOUT_DEFAULT), FILE_NAME, true);
                logger.addAppender(logfileDev);
                path = FILE_NAME;
                loggers.add(logger);
            } catch (IOException e1) {
                // When even the local file cannot be opened, the logger falls back to the root
                // console output.
                return getConsoleLogger(className, applicationName);
            }
        }
        return logger;
    }

    /**
     * To log in a file independently of the use of the console log.
     */
    @Deprecated
    public static Logger getLogger(String className, String applicationName) {
    	// Same as the three-argument form with no console appender.
    	return getLogger(className, applicationName, false);
    }
    
    /**
     * For the console log, named after the given class.
     */
    @Deprecated
    public static Logger getConsoleLogger(Class<?> _class, String applicationName) {
        return getConsoleLogger(_class.getName(), applicationName);
    }


    /**
     * For the console log
     */
    @Deprecated
    public static Logger getConsoleLogger(String className, String applicationName) {
    	// configure attaches a console appender to the root logger, which loggers without their
    	// own appenders inherit.
    	if(!consoleConfigured){
    		BasicConfigurator.configure();
    		System.out.println("Configured");
    		consoleConfigured = true;
    	}
        Logger logger = Logger.getLogger(className);
        logger.setLevel(level);
        register(applicationName);
        try {
            // Only a logger with no appenders of its own is changed. It logs through its parent's
            // first appender, whose layout is set to the default pattern; that also affects every
            // other logger sharing it. If the parent has no appender, nextElement throws and the
            // exception is only printed.
            if (!logger.getAllAppenders().hasMoreElements()) {
                Appender appender = (Appender) logger.getParent().getAllAppenders().nextElement();
                appender.setLayout(new PatternLayout(PATTERN_LAYOUT_DEFAULT));
                path = "Console";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added even when the layout step failed, so setLevels still reaches it.
        loggers.add(logger);
        return logger;
    }

    /**
     * For custom log in a file independently of the use of the console log.
     */
    public static Logger getCustomRollerLogger(String name, String path, String pattern, int maxIndex, String maxFileSize, String applicationName) {
        Logger logger = Logger.getLogger(name);
        try {
            // A null pattern selects the default "%d %-5p %c - %m%n".
            if (pattern == null) {
                pattern = PATTERN_LAYOUT_DEFAULT;
            }
            // Opening the file may throw an IOException. The catch then returns a console logger,
            // and the old appenders are kept because removal has not happened yet.
            RollingFileAppender logfileDev = new RollingFileAppender(new PatternLayout(pattern), path, true);
            // Example: maxIndex 3 with maxFileSize "10MB" keeps the live file plus up to three
            // backups of about 10 MB each.
            logfileDev.setMaxBackupIndex(maxIndex);
            logfileDev.setMaxFileSize(maxFileSize);
            // A repeated call for the same name replaces the appenders instead of doubling them.
            logger.removeAllAppenders();
            logger.addAppender(logfileDev);
            logger.setLevel(level);
            // The path parameter shadows the static field, so the Path attribute is not updated
            // for rolling loggers.
            loggers.add(logger);
            register(applicationName);
            return logger;
        } catch (Exception e) {
            return getConsoleLogger(name, applicationName);
        }
    }

    /*
      * To set the levels
      */
    private static void setLevels() {
        // Reapplies the shared level to every recorded logger, duplicates included.
        Enumeration<Logger> e = loggers.elements();

        while (e.hasMoreElements()) {
            Logger l = e.nextElement();
            l.setLevel(level);
        }
    }

    public String getPath() {
        return path;
    }

    public String getLevel() {
        return level.toString();
    }

    /**
     * Case is ignored, so "warn" selects WARN. Any unknown name throws and leaves the current
     * level; a null argument fails at toUpperCase.
     */
    public void setLevel(String _level) throws Exception {
        String l = _level.toUpperCase();
        Level aux_level = null;
        if (l.equals("DEBUG")) {
            aux_level = Level.DEBUG;
        } else if (l.equals("INFO")) {
            aux_level = Level.INFO;
        } else if (l.equals("WARN")) {
            aux_level = Level.WARN;
        } else if (l.equals("ERROR")) {
            aux_level = Level.ERROR;
        } else if (l.equals("FATAL")) {
            aux_level = Level.FATAL;
        } else if (l.equals("ALL")) {
            aux_level = Level.ALL;
        } else if (l.equals("OFF")) {
            aux_level = Level.OFF;
        } else {
            throw new Exception("Choose a valid level (DEBUG, INFO, WARN, ERROR, FATAL, ALL, OFF)");
        }
        // Level constants are shared instances, so the reference comparison skips the loop when
        // the level is unchanged.
        if (aux_level != level && aux_level != null) {
            level = aux_level;
            setLevels();
        }

    }


    /**
     * Registers the singleton once under the domain given by applicationName. Every failure is
     * logged and never thrown to the factory method that called it.
     */
    private static void register(String applicationName) {
        ObjectName obj = null; 
        if (!isRegistered) {

            try {
                // Setting the flag first matters: the getLogger calls in the catch blocks call
                // register again and must return at once instead of recursing.
                isRegistered = true;
                // Example: application "shop" gives "shop:type=Logger,name=JMXLogger"; a name that
                // is not a valid domain throws MalformedObjectNameException.
                obj = new ObjectName(applicationName + ":type=" + TYPE_NAME + ",name=" + MBEAN_NAME);
                ManagementFactory.getPlatformMBeanServer().registerMBean(getInstance(), obj);
            } catch (NotCompliantMBeanException e) {
                Logger logger = getLogger(MBEAN_NAME, applicationName);
                logger.error("NotCompliantMBeanException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                logger.debug(getStackTrace(e));
            } catch (MBeanRegistrationException e) {
                Logger logger = getLogger(MBEAN_NAME, applicationName);
                logger.error("MBeanRegistrationException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                logger.debug(getStackTrace(e));
            } catch (InstanceAlreadyExistsException e) {
                // Another bean already holds the name, so it is removed and this instance
                // registered in its place. Any failure of that swap is logged with the first
                // exception's message and trace.
                try {
                    ManagementFactory.getPlatformMBeanServer().unregisterMBean(obj);
                    ManagementFactory.getPlatformMBeanServer().registerMBean(getInstance(), obj);
                } catch (InstanceNotFoundException e1) {
                    Logger logger = getLogger(MBEAN_NAME, applicationName);
                    logger.error("InstanceAlreadyExistsException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                    logger.debug(getStackTrace(e));
                } catch (MBeanRegistrationException e1) {
                    Logger logger = getLogger(MBEAN_NAME, applicationName);
                    logger.error("InstanceAlreadyExistsException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                    logger.debug(getStackTrace(e));
                } catch (InstanceAlreadyExistsException e1) {
                    Logger logger = getLogger(MBEAN_NAME, applicationName);
                    logger.error("InstanceAlreadyExistsException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                    logger.debug(getStackTrace(e));
                } catch (NotCompliantMBeanException e1) {
                    Logger logger = getLogger(MBEAN_NAME, applicationName);
                    logger.error("InstanceAlreadyExistsException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                    logger.debug(getStackTrace(e));
                }
            } catch (MalformedObjectNameException e) {
                Logger logger = getLogger(MBEAN_NAME, applicationName);
                logger.error("MalformedObjectNameException Error when registering the " + MBEAN_NAME + " MBean " + e.getMessage());
                logger.debug(getStackTrace(e));
            }
        }
    }

    /**
     * Creates the single MBean instance on first use and returns the same one afterwards.
     */
    private static JMXLogger getInstance() throws NotCompliantMBeanException {
        if (logger == null) {
            logger = new JMXLogger();
        }
        return logger;
    }
    
    /**
     * Renders the full stack trace into a string so it can be logged at debug level.
     */
    private static String getStackTrace(Throwable aThrowable) {
    	Writer result = new StringWriter();
    	PrintWriter printWriter = new PrintWriter(result);
    	aThrowable.printStackTrace(printWriter);
    	return result.toString();
    }
    
    public MBeanInfo getMBeanInfo(){
    	// Level is readable and writable, Path readable only; neither uses an "is" getter.
    	MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[]{
    			new MBeanAttributeInfo("Level", "java.lang.String", LEVEL_DESCRIPTION, true, true, false),
    			new MBeanAttributeInfo("Path", "java.lang.String", PATH_DESCRIPTION, true, false, false)};
    	Class<?> c = getClass();
    	// The only declared public constructor is the no-argument one, so index 0 picks it.
    	Constructor<?>[] theConstructors = c.getConstructors();
    	MBeanConstructorInfo[] mcons = new MBeanConstructorInfo[]{
    			new MBeanConstructorInfo("The default constructor", theConstructors[0])};

    	// The MBean has no operations and no notifications.
    	MBeanInfo myInfo=new MBeanInfo(JMXLogger.class.getName(),
    			"The JMXLogger MBean used to control the level of information in real time",
    			attributes, mcons, new MBeanOperationInfo[0], new MBeanNotificationInfo[0]);	

    	return myInfo;
    }
}
