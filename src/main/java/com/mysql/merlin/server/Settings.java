package com.mysql.merlin.server;

import com.mysql.util.Files;
import com.mysql.util.Interval;
import com.mysql.util.TEA;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

/**
 * All settings for the server that are kept in the config properties file.
 */
public class Settings {
    
    public static String CONFIG_FILE = "config.properties";
    
    /** Property name of the TEA encryption key */
    public static final String ENCRYPTION_KEY = "key";
	
	static final String PROP_DATABASE = "mysql.db";
	
	static final String PROP_SERVER = "mysql.server";
	
	static final String PROP_PORT = "mysql.port";	
	
	static final String PROP_USER = "mysql.user";
	
	static final String PROP_PASS = "mysql.pass";
	
	static final String PROP_USE_MXJ = "use_connector_mxj";

	static final String PROP_MXJ_BASEDIR = "mysql.basedir";
	
	static final String PROP_MXJ_DATADIR = "mysql.datadir";
	
	static final String PROP_CLOSE_MYSQL_ON_SHUTDOWN = "close_mysql_on_shutdown";

	static final String PROP_ADDITIONAL_JDBC_CONNECTION_PARAMS = "additional_jdbc_connection_params";
	
    static final String DATA_COLLECTION_INTERVAL = "data_collection_interval";
    
    static final String DC_MIGRATION_SLEEP = "dc_migration_sleep";
    
    static final String DC_MIGRATION_CHUNK_SIZE = "dc_migration_chunk_size";
	
	/** The merlin properties */
	private Properties config;
	
	/** The config properties file */
	private File configProperties;
	
	/** The logs directory */
	private File logDir;
	
	/** The data collection interval */
	private Interval dataCollectionInterval;
	
	/**
	 * Holder for getting at config values.
	 * 
	 * @param configProperties the config properties file
	 */
	public Settings(File configProperties, File logDir) {
		this.config = new Properties();
		this.configProperties = configProperties;
		this.logDir = logDir;
		
		// A missing file is created from defaults. An existing file is rewritten only when a key
		// had to be generated for it.
		if (! this.configProperties.exists()) {
			loadConfigUsingDefaults();
		} else {
			Files.loadProperties(config, configProperties);
			boolean modified = ensureHasSymmetricKey();
			if (modified) {
				Files.storeProperties(config, "SymmetricKey was auto generated.", configProperties);
			}
		}
	}


	/**
	 * Fill this.config with the default values and store it to the config file.
	 */
    private void loadConfigUsingDefaults() {
        // The config is still empty here, so each getter returns its default and that default is
        // written out, e.g. port "13306" and user "root".
        this.config.setProperty(PROP_PORT, getPort());
		this.config.setProperty(PROP_USER, getUserId());
		this.config.setProperty(PROP_DATABASE, getDatabase());
		this.config.setProperty(PROP_USE_MXJ, "" + useConnectorMXJ());
		this.config.setProperty(PROP_SERVER, getServer());
		this.config.setProperty(PROP_PASS, getPasswd());
		// The return value is not needed because the file is stored unconditionally below.
		ensureHasSymmetricKey();

		if (getConnectorMxjBaseDir() != null) {
			this.config.setProperty(PROP_MXJ_BASEDIR, getConnectorMxjBaseDir().getAbsolutePath());
		}
		
		if (getConnectorMxjDataDir() != null) {
			this.config.setProperty(PROP_MXJ_DATADIR, getConnectorMxjDataDir().getAbsolutePath());
		}
		
		Files.storeProperties(this.config, CONFIG_FILE + " was auto generated from defaults.", configProperties);
    }
	
	
	/**
	 * Make sure the config has a symmetric key and add one in if it doesn't.
	 * The "key" is stored persistently so TEA encryption will be able to read a key value in 
	 * the next web app run.
	 * 
	 * @return true if properties was modified (and should be persisted)
	 */
	private boolean ensureHasSymmetricKey() {
		// A missing key and an empty key are both replaced with 8 bytes from SecureRandom,
		// hex-encoded by TEA.getHex.
		boolean modified = false;
		String key = this.config.getProperty(Settings.ENCRYPTION_KEY);
		if ((key == null) || (key.length() == 0)) {
			modified = true;
			Random r = new SecureRandom();
			byte data[] = new byte[8];
			r.nextBytes(data);
			key = TEA.getHex(data);
			this.config.setProperty(Settings.ENCRYPTION_KEY, key);
		}
		return modified;
	}
	
	private String getProperty(String key, String defaultVal) {
		return this.config.getProperty(key, defaultVal);
	}
	
	private String getProperty(String key) {
		return this.config.getProperty(key);
	}
	
	/**
	 * Dump the config file name and its properties.
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		this.config.list(pw);
		pw.flush();
		return "Settings: " + this.configProperties + " (" + sw.toString() + ")";
	}
	
	/**
	 * @return the logs directory 
	 */
	public File getLogDir() {
		return this.logDir;
	}
	
	/**
	 * @return userid for database
	 */
	public String getUserId() {        
		return this.getProperty(PROP_USER, "root");
	}

	/**
	 * @return password for database
	 */
	public String getPasswd() {
			return this.getProperty(PROP_PASS, "merlin");
	}

	/**
	 * @return server to attach to; default is "127.0.0.1"
	 */
	String getServer() {
		return getProperty(PROP_SERVER, "127.0.0.1");
	}

	/**
	 * @return name of database; default is "merlin"
	 */
	public String getDatabase() {
		return this.getProperty(PROP_DATABASE, "merlin");
	}

	/**
	 * @return port on which to attach to server; default is 13306
	 */
	private String getPort() {
		return this.getProperty(PROP_PORT, "13306");
	}


	
	/**
	 * Retrieve the key bytes used by TEA.
	 * 
	 * @return the key bytes
	 */
	public byte[] getKeyBytesForTEA() {
			// These are the bytes of the stored string, not decoded hex, in the platform default
			// charset. The constructor always ensures the key is set, so the property is not null
			// here.
			return getProperty(Settings.ENCRYPTION_KEY).getBytes();
	}


	/**
	 * Flag to indicate if data base should be started inside merlin.
	 * 
	 * @return true if Connector/MXJ should be activated
	 */
	public boolean useConnectorMXJ() {
		// Only "true", in any case, gives true; any other value, including a typo, gives false.
		return Boolean.valueOf(this.getProperty(PROP_USE_MXJ, "false"));
	}
	
	
	/**
	 * Returns Connector/MXJs base directory.
	 * Defaults to a "mysql" directory beside the config file if not configured.
	 * 
	 * @return File object for baseDir.
	 */
	public File getConnectorMxjBaseDir() {
		// Relative paths are resolved against the working directory and then canonicalized. An
		// IOException is rethrown unchecked.
		File defaultBaseDir = new File(this.configProperties.getParentFile(), "mysql");
		File baseDir = new File(this.getProperty(Settings.PROP_MXJ_BASEDIR, defaultBaseDir.getPath()));
		try {
			baseDir = baseDir.getCanonicalFile();
		} catch (IOException e) { throw new RuntimeException(e); }
		return baseDir;
	}
	
	/**
	 * Returns Connector/MXJs data directory if it is configured; null if not.
	 * By not returning a default, we allow MXJ to use it's default.
	 * 
	 * @return File object for dataDir, or null if not specified
	 */
	public File getConnectorMxjDataDir() {
		String dataDir = this.getProperty(Settings.PROP_MXJ_DATADIR);
		// An empty value counts as unset, so MXJ keeps its own default data directory.
		if ((dataDir == null) || dataDir.equals("")) {
			return null;
		}
		try {
			return new File(dataDir).getCanonicalFile();
		} catch (IOException e) { throw new RuntimeException(e); }
	}

	
	public String jdbcConnectString() {
		StringBuffer buf = new StringBuffer(255);
		buf.append("jdbc:mysql:");
		if (useConnectorMXJ()) {
			buf.append("mxj:");
		}
		buf.append("//");
		buf.append(this.getServer());
		buf.append(":");
		buf.append(this.getPort());
		buf.append("/");
		buf.append(this.getDatabase());
		buf.append("?createDatabaseIfNotExist=true");
		buf.append("&useServerPrepStmts=false");
		buf.append("&cachePrepStmts=true");
		buf.append("&characterEncoding=UTF-8");
		buf.append("&includeInnodbStatusInDeadlockExceptions=true");
		if (useConnectorMXJ()) {
			buf.append("&server.initialize-user=true");
			buf.append("&server.basedir=");
			File baseDir = getConnectorMxjBaseDir();
			buf.append(baseDir);
			File dataDir = getConnectorMxjDataDir();
			// if it isn't explicitly configured, let MXJ use it's default value
			if (dataDir != null) {
				buf.append("&server.datadir=");
				buf.append(dataDir);
			}
		}
		// The value is appended verbatim after "&"; an empty value still adds a bare "&".
		String additional = this.getProperty(Settings.PROP_ADDITIONAL_JDBC_CONNECTION_PARAMS);
		if (additional != null) {
			buf.append("&");
			buf.append(additional);
		}
		
		return buf.toString();
	}
	
	/**
	 * Should MXJ be closed when etools is shutdown?
	 * 
	 * @return true if merlin should close an autostarted MXJ on shutdown
	 */
	public boolean closeConnectorMXJ() {
		// Irrelevant without MXJ. With MXJ, closing is the default unless the property says
		// otherwise.
		if (! useConnectorMXJ()) {
			return false;
		}
		String closeMysqld = this.getProperty(Settings.PROP_CLOSE_MYSQL_ON_SHUTDOWN, "true");
		return Boolean.valueOf(closeMysqld);
	}

	
	/**
	 * Parsed once and cached for the lifetime of this object, so later config changes are not
	 * seen. Synchronized so concurrent first calls agree on one instance.
	 */
	public synchronized Interval dataCollectionInterval() {
		if (this.dataCollectionInterval == null) {
			this.dataCollectionInterval = parseDataCollectionIntervalPropertyValue();
		}
		return this.dataCollectionInterval;
	}
	
	/**
	 * Reads the configured interval; falls back to one minute if it is
	 * invalid or not greater than one minute.
	 */
	private Interval parseDataCollectionIntervalPropertyValue() {
		// Any failure, including a malformed value, falls back to one minute. A value equal to or
		// below one minute also yields one minute.
		try {
			String intervalString = getProperty(Settings.DATA_COLLECTION_INTERVAL, Interval.ONE_MINUTE_INTERVAL.toString());
			Interval interval = new Interval(intervalString);
			if (interval.isGreaterThan(Interval.ONE_MINUTE_INTERVAL)) {
				return interval;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return Interval.ONE_MINUTE_INTERVAL;
	}
	
	
	/**
	 * Length of time to pause between insert attempts during data collection
	 * migration.
	 * 
	 * @return the configured sleep, default 5
	 */
	public int getDcMigrationSleep() {
		// A non-numeric value throws NumberFormatException to the caller.
		String sleep = getProperty(Settings.DC_MIGRATION_SLEEP, "5");
		return Integer.parseInt(sleep);
	}
	
	
	/**
	 * How many rows should be inserted in chunks?
	 * 
	 * @return the configured chunk size, default 5000
	 */
	public int getDcMigrationChunkSize() {
		String chunk = getProperty(Settings.DC_MIGRATION_CHUNK_SIZE, "5000");
		return Integer.parseInt(chunk);
	}
}
